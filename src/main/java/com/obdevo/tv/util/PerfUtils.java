/*
 * Measures startup steps: startTimer returns a monotonic millisecond timestamp, and logElapsed
 * logs the milliseconds passed since it, labelled with what.
 */
package com.obdevo.tv.util;

import android.os.SystemClock;
import android.util.Log;

/** Timing of startup steps, written to the log. */
public final class PerfUtils {
    private PerfUtils() {
    }

    public static long startTimer() {
        return SystemClock.elapsedRealtime();
    }

    public static void logElapsed(String what, long start) {
        Log.i("PerfUtils", what + ": " + (SystemClock.elapsedRealtime() - start) + " ms");
    }
}
