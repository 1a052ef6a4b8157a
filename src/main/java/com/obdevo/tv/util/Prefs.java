/*
 * Reads and writes typed values in one private preferences file, opened through the application
 * context on each call. Writes use apply, so they reach the disk asynchronously, but reads in the
 * same process see the new value at once.
 */
package com.obdevo.tv.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdevo.tv.GlobalApplication;

/** The app's settings store (one shared preferences file). */
public final class Prefs {
    private static final String NAME = "settings";

    private Prefs() {
    }

    private static SharedPreferences prefs() {
        // Needs GlobalApplication.context to be set before any call.
        return GlobalApplication.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
