package com.obdevo.tv.view;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obdevo.tv.R;
import com.obdevo.tv.business.download.DownloadState;
import com.obdevo.tv.business.download.DownloadStatusManager;
import com.obdevo.tv.business.download.aria.DownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import localserver.FileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadsShot {
    AriaDownActivity a;
    void idle(int ms) throws Exception { for (int i = 0; i < ms / 50; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); } }
    void shot(View v, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/dl-shots/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test public void shots() throws Exception {
        new File("/tmp/dl-shots").mkdirs();
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        File root = Files.createTempDirectory("dl").toFile();
        byte[] d = new byte[3 << 20]; new Random(1).nextBytes(d);
        Files.write(new File(root, "big.bin").toPath(), d);
        Files.write(new File(root, "video.mp4").toPath(), d);
        Files.write(new File(root, "app.apk").toPath(), new byte[200000]);
        FileServer s = new FileServer(root, 0, 30); s.start();
        String u = "http://127.0.0.1:" + s.getPort() + "/";
        DownloadStatusManager.restore();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        a = Robolectric.buildActivity(AriaDownActivity.class).setup().get();
        idle(500);
        shot(a.getWindow().getDecorView(), "00-empty");
        DownloadManager m = DownloadManager.getInstance();
        m.addDownload(u + "app.apk");
        idle(3000);
        m.addDownload(u + "video.mp4");
        m.addDownload(u + "big.bin");
        m.addDownload(u + "missing.apk");
        idle(2500);
        m.pause(m.getTask(u + "video.mp4"));
        idle(2500);
        shot(a.getWindow().getDecorView(), "01-active");
        a.activeList.requestFocus(); a.activeList.setSelection(0); idle(300);
        a.activeList.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)); idle(300);
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "02-dialog");
        ShadowDialog.getLatestDialog().dismiss();
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle(1500);
        shot(a.getWindow().getDecorView(), "03-completed");
        s.close();
    }
}
