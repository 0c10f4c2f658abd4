/*
 * Polls a condition for the Robolectric tests while real background threads run and the main
 * looper's clock is advanced.
 */
package com.zenmerix.zombiephotoframes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

final class TestSupport {

    /**
     * Lets background threads (AsyncTask, Picasso) work and runs what they post to the main looper,
     * until done holds or about five seconds have passed.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // No exception is thrown on timeout: the loop just ends, and the caller's next assertion
        // fails instead.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
