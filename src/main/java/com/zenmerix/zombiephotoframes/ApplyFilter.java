/*
 * Builds each effect from a per-pixel rule. Every public method passes a PixelOp lambda to filter,
 * which copies the source pixels into an array, rewrites every colour and writes the result into a
 * fresh ARGB_8888 bitmap, leaving the source untouched. rgb rounds and clamps fractional channel
 * results, while rules whose results cannot leave 0..255 call Color.rgb directly.
 */
package com.zenmerix.zombiephotoframes;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

/**
 * The editor's effects. Each returns a new bitmap of the source's size, keeps each pixel's alpha
 * and clamps each colour channel to 0..255.
 */
public class ApplyFilter {

    private interface PixelOp {
        /** Returns the new colour of a pixel; its alpha byte is not used. */
        int apply(int r, int g, int b);
    }

    /**
     * Alpha comes from the source pixel and the op's alpha byte is masked away, so a half
     * transparent black pixel stays at alpha 128 whatever the op returns.
     */
    private static Bitmap filter(Bitmap src, PixelOp op) {
        int w = src.getWidth(), h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xFF000000) | (op.apply(Color.red(p), Color.green(p), Color.blue(p)) & 0xFFFFFF);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    private static int rgb(double r, double g, double b) {
        return Color.rgb(clamp(r), clamp(g), clamp(b));
    }

    private static int clamp(double c) {
        // Rounds before the cast, so 254.6 becomes 255 and -3.2 becomes 0.
        return (int) Math.max(0, Math.min(255, Math.round(c)));
    }

    public static Bitmap applyBrightnessEffect(Bitmap src, int value) {
        return filter(src, (r, g, b) -> rgb(r + value, g + value, b + value));
    }

    /** Scales each channel's distance from the middle grey by ((100 + value) / 100)^2. */
    public static Bitmap applyContrastEffect(Bitmap src, double value) {
        // With value 10 the factor is 1.21, so a green of 100 becomes ((100/255 - 0.5) * 1.21 +
        // 0.5) * 255, about 94.2, which rounds to 94.
        double factor = Math.pow((100 + value) / 100, 2);
        return filter(src, (r, g, b) -> rgb(((r / 255.0 - 0.5) * factor + 0.5) * 255,
                ((g / 255.0 - 0.5) * factor + 0.5) * 255, ((b / 255.0 - 0.5) * factor + 0.5) * 255));
    }

    public static Bitmap applyInvertEffect(Bitmap src) {
        return filter(src, (r, g, b) -> Color.rgb(255 - r, 255 - g, 255 - b));
    }

    /** Each pixel AND the colour: cyan drops red, yellow drops blue. */
    public static Bitmap applyShadingFilter(Bitmap src, int color) {
        // Color.rgb sets alpha to 0xFF and filter later drops the alpha byte, so only the RGB bits
        // of color matter.
        return filter(src, (r, g, b) -> Color.rgb(r, g, b) & color);
    }

    /** Type 1, 2 or 3 boosts red, green or blue by percent. */
    public static Bitmap applyBoostEffect(Bitmap src, int type, float percent) {
        // A percent of 40 gives 1.4, so a red of 10 becomes 14 and a red of 200 becomes 280, which
        // is clamped to 255. A type other than 1 to 3 leaves the pixel unchanged.
        double boost = 1 + percent / 100;
        return filter(src, (r, g, b) -> rgb(type == 1 ? r * boost : r, type == 2 ? g * boost : g,
                type == 3 ? b * boost : b));
    }

    /** Each channel times its value / 255. */
    public static Bitmap applyColorFilterEffect(Bitmap src, double red, double green, double blue) {
        return filter(src, (r, g, b) -> rgb(r * red / 255, g * green / 255, b * blue / 255));
    }

    /** Random noise: about one pixel in twenty turns white. */
    public static Bitmap applyFleaEffect(Bitmap src) {
        Random random = new Random();
        // nextInt(20) == 0 has a chance of 1 in 20 for each pixel; Random is given no seed, so the
        // count of white pixels changes from run to run.
        return filter(src, (r, g, b) -> random.nextInt(20) == 0 ? Color.WHITE : Color.rgb(r, g, b));
    }

    /** Rounds each channel to a multiple of bitOffset. */
    public static Bitmap applyDecreaseColorDepthEffect(Bitmap src, int bitOffset) {
        // With bitOffset 32, a red of 10 gives round(0.31) = 0, so 0, and a blue of 250 gives
        // round(7.81) * 32 = 256, which is clamped to 255.
        return filter(src, (r, g, b) -> rgb(Math.round((double) r / bitOffset) * bitOffset,
                Math.round((double) g / bitOffset) * bitOffset, Math.round((double) b / bitOffset) * bitOffset));
    }

    /** Turns each pixel's hue by degree degrees. */
    public static Bitmap applyTintEffect(Bitmap src, int degree) {
        return filter(src, (r, g, b) -> {
            float[] hsv = new float[3];
            Color.RGBToHSV(r, g, b, hsv);
            // % 360 wraps the hue, so 300 + 100 becomes 40. HSVToColor's alpha is dropped by
            // filter.
            hsv[0] = (hsv[0] + degree) % 360;
            return Color.HSVToColor(hsv);
        });
    }
}
