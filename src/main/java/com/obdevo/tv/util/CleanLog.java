package com.obdevo.tv.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.obdevo.tv.GlobalApplication;

import java.util.concurrent.TimeUnit;

/**
 * Analytics front. The analytics service is not part of this build: events are written to the
 * log only.
 */
public final class CleanLog {
    private static final String TAG = "CleanLog";

    private CleanLog() {
    }

    /** One event: category, action and label. */
    public static void logEvent(String category, String action, String label) {
        Log.i(TAG, category + "/" + action + "/" + label);
    }

    /** A free-text message. */
    public static void log(String message) {
        Log.i(TAG, message);
    }

    /** A measured value, bucketed into [min, max] by step. */
    public static void record(Object owner, String category, String variable, long min, long max, long step, long value) {
        record(owner, category, variable, null, min, max, step, value);
    }

    public static void record(Object owner, String category, String variable, long min, long max, long step, long value, TimeUnit unit) {
        record(owner, category, variable, unit.name(), min, max, step, value);
    }

    public static void record(Object owner, String category, String variable, String label, long min, long max, long step, long value) {
        long bucket = Math.max(min, Math.min(max, value));
        if (step > 0) {
            bucket = min + (bucket - min) / step * step;
        }
        Log.i(TAG, category + "/" + variable + (label == null ? "" : "/" + label) + " = " + value
                + " (bucket " + bucket + ", from " + (owner == null ? "-" : owner.getClass().getSimpleName()) + ")");
    }

    /** The distribution channel named by the manifest meta-data UMENG_CHANNEL. */
    public static String getChannel() {
        try {
            ApplicationInfo ai = GlobalApplication.context.getPackageManager().getApplicationInfo(
                    GlobalApplication.context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(ai.metaData.get("UMENG_CHANNEL"));
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return "default";
    }
}
