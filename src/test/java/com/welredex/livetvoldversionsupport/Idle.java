/*
 * Drives Robolectric's paused main looper from the test thread. Each step runs the main-looper
 * work due within the given time, then sleeps 10 ms of real time so that background threads can
 * post more. until and untilWithClock poll a condition for up to 15 real seconds before failing.
 */
package com.welredex.livetvoldversionsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the paused main looper while real threads (fetch, DiffUtil, the player) post to it. */
final class Idle {
    private Idle() {
    }

    static void until(BooleanSupplier done) {
        waitFor(done, 0);
    }

    /** Like until, with the clock moving on meanwhile, for work behind delays (player retries). */
    static void untilWithClock(BooleanSupplier done) {
        waitFor(done, 100);
    }

    /** Moves the clock on in small steps, so that delayed work runs in order. */
    static void forMillis(long millis) {
        // Rounds up to whole 100 ms steps: 3500 gives 35 steps and 250 gives 3.
        for (long i = 0; i < millis; i += 100) {
            step(100);
        }
    }

    private static void waitFor(BooleanSupplier done, long stepMillis) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            // A zero step runs only tasks that are already due and never moves the clock.
            step(stepMillis);
        }
    }

    private static void step(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
