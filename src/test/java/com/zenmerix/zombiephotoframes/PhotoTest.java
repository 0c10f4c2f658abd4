/*
 * Drives the pick-and-crop flow through MainActivity, CropImage and the editor under Robolectric.
 * Activity results are delivered by hand: each started intent is read from the shadow, and the
 * pick is answered with a registered content URI holding a generated PNG. CropImage is then built
 * from the crop intent, its buttons are pressed, and its recorded result is passed back to the
 * caller. CropImage is also tested alone for cropping, cancelling and an intent without an image.
 */
package com.zenmerix.zombiephotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenmerix.myutils.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /** CropImage's own views: the crop view, then the row of Cancel and Save. */
    private static ViewGroup cropViews(CropImage crop) {
        // android.R.id.content holds the layout CropImage set, whose children are the crop view at
        // index 0 and the button row at index 1.
        return (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static View button(CropImage crop, int index) {
        // In the button row, index 0 is Cancel and index 1 is Save.
        return ((ViewGroup) cropViews(crop).getChildAt(1)).getChildAt(index);
    }

    /** Answers activity's photo pick with a w x h picture, then saves it uncropped in CropImage. */
    private static void pickAndCrop(Activity activity, int w, int h) {
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Any URI works as long as the shadow content resolver has a stream registered for it.
        Uri uri = Uri.parse("content://media/external/images/1");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        Intent cropIntent = shadowOf(activity).getNextStartedActivity();
        // The crop intent from the caller carries image-path, so CropImage opens the copied file.
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
        // Saving without a drag keeps the whole image, so the picked size passes through
        // unchanged.
        button(crop, 1).performClick();
        // Hands CropImage's recorded result code and intent back to the caller as the result of
        // the crop intent.
        shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void mainActivityPicksCropsAndGoesOnToTheFrames() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.pickphoto).performClick();
        pickAndCrop(main, 40, 30);
        // A 40x30 picture saved uncropped decodes with a height of 30.
        assertEquals(30, Glob.bmp.getHeight());
        assertEquals(ViewPager_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCancelledPickStaysOnMainActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.pickphoto).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // A cancelled pick starts nothing and leaves the activity open.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void cropWritesTheMarkedPartBackAndCancelAnswersCanceled() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent().putExtra("image-path", file.getPath());
        CropImage crop = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        // A drag from the view's corner to its centre marks the image's top left quarter.
        View view = cropViews(crop).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // The view's corner maps to the image's edge or beyond and is clipped to (0, 0), while the
        // view's centre maps to the image centre (100, 50), giving a 100x50 crop.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        button(crop, 1).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(file.getPath(), shadowOf(crop).getResultIntent().getStringExtra("image-path"));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(100, saved.getWidth());
        assertEquals(50, saved.getHeight());

        // A fresh CropImage on the file that is now cropped; Cancel answers RESULT_CANCELED and
        // finishes.
        crop = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        button(crop, 0).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void editorGalleryReplacesThePhotoAndACancelledPickKeepsIt() {
        // A 10x10 current photo, so that a cancelled pick can be checked by identity.
        Bitmap current = Glob.bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Add_Effect editor = Robolectric.buildActivity(Add_Effect.class).setup().get();
        RelativeLayout place = editor.findViewById(R.id.ivrotate);
        View before = place.getChildAt(0);
        editor.findViewById(R.id.gallery).performClick();
        // Cancelling the gallery pick should leave the very same bitmap in Glob.bmp.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertSame(current, Glob.bmp);

        editor.findViewById(R.id.gallery).performClick();
        // A 60x20 pick should replace Glob.bmp and swap in one new photo view.
        pickAndCrop(editor, 60, 20);
        assertEquals(60, Glob.bmp.getWidth());
        assertEquals(1, place.getChildCount());
        assertNotSame(before, place.getChildAt(0));
    }

    @Test
    public void editorBackStartsTheCropScreenWhichClosesWithoutAnImage() {
        Add_Effect editor = Robolectric.buildActivity(Add_Effect.class).setup().get();
        // Back is expected to finish the editor and start CropImage. CropImage built from that
        // intent cancels and finishes at once, as it does when image-path is missing or
        // unreadable.
        editor.findViewById(R.id.ivback_second).performClick();
        assertTrue(editor.isFinishing());
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), next.getComponent().getClassName());
        CropImage crop = Robolectric.buildActivity(CropImage.class, next).setup().get();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }
}
