/*
 * Runs every ApplyFilter effect on a three-pixel bitmap under Robolectric and compares the first
 * two pixels with hand-computed colours. It also checks that each result has the source's size and
 * that the third, half transparent pixel keeps alpha 128. A second test checks the random
 * white-noise effect statistically on a 50x50 bitmap.
 */
package com.zenmerix.zombiephotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplyFilterTest {

    /** Two opaque pixels of known colours and a half transparent one. */
    private static Bitmap source() {
        Bitmap src = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        src.setPixel(0, 0, Color.rgb(10, 100, 250));
        src.setPixel(1, 0, Color.rgb(200, 50, 0));
        src.setPixel(2, 0, Color.argb(128, 0, 0, 0));
        return src;
    }

    /** Checks the result's size, its first two pixels and that the third keeps its alpha. */
    private static void check(Bitmap out, int first, int second) {
        assertEquals(3, out.getWidth());
        assertEquals(1, out.getHeight());
        assertEquals(first, out.getPixel(0, 0));
        assertEquals(second, out.getPixel(1, 0));
        assertEquals(128, Color.alpha(out.getPixel(2, 0)));
    }

    @Test
    public void eachFilterChangesTheChannelsByItsRuleWithinTheirRange() {
        // Brightness 80 turns 10 into 90, while 250 + 80 and 200 + 80 are both clamped to 255.
        check(ApplyFilter.applyBrightnessEffect(source(), 80), Color.rgb(90, 180, 255), Color.rgb(255, 130, 80));
        // A factor of 1.21 pushes channels away from grey: 200 becomes about 215.1, which rounds
        // to 215, and 250 is clamped to 255.
        check(ApplyFilter.applyContrastEffect(source(), 10), Color.rgb(0, 94, 255), Color.rgb(215, 34, 0));
        check(ApplyFilter.applyInvertEffect(source()), Color.rgb(245, 155, 5), Color.rgb(55, 205, 255));
        // Cyan's mask drops the red byte, and yellow's mask drops the blue byte.
        check(ApplyFilter.applyShadingFilter(source(), Color.CYAN), Color.rgb(0, 100, 250), Color.rgb(0, 50, 0));
        check(ApplyFilter.applyShadingFilter(source(), Color.YELLOW), Color.rgb(10, 100, 0), Color.rgb(200, 50, 0));
        check(ApplyFilter.applyBoostEffect(source(), 1, 40), Color.rgb(14, 100, 250), Color.rgb(255, 50, 0));
        check(ApplyFilter.applyColorFilterEffect(source(), 255, 0, 0), Color.rgb(10, 0, 0), Color.rgb(200, 0, 0));
        // 100 / 32 = 3.125 rounds to 3, giving 96; 50 / 32 = 1.5625 rounds to 2, giving 64.
        check(ApplyFilter.applyDecreaseColorDepthEffect(source(), 32), Color.rgb(0, 96, 255), Color.rgb(192, 64, 0));
        // Orange (hue 15) turned by 100 degrees is green.
        Bitmap tinted = ApplyFilter.applyTintEffect(source(), 100);
        int green = tinted.getPixel(1, 0);
        // Checks the dominant channel rather than an exact colour.
        assertTrue(Color.green(green) > Color.red(green) && Color.green(green) > Color.blue(green));
        assertEquals(128, Color.alpha(tinted.getPixel(2, 0)));
    }

    @Test
    public void fleaTurnsSomeScatteredPixelsWhite() {
        Bitmap src = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.rgb(10, 100, 250));
        Bitmap out = ApplyFilter.applyFleaEffect(src);
        int white = 0;
        for (int x = 0; x < 50; x++) {
            for (int y = 0; y < 50; y++) {
                int pixel = out.getPixel(x, y);
                assertTrue(pixel == Color.WHITE || pixel == Color.rgb(10, 100, 250));
                white += pixel == Color.WHITE ? 1 : 0;
            }
        }
        // With a chance of 1 in 20 over 2500 pixels, about 125 are expected; the bounds are loose
        // so that random spread does not fail the test.
        assertTrue(white > 0 && white < 50 * 50 / 2);
    }
}
