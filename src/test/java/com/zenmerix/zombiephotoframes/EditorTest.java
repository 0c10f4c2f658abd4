/*
 * Exercises the editor screen and the screens next to it under Robolectric. Each test starts from
 * a 40x40 photo of one known colour in Glob.bmp, frame position 1 and a fully set up editor. It
 * then drives the editor's views by id: the frame grid, the photo view's gestures, the panel
 * buttons, the brightness and opacity bars, an effect thumbnail and the Done button. Colours are
 * checked by drawing the photo view into a bitmap and reading its centre pixel.
 */
package com.zenmerix.zombiephotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * Brightness +100 turns this colour into 140, 180, 220, and inversion turns it into 215, 175,
     * 135.
     */
    private static final int PHOTO = Color.rgb(40, 80, 120);

    private Add_Effect editor;

    @Before
    public void openEditor() {
        Glob.bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Glob.bmp.eraseColor(PHOTO);
        // Glob is static, so each test sets it again before the editor is built.
        Glob.frame_pos = 1;
        editor = Robolectric.buildActivity(Add_Effect.class).setup().get();
    }

    private SandboxView photo() {
        // Looked up fresh on every call, because applying an effect replaces this child with a new
        // SandboxView.
        return (SandboxView) ((RelativeLayout) editor.findViewById(R.id.ivrotate)).getChildAt(0);
    }

    /** The colour drawn at the middle of the photo's view. */
    private int drawnMiddle() {
        View view = photo();
        // Renders the view off screen at its laid-out size; the centre falls inside the photo
        // because SandboxView fits the photo centred.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static MotionEvent touch(int action, float... xy) {
        // Each pair of coordinates gives one pointer, with ids 0, 1 and so on in order.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // The down time and event time are the same; the trailing arguments are meta state, button
        // state, x and y precision, device, edge flags, source and flags.
        return MotionEvent.obtain(t, t, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void frameGridShowsEveryFrameAndATapOpensTheEditor() {
        ViewPager_Activity frames = Robolectric.buildActivity(ViewPager_Activity.class).setup().get();
        GridView grid = frames.findViewById(R.id.frame_gride);
        // One grid cell is expected for each entry of Glob.frame.
        assertEquals(Glob.frame.length, grid.getAdapter().getCount());
        // Tapping the logo in cell 2 is expected to store 2 in Glob.frame_pos and start the
        // editor.
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.applogo).performClick();
        assertEquals(2, Glob.frame_pos);
        assertEquals(Add_Effect.class.getName(), shadowOf(frames).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editorShowsThePhotoUnderTheChosenFrame() {
        ImageView frame = editor.findViewById(R.id.mainfram);
        // Frame position 1 selects frame2, which the test identifies by the frame bitmap's pixel
        // at (5, 5).
        assertEquals(0xFF2E8B57, ((BitmapDrawable) frame.getDrawable()).getBitmap().getPixel(5, 5));
        assertEquals(PHOTO, drawnMiddle());
    }

    @Test
    public void oneFingerMovesAndTwoFingersZoomThePhoto() {
        SandboxView view = photo();
        float[] corner = {0, 0};
        // Where the image's top-left corner is on screen before the drag.
        view.matrix.mapPoints(corner);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        // A drag from (10, 10) to (30, 50) should move that corner by exactly (20, 40).
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 50));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 50));
        float[] moved = {0, 0};
        view.matrix.mapPoints(moved);
        assertEquals(corner[0] + 20, moved[0], 0.01);
        assertEquals(corner[1] + 40, moved[1], 0.01);

        // mapRadius(1) measures the current scale regardless of any earlier translation.
        float radius = view.matrix.mapRadius(1);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The count changes from 1 to 2 here, so this event only resyncs, with the fingers 50 px
        // apart. The MOVE then spreads them to 100 px, which doubles the scale around (100, 100).
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 200, 100));
        assertEquals(2 * radius, view.matrix.mapRadius(1), 0.01);
    }

    @Test
    public void panelButtonsOpenTheirPanelAndCloseTheOthers() {
        View effects = editor.findViewById(R.id.scrol_effect), bright = editor.findViewById(R.id.llskbar),
                opacity = editor.findViewById(R.id.ll123);
        // Each panel button shows its own panel and hides the others; pressing the opacity button
        // a second time hides its panel.
        editor.findViewById(R.id.iveffectallery).performClick();
        assertEquals(View.VISIBLE, effects.getVisibility());
        editor.findViewById(R.id.ivbrightness).performClick();
        assertEquals(View.VISIBLE, bright.getVisibility());
        assertEquals(View.GONE, effects.getVisibility());
        editor.findViewById(R.id.ivopacity).performClick();
        assertEquals(View.VISIBLE, opacity.getVisibility());
        assertEquals(View.GONE, bright.getVisibility());
        editor.findViewById(R.id.ivopacity).performClick();
        assertEquals(View.GONE, opacity.getVisibility());
    }

    @Test
    public void brightnessAndOpacityBarsChangeThePhoto() {
        ((SeekBar) editor.findViewById(R.id.skbar)).setProgress(255 + 100);
        assertEquals(Color.rgb(140, 180, 220), drawnMiddle());
        ((SeekBar) editor.findViewById(R.id.seekBar1)).setProgress(30);
        assertEquals(0.3f, photo().getAlpha(), 0.001);
    }

    @Test
    public void frameButtonOpensTheFrameGrid() {
        editor.findViewById(R.id.ivframegallery1).performClick();
        assertEquals(ViewPager_Activity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEffectThumbnailShowsTheFilteredPhoto() throws Exception {
        SandboxView before = photo();
        // The filter runs at once on this thread, so it sees only what the tap set before it started.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        HorizontalListView strip = editor.findViewById(R.id.scrol_effect);
        // Position 3 is the invert effect in Glob.effect_thumbs order; the new photo view should
        // draw 255 minus each channel, which is 215, 175, 135.
        strip.performItemClick(null, 3, 3);
        TestSupport.waitFor(() -> photo() != before);
        assertNotSame(before, photo());
        assertEquals(Color.rgb(215, 175, 135), drawnMiddle());
    }

    @Test
    public void doneSavesTheFramedPicture() {
        View rlsave = editor.findViewById(R.id.rlsave);
        editor.findViewById(R.id.framedone).performClick();
        // The editor's view drops its drawing cache when it is redrawn or detached.
        rlsave.destroyDrawingCache();
        // The test expects Glob.bmp to stay unrecycled after the cache is destroyed and to have
        // rlsave's width.
        assertFalse(Glob.bmp.isRecycled());
        assertEquals(rlsave.getWidth(), Glob.bmp.getWidth());
        assertEquals(Final_activity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // Building Final_activity should show Glob.bmp and write one JPEG into Pictures; the toast
        // names that file, and the file's height matches rlsave's.
        Final_activity done = Robolectric.buildActivity(Final_activity.class).setup().get();
        assertEquals(Glob.bmp, ((BitmapDrawable) ((ImageView) done.findViewById(R.id.finalimage)).getDrawable()).getBitmap());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0].getName()));
        assertEquals(rlsave.getHeight(), android.graphics.BitmapFactory.decodeFile(saved[0].getPath()).getHeight());
    }
}
