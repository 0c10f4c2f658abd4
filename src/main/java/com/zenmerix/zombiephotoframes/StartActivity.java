/*
 * Shows the launch screen: a start card, two banner ads and a grid of other apps that is fetched
 * as JSON from a remote list, with a full-screen interstitial ad placed in front of each
 * navigation. onCreate sets up the banners, the interstitial and the GetApps task, which fills the
 * shared appInfos list in the background and then attaches AppInfoAdapter to the grid. Each click
 * handler either acts at once or, when the interstitial has loaded, stores the action in click
 * (and the tapped index in click_pos) and shows the ad. The interstitial's onAdClosed then runs
 * the stored action. Pressing back replaces the whole content view with an exit layout that has
 * its own banners and a second grid built on the same appInfos list.
 */
package com.zenmerix.zombiephotoframes;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.zenmerix.myutils.ServiceHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {

    /**
     * appgrid belongs to the start layout, while exitAppGrid exists only after onBackPressed has
     * switched to the exit layout.
     */
    GridView appgrid, exitAppGrid;

    /**
     * GetApps fills this list on a background thread, and both adapters and every grid click
     * handler read it; a grid position is used directly as an index into it.
     */
    List<AppInfo> appInfos = new ArrayList<>();

    Animation blinkanimation;

    /**
     * Pending action that onAdClosed replays after the interstitial is dismissed: "start",
     * "gride", "cancle" or "exit", assigned just before show().
     */
    private String click = null;

    /**
     * The m* banners come from the start layout and the e* banners from the exit layout; the e*
     * fields stay null until back is first pressed, which is why onResume and onDestroy null-check
     * each one.
     */
    private AdView mAdView, mAdViewTop,eAdView,eAdViewTop;
    private InterstitialAd mInterstitialAd;
    /**
     * Saves the tapped grid position so that onAdClosed can look up the same appInfos entry once
     * the ad is gone.
     */
    private int click_pos;

    CardView cardStart,exit,cancel;

    /**
     * The endpoint returns a JSON array of app entries; Image_URL is prefixed to each entry's img
     * value to build the icon address.
     */
    String URL = "http://apps.example/rest/api/applist";
    String Image_URL = "http://apps.example/static/upload/images/app/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);

        // The check also sends the permission request, so the system prompt can appear while the
        // rest of onCreate continues; the result only chooses between a log line and a toast.
        if (isStoragePermissionGranted()) {
            Log.d("Thanks", getResources().getString(R.string.ask_permission_msg));
        } else {
            Toast.makeText(this, getResources().getString(R.string.ask_permission_msg), Toast.LENGTH_SHORT).show();
        }

        // The SDK is initialised before any banner or interstitial below is asked to load.
        MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));

        mAdView = (AdView) findViewById(R.id.adView);
        mAdViewTop = (AdView) findViewById(R.id.adViewtop);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        // When offline, nothing is requested, neither ads nor the app list, and the blocking
        // dialog below ends the process.
        if (Glob.isOnline(this)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            AdRequest adRequestTop = new AdRequest.Builder().build();
            mAdViewTop.loadAd(adRequestTop);

            requestNewInterstitial();

            // The banner is made visible only after an ad has loaded, so a failed request leaves
            // it as it was.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdView.setVisibility(View.VISIBLE);
                }
            });

            mAdViewTop.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdViewTop.setVisibility(View.VISIBLE);
                }
            });

            // A single listener serves all four ad-gated entry points and picks the follow-up
            // action from click.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    // Example: tapping the third tile while an ad is loaded sets click="gride" and
                    // click_pos=2, so on close the "gride" case opens the url of appInfos.get(2).
                    switch (click) {
                        case "start":

                            Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(mainIntent);

                            break;
                        case "gride":
                            AppInfo info = appInfos.get(click_pos);
                            Uri uri    = Uri.parse(info.getmUrl());
                            // ACTION_VIEW on the entry's url lets the system pick a handler; if
                            // none exists, ActivityNotFoundException is caught and a toast is
                            // shown instead of a crash.
                            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try
                            {
                                startActivity(myAppLinkToMarket);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.unable_find_google_play), Toast.LENGTH_LONG).show();
                            }
                            break;
                        // Relaunches StartActivity in a fresh task: CLEAR_TASK together with
                        // NEW_TASK clears the existing task, so onCreate rebuilds the start layout
                        // rather than returning to the exit layout.
                        case "cancle":
                            Intent restartIntent = new Intent(getApplicationContext(), StartActivity.class);
                            restartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(restartIntent);
                            StartActivity.this.finish();
                            break;
                        case "exit":
                            // Sends the custom "ACTION_CLOSE" broadcast to any receiver registered
                            // for that action, then finishes this screen.
                            sendBroadcast(new Intent("ACTION_CLOSE"));
                            StartActivity.this.finish();
                            break;
                        default:
                            Log.d("default", "unknown click");
                            break;
                    }
                }
                // Both callbacks are empty, so an ad that fails to load stays unloaded; isLoaded()
                // then returns false and every handler falls back to acting directly.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdLoaded() {

                }
            });

            // Started only when online; it adds entries to appInfos and attaches the grid adapter
            // when it finishes.
            new GetApps().execute();

        } else {
            // The dialog cannot be cancelled, and its only button finishes the activity and calls
            // System.exit(0), which ends the whole process.
            new AlertDialog.Builder(this)
                    .setTitle("Please wait...")
                    .setMessage("Please check your internet connection and try again later.")
                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            System.exit(0);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }

        cardStart = (CardView)findViewById(R.id.cardstart);

        cardStart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // If the interstitial is not loaded (still loading, failed, or never requested
                // because the device was offline), MainActivity opens straight away without an ad.
                if (mInterstitialAd.isLoaded())
                {
                    click = "start";
                    mInterstitialAd.show();
                }
                else
                {
                    Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(mainIntent);
                }
            }
        });

        appgrid = (GridView) findViewById(R.id.application);

        // The position matches the appInfos index because AppInfoAdapter is backed by that same
        // list.
        appgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                click_pos = position;

                if (mInterstitialAd.isLoaded()) {
                    click = "gride";
                    click_pos = position;
                    mInterstitialAd.show();

                } else {
                    // click_pos was set to position just above, so this is the tapped entry.
                    AppInfo info = appInfos.get(click_pos);
                    Uri uri    = Uri.parse(info.getmUrl());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try
                    {
                        startActivity(myAppLinkToMarket);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.unable_find_google_play), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Returns true below API 23, where runtime permissions do not apply. On M and later, if
     * WRITE_EXTERNAL_STORAGE is missing, it requests that permission together with CAMERA under
     * request code 1 and returns false. CAMERA is never checked on its own, and the answer arrives
     * asynchronously, so false only means that a request was made.
     */
    public boolean isStoragePermissionGranted() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                        .WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA}, 1);
                granted = false;
            }
        }
        return granted;

    }

    @Override
    public void onPause() {

        if (mAdView != null)
            mAdView.pause();
        super.onPause();
    }

    /**
     * Loading is asynchronous; isLoaded() becomes true only once this request completes.
     */
    private void requestNewInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The e* banners are null until onBackPressed creates them, hence each null check.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null)
            mAdView.resume();
        if (eAdView != null)
            eAdView.resume();
        if (mAdViewTop != null)
            mAdViewTop.resume();
        if (eAdViewTop != null)
            eAdViewTop.resume();
    }

    /**
     * Destroys every banner that exists before the superclass tears the activity down.
     */
    @Override
    public void onDestroy() {
        if (mAdView != null)
            mAdView.destroy();
        if (eAdView != null)
            eAdView.destroy();
        if (mAdViewTop != null)
            mAdViewTop.destroy();
        if (eAdViewTop != null)
            eAdViewTop.destroy();
        super.onDestroy();
    }

    /**
     * Fetches and parses the app list off the main thread behind a blocking progress dialog; the
     * result reaches the UI through appInfos, not through the return value.
     */
    private class GetApps extends AsyncTask<String, String, String> {

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Because cancelable is false, the user cannot dismiss this dialog, and only
            // onPostExecute removes it.
            dialog = ProgressDialog.show(StartActivity.this, null, "please Wait", false, false);
        }

        @Override
        protected String doInBackground(String... strings) {

            ServiceHandler serviceHandler = new ServiceHandler();
            String json = serviceHandler.makeServiceCall(URL, ServiceHandler.GET, null);

            // A null response skips parsing, so appInfos stays empty.
            if (json != null) {
                try {
                    // Getting JSON Array node
                    JSONArray apps = new JSONArray(json);

                    // looping through all apps
                    for (int i = 0; i < apps.length(); i++) {
                        // Each object must contain the string keys app_name, url, img and
                        // developers. getString throws JSONException when a key is missing, which
                        // ends the loop while keeping earlier entries; for example, if the fourth
                        // object lacks "img", the first three remain in the list.
                        JSONObject c = apps.getJSONObject(i);

                        AppInfo appInfo = new AppInfo();

                        appInfo.setmName(c.getString("app_name"));
                        appInfo.setmUrl(c.getString("url"));
                        appInfo.setImg(c.getString("img"));
                        appInfo.setDevelopers(c.getString("developers"));

                        // The adapter is attached only in onPostExecute, after this loop has
                        // finished adding entries.
                        appInfos.add(appInfo);

                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissal is skipped if the activity is already destroyed, because the dialog's
            // window is then no longer attached.
            if (!isDestroyed() && dialog.isShowing())
            {
                dialog.dismiss();
            }
            // With an empty list (no response, or the first object was malformed), no adapter is
            // set and the grid stays empty.
            if (appInfos.size() != 0) {


                appgrid.setAdapter(new AppInfoAdapter(StartActivity.this, appInfos));

            }
        }
    }

    /**
     * Back does not leave the activity here; it swaps in the exit layout, so later findViewById
     * calls resolve ids inside that layout. The reused adView and adViewtop ids yield new AdView
     * instances, which are stored in the e* fields while the m* fields still point to the old, no
     * longer displayed banners.
     */
    @Override
    public void onBackPressed()
    {
        setContentView(R.layout.exit_activity);

        // setContentView creates fresh exit banners on every back press, so any previous pair is
        // destroyed before the fields are replaced.
        if (eAdView != null)
            eAdView.destroy();
        if (eAdViewTop != null)
            eAdViewTop.destroy();
        eAdView=(AdView)findViewById(R.id.adView);
        eAdViewTop=(AdView)findViewById(R.id.adViewtop);

        // When offline, the exit banners are not requested, but the buttons below still work
        // because they fall back to direct actions.
        if(Glob.isOnline(this)) {

            AdRequest adRequest = new AdRequest.Builder().build();
            eAdView.loadAd(adRequest);

            eAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    eAdView.setVisibility(View.VISIBLE);
                }
            });

            AdRequest adRequestTop = new AdRequest.Builder().build();
            eAdViewTop.loadAd(adRequestTop);

            eAdViewTop.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    eAdViewTop.setVisibility(View.VISIBLE);
                }
            });
        }

        exitAppGrid = (GridView) findViewById(R.id.overapp);
        exit = (CardView) findViewById(R.id.cardexit);
        cancel = (CardView) findViewById(R.id.cardcancel);

        exit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mInterstitialAd.isLoaded())
                {
                    click = "exit";
                    mInterstitialAd.show();
                }
                else
                {
                    sendBroadcast(new Intent("ACTION_CLOSE"));
                    finish();
                }
            }
        });
        // Cancel returns to the start screen by relaunching the activity, with or without an ad
        // first.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (mInterstitialAd.isLoaded())
                {
                    click = "cancle";
                    mInterstitialAd.show();
                }
                else
                {
                    Intent restartIntent = new Intent(getApplicationContext(), StartActivity.class);
                    restartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(restartIntent);
                    finish();
                }
            }
        });

        // This grid shares appInfos with the start grid, so it shows whatever GetApps has already
        // added, or nothing if the fetch is still running or found nothing.
        exitAppGrid.setAdapter(new ExitAppInfoAdapter(this, appInfos));

        // Works the same way as the start grid handler, including the shared "gride" action and
        // click_pos.
        exitAppGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                click_pos = position;

                if (mInterstitialAd.isLoaded()) {
                    click = "gride";
                    click_pos = position;
                    mInterstitialAd.show();

                } else {
                    AppInfo info = appInfos.get(click_pos);
                    Uri uri    = Uri.parse(info.getmUrl());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try
                    {
                        startActivity(myAppLinkToMarket);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.unable_find_google_play), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Holds the list reference it is given and builds each cell by inflating start_griditem only
     * when no recycled view is passed in.
     */
    public class AppInfoAdapter extends BaseAdapter {
        private List<AppInfo> mListAppInfo;
        private Context mContext;

        AppInfoAdapter(Context context, List<AppInfo> apps) {
            this.mContext = context;
            this.mListAppInfo = apps;
        }

        @Override
        public int getCount() {
            return mListAppInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return mListAppInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppInfo entry = mListAppInfo.get(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.start_griditem, parent, false);
            }

            ImageView ivIcon = (ImageView) convertView.findViewById(R.id.applogo);

            // Only spaces are percent-encoded; for example, an img of "my app.png" becomes
            // Image_URL followed by "my%20app.png".
            String imageurl = (Image_URL + entry.getImg()).replaceAll(" ", "%20");

            // Picasso loads the icon asynchronously, showing please_wait until it arrives and
            // image_not_found if loading fails.
            Picasso.with(StartActivity.this)
                    .load(imageurl)
                    .placeholder(R.drawable.please_wait)
                    .error(R.drawable.image_not_found)
                    .into(ivIcon);

            ivIcon.setAnimation(blinkanimation);

            TextView tvName = (TextView) convertView.findViewById(R.id.appname);
            tvName.setText(entry.getmName());

            return convertView;
        }
    }

    /**
     * Same as AppInfoAdapter, but it uses the exit_griditem layout and its overapp view ids, and
     * applies no animation.
     */
    public class ExitAppInfoAdapter extends BaseAdapter {
        private List<AppInfo> mListAppInfo;
        private Context mContext;

        ExitAppInfoAdapter(Context context, List<AppInfo> apps) {
            this.mContext = context;
            this.mListAppInfo = apps;
        }

        @Override
        public int getCount() {
            return mListAppInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return mListAppInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppInfo entry = mListAppInfo.get(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.exit_griditem, parent, false);
            }

            ImageView ivIcon = (ImageView) convertView.findViewById(R.id.overapplogo);

            String imageurl = (Image_URL + entry.getImg()).replaceAll(" ", "%20");

            Picasso.with(StartActivity.this)
                    .load(imageurl)
                    .placeholder(R.drawable.please_wait)
                    .error(R.drawable.image_not_found)
                    .into(ivIcon);

            TextView tvName = (TextView) convertView.findViewById(R.id.overappname);
            tvName.setText(entry.getmName());

            return convertView;
        }
    }


}
