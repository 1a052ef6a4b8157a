package com.obdevo.tv;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GlobalApplication extends Application {
    public static Context context;
    public static GlobalApplication instance;
    public static Context appContext;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
        appContext = getApplicationContext();
    }

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }
}
