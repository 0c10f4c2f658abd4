/*
 * Smoke-runs the app's launcher activity against AppServer and writes a screenshot. The test
 * starts the server and builds StartActivity from a launcher intent. It waits until the app grid
 * has items and every item's icon is a Picasso-loaded drawable, then idles the main looper one
 * second more. Finally it draws the whole window into a bitmap and saves it as
 * target/start-screen.png, asserting nothing about its content.
 */
package com.zenmerix.zombiephotoframes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import appserver.AppServer;

/** Starts the app as the launcher does, with the stub app-list server, and saves the screen as a PNG. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        AppServer.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        GridView grid = activity.findViewById(R.id.application);
        TestSupport.waitFor(() -> grid.getChildCount() > 0 && iconsLoaded(grid));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // Picasso's fade-in

        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // A relative path, resolved against the working directory of the test run.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen: " + file.getAbsolutePath());
    }

    /**
     * True once the applogo icon of every current child is a PicassoDrawable, matched by simple
     * class name.
     */
    private static boolean iconsLoaded(GridView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView icon = grid.getChildAt(i).findViewById(R.id.applogo);
            if (!icon.getDrawable().getClass().getSimpleName().equals("PicassoDrawable")) {
                return false;
            }
        }
        return true;
    }
}
