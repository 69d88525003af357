/*
 * Advances Robolectric's paused main looper in 50 ms steps, each followed by a real 50 ms sleep,
 * so delayed main-thread work and real background threads progress side by side.
 */
package com.taldetra.ar.fancytrip;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Lets the app's work settle as on a device: the main looper runs with the clock while HTTP calls and
 * background threads finish on their own.
 */
public final class Settle {

    private Settle() {
    }

    /** Runs the main looper for the given time, real and app time alike. */
    public static void run(long millis) throws InterruptedException {
        // Runs whole steps, so run(120) takes three steps and 150 ms.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Runs the main looper until the condition holds (at most thirty seconds); returns whether it held. */
    public static boolean until(Callable<Boolean> condition) throws Exception {
        // 600 steps of 50 ms make the thirty seconds; the condition is checked after each idle, so
        // one already true returns after a single step.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }
}
