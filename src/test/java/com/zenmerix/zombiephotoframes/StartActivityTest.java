/*
 * Robolectric tests of StartActivity that check permission requests, the fetched app grid, offline
 * handling, item clicks and the exit screen. A loopback file server is started once for the whole
 * class, and AppServer.start points the JVM proxy properties at it, so HTTP requests that honour
 * those properties reach it. The tests share that server and those properties, so any test that
 * changes them must put them back. open() builds the activity and waits until the fetch has ended
 * before a test asserts on the grid.
 */
package com.zenmerix.zombiephotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Shared by every test in the class. AppServer.start also copies its port into the
     * http.proxyPort system property.
     */
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start();
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges. The proxy properties
        // stay set.
        server.stop(0);
    }

    /** Opens the start screen and waits until the app list is fetched. */
    private static StartActivity open() throws InterruptedException {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Captured right after setup, so this is taken to be the progress dialog. Once it is
        // hidden the fetch has finished, whether it succeeded or failed, which is why the
        // server-down test can use open() too.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !progress.isShowing());
        return activity;
    }

    @Test
    public void openingAsksForPermissionsAndShowsTheServedApps() throws Exception {
        StartActivity activity = open();
        assertEquals(activity.getString(R.string.ask_permission_msg), ShadowToast.getTextOfLatestToast());
        // Robolectric records the permission request instead of showing a prompt, and CAMERA must
        // be among the permissions requested.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));

        GridView grid = activity.findViewById(R.id.application);
        assertEquals(3, grid.getAdapter().getCount());
        // Its icon's name has a space, which the app sends as %20.
        View item = grid.getAdapter().getView(1, null, grid);
        assertEquals("Halloween Frames", ((TextView) item.findViewById(R.id.appname)).getText().toString());
        ImageView icon = item.findViewById(R.id.applogo);
        // Polled because the icon arrives from a background load. The assertion below reports the
        // mismatch if the wait ran out.
        TestSupport.waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1) == 0xFFFF9800);
        assertEquals(0xFFFF9800, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void serverDownLeavesTheGridEmpty() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Port 1 sends the fetch somewhere other than AppServer, which simulates a server that is
        // down. The old value was saved just before.
        System.setProperty("http.proxyPort", "1");
        try {
            StartActivity activity = open();
            // After a failed fetch no adapter is set at all, so the test expects null rather than
            // an empty adapter.
            assertNull(((GridView) activity.findViewById(R.id.application)).getAdapter());
        } finally {
            // Restored in finally so later tests in this JVM still reach AppServer, even if the
            // assertion above fails.
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void offlineShowsTheConnectionDialog() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the shadow ConnectivityManager report that the device is
        // offline. Robolectric resets this before the next test.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(StartActivity.class).setup();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Please check your internet connection and try again later.", dialog.getMessage().toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void startCardOpensMainActivity() {
        // Uses setup() without open() because the click does not depend on the fetched list.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        activity.findViewById(R.id.cardstart).performClick();
        // getNextStartedActivity takes the next recorded intent without launching anything.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gridItemOpensItsUrlOrTellsThatNoStoreIsThere() throws Exception {
        StartActivity activity = open();
        GridView grid = activity.findViewById(R.id.application);
        // The view is null, so the item listener has to work from the position or id, here the
        // third app.
        grid.performItemClick(null, 2, 2);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.example.ghoststickers", view.getDataString());

        // From here on, startActivity throws ActivityNotFoundException when no activity resolves
        // the intent. Item 0's link then fails, and the app must catch the exception and show the
        // toast instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        grid.performItemClick(null, 0, 0);
        assertEquals(activity.getString(R.string.unable_find_google_play), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backShowsTheExitScreenWhoseExitEndsTheApp() throws Exception {
        StartActivity activity = open();
        // Back does not finish the activity. It shows an exit screen inside the same activity,
        // which is why overapp and the cards are found on it.
        activity.onBackPressed();
        GridView overapp = activity.findViewById(R.id.overapp);
        View item = overapp.getAdapter().getView(0, null, overapp);
        assertEquals("Zombie Camera", ((TextView) item.findViewById(R.id.overappname)).getText().toString());
        overapp.performItemClick(item, 0, 0);
        assertEquals("market://details?id=com.example.zombiecamera", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.cardexit).performClick();
        // isFinishing turns true once finish() is called. Robolectric does not destroy the
        // activity on its own.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitScreenCancelStartsTheStartScreenAgain() throws Exception {
        StartActivity activity = open();
        activity.onBackPressed();
        activity.findViewById(R.id.cardcancel).performClick();
        // Cancel starts a fresh StartActivity and finishes this one.
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
