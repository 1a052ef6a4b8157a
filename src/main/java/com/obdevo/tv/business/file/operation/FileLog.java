/*
 * Static helpers that write file-operation messages to the Android log, all under one shared tag,
 * so every line from these steps can be filtered together.
 */
package com.obdevo.tv.business.file.operation;

import android.util.Log;

/**
 * Log output of the file operations.
 */
class FileLog {
    private static final String TAG = "FileOperation";

    static void log(String msg) {
        Log.d(TAG, msg);
    }

    static void info(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * The tag argument goes into the message text, not the Android tag. For example, info("new
     * file name", "a(1).txt") logs "new file name: a(1).txt" under FileOperation.
     */
    static void info(String tag, String msg) {
        Log.i(TAG, tag + ": " + msg);
    }

    static void debug(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    static void warn(String tag, String msg) {
        Log.w(TAG, tag + ": " + msg);
    }

    static void error(String msg) {
        Log.e(TAG, msg);
    }

    static void error(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }

    static void logError(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }
}
