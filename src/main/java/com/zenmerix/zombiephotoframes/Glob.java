/*
 * Static fields that carry the picture and the user's choices between screens, plus a connectivity
 * check. The values last as long as the process, so whatever one screen writes here is what the
 * next screen reads.
 */
package com.zenmerix.zombiephotoframes;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The state the screens share. */
public class Glob {

    /** The photo being framed, and after Done the framed picture. */
    public static Bitmap bmp;

    /**
     * Frame drawables in grid order; frame_pos indexes this array.
     */
    public static int[] frame = {R.drawable.frame1, R.drawable.frame2, R.drawable.frame3, R.drawable.frame4};

    public static int frame_pos = 0;

    public static int count_effect;

    /** The effect thumbnails, in the order of Add_Effect's effect positions 0 to 10. */
    public static int[] effect_thumbs = {R.drawable.effect_none, R.drawable.effect_brightness,
            R.drawable.effect_contrast, R.drawable.effect_invert, R.drawable.effect_cyan,
            R.drawable.effect_yellow, R.drawable.effect_boost, R.drawable.effect_red,
            R.drawable.effect_flea, R.drawable.effect_depth, R.drawable.effect_tint};

    /**
     * False when there is no active network, which makes getActiveNetworkInfo return null, or when
     * that network is not connected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
