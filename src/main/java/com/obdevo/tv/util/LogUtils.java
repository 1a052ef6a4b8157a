package com.obdevo.tv.util;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "obdevo";

    private LogUtils() {
    }

    /** Logs an error message under the given tag. */
    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** Logs a caught throwable with its stack trace. */
    public static void logException(Throwable t) {
        if (t != null) {
            Log.w(TAG, t.toString(), t);
        }
    }
}
