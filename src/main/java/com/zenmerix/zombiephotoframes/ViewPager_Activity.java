/*
 * Shows a grid of frame images taken from Glob.frame; tapping one stores its index in
 * Glob.frame_pos and opens Add_Effect, after an interstitial ad when one has loaded. Both the tap
 * handler and the interstitial's onAdClosed start Add_Effect, and since the index is always
 * written first, Glob.frame_pos already holds the chosen frame by the time Add_Effect starts.
 */
package com.zenmerix.zombiephotoframes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class ViewPager_Activity extends Activity {

    GridView frame_gride;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager_activity);

        frame_gride = (GridView) findViewById(R.id.frame_gride);

        // The adapter is set before any ad setup, so the frames appear even when the device is
        // offline.
        frame_gride.setAdapter(new FrameAdapter(this));


        //interstitial ads

        MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        // When offline, no ad is requested, isLoaded() stays false, and every tap opens Add_Effect
        // directly.
        if (Glob.isOnline(this)) {
            requestNewInterstitial();

            // onAdClosed always opens Add_Effect, because show() is only ever called from a frame
            // tap that has already set Glob.frame_pos.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                                Intent intent = new Intent(getApplicationContext(), Add_Effect.class);
                                startActivity(intent);
                            }
                @Override
                            public void onAdLoaded()
                {
                        }
                        @Override
                            public void onAdFailedToLoad(int i)
            {
                        }
                    });
         }
    }

    //interstitial ads
    private void requestNewInterstitial()
    {
        // Loading is asynchronous; a tap made before it completes skips the ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The count and items come straight from Glob.frame, whose elements are passed to
     * setImageResource as drawable resource ids.
     */
    public class FrameAdapter extends BaseAdapter {

        private Context mContext;

        FrameAdapter(Context context) {

            this.mContext = context;
        }

        @Override
        public int getCount() {

            return Glob.frame.length;
        }

        @Override
        public Object getItem(int position) {

            return Glob.frame[position];
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            if (convertView == null) {

                convertView = LayoutInflater.from(mContext).inflate(R.layout.raw_frame, parent, false);
            }

            ImageView ivIcon = (ImageView) convertView.findViewById(R.id.applogo);

            ivIcon.setImageResource(Glob.frame[position]);

            // Each call attaches a new listener that captures the current final position, so a
            // recycled cell opens the frame it now shows.
            ivIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {

                    if (mInterstitialAd.isLoaded()) {

                        // The index is stored before show() so that onAdClosed starts Add_Effect
                        // with the right frame.
                        Glob.frame_pos = position;
                        mInterstitialAd.show();

                    } else {

                        Glob.frame_pos = position;

                        Intent intent = new Intent(getApplicationContext(),Add_Effect.class );
                        startActivity(intent);

                    }

                }
            });
            return convertView;
        }
    }
}
