/* Stand-in for the Google Mobile Ads SDK, which is not served here: no ad network, no ad ever loads. */
package com.google.android.gms.ads;

import android.content.Context;

/** Never loaded: isLoaded() is false, so the app's controls always act directly. */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public boolean isLoaded() {
        // Always false, whereas the SDK returns true once an ad has loaded.
        return false;
    }

    public void show() {
    }
}
