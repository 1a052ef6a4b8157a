/*
 * Process-wide application object. onCreate publishes itself through static fields, configures the
 * shared image loader and sets up the database helper, so other code can reach a Context and these
 * services without being passed one. The static fields stay null until onCreate has run.
 */
package com.obdevo.tv;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obdevo.tv.db.DatabaseHelper;

public class GlobalApplication extends Application {
    public static Context context;
    public static GlobalApplication instance;
    public static Context appContext;
    /**
     * Bound to the main looper, so whatever post queues runs on the UI thread, whichever thread
     * calls it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
        appContext = getApplicationContext();
        initImageLoader(this);
        DatabaseHelper.init(this);
    }

    /** The image loader is configured once per process. */
    static void initImageLoader(Context ctx) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            // Two loader threads. Images are cached in memory and on disk by default for any
            // display call that brings no options of its own.
            loader.init(new ImageLoaderConfiguration.Builder(ctx)
                    .threadPoolSize(2)
                    .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                            .cacheInMemory(true).cacheOnDisk(true).build())
                    .build());
        }
    }

    /** Runs the runnable on the main thread (later, also when called from it). */
    public static void post(Runnable runnable) {
        handler.post(runnable);
    }
}
