/* Stand-in for the Google Mobile Ads SDK, which is not served here: no ad network, no ad ever loads. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** An empty banner container that layouts can hold; loadAd never loads anything into it. */
public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty body, whereas the SDK's loadAd fetches a banner.
     */
    public void loadAd(AdRequest request) {
    }

    /**
     * Drops the listener, whereas the SDK calls it on load events.
     */
    public void setAdListener(AdListener listener) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
