/*
 * Resolves a resource id to its text and posts the toast through GlobalApplication.post, using the
 * application context so the toast is not tied to any activity.
 */
package com.obdevo.tv.util;

import android.widget.Toast;

import com.obdevo.tv.GlobalApplication;

/** Short toasts; safe from any thread (shown on the main thread). */
public final class ToastUtil {
    private ToastUtil() {
    }

    public static void show(int resId) {
        show(GlobalApplication.context.getString(resId));
    }

    public static void show(final String text) {
        GlobalApplication.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GlobalApplication.context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
