package com.obdevo.tv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obdevo.tv.R;
import com.obdevo.tv.bean.app.AppItem;
import com.obdevo.tv.business.app.AppManager;
import com.obdevo.tv.business.app.PackageBusiness;
import com.obdevo.tv.business.download.DownloadService;
import com.obdevo.tv.business.download.DownloadStatusManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import appstore.AppStoreServer;
import localserver.FileServer;

/** The catalog from the app store stand-in: tabs, rows, then download, install and run one app. */
@RunWith(RobolectricTestRunner.class)
public class AppCatalogTest {
    static final String PKG = "com.example.tvplayer";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();
    AppStoreServer store;
    FileServer files;
    ActivityController<AppCatalogActivity> controller;

    @Before
    public void setUp() throws Exception {
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File data = new File("stubs/appstore/data");
        Files.copy(new File(data, "tvplayer.apk").toPath(), tmp.getRoot().toPath().resolve("tvplayer.apk"));
        files = new FileServer(tmp.getRoot(), 0, 0);
        files.start();
        String host = "http://appstore.example:" + files.getPort() + "/";
        Files.writeString(tmp.getRoot().toPath().resolve("catalog.json"), Files.readString(new File(data, "catalog.json").toPath())
                .replace("http://appstore.example:9083/", host).replace(".apk\"", ".apk?t=" + System.nanoTime() + "\""));
        store = new AppStoreServer(tmp.getRoot(), 9082);
        store.start();
        DownloadStatusManager.restore();
        PackageBusiness.getInstance().init();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        store.stop();
        files.close();
    }

    static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    List<View> items(AppCatalogActivity a, int row) {
        List<View> views = new ArrayList<>();
        ViewGroup group = a.rowGroups[a.viewPager.getCurrentItem()].getGroups().get(row);
        for (int i = 0; i < group.getChildCount(); i++) views.add(group.getChildAt(i));
        return views;
    }

    View item(AppCatalogActivity a, String name) {
        for (int row = 0; row < 3; row++)
            for (View v : items(a, row))
                if (name.equals(((AppItem) v.getTag()).appName)) return v;
        return null;
    }

    @Test
    public void catalogTabsAndRows_thenDownloadInstallRun() throws Exception {
        AppManager.getInstance().queryCatalogs();
        waitUntil(() -> AppManager.getInstance().hasCatalogs() && AppManager.getInstance().findAppItem(PKG) != null
                && AppManager.getInstance().findAppItem(PKG).downloadUrl.contains(":" + files.getPort() + "/"));
        controller = Robolectric.buildActivity(AppCatalogActivity.class).setup();
        AppCatalogActivity a = controller.get();
        waitUntil(() -> a.rowGroups != null && a.rowGroups[0] != null);
        // Shown catalogs only, as tabs; the first tab: the top row, then 8 apps as 7 + 1.
        assertEquals(2, a.pageIndicator.getChildCount());
        assertEquals("Tools", ((TextView) a.pageIndicator.getChildAt(1)).getText().toString());
        assertEquals(3, a.rowGroups[0].getGroups().size());
        assertEquals(7, items(a, 1).size());
        assertEquals(1, items(a, 2).size());
        assertEquals("TV Player", ((TextView) items(a, 1).get(0).findViewById(R.id.essential_item_name)).getText().toString());

        // The link item opens its screen.
        items(a, 0).get(0).performClick();
        assertEquals(CleanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Normal: the download starts and shows its progress.
        View player = item(a, "TV Player");
        player.performClick();
        assertEquals(AppItem.StatusType.Downloading, ((AppItem) player.getTag()).type);
        assertEquals(View.VISIBLE, player.findViewById(R.id.download_progress).getVisibility());
        Intent down = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownloadService.class).create().get().onStartCommand(down, 0, 1);
        // The download event redraws the row: Downloaded, with its badge.
        waitUntil(() -> ((AppItem) item(a, "TV Player").getTag()).type == AppItem.StatusType.Downloaded);
        player = item(a, "TV Player");
        assertEquals(View.VISIBLE, player.findViewById(R.id.essential_image_state).getVisibility());

        // Downloaded: the system installer gets the APK.
        player.performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        String apk = install.getData().getPath();
        assertEquals(AppManager.getInstance().getTaskPath(((AppItem) player.getTag()).downloadUrl), apk);

        // The installer installs it: the package event redraws the item as Installed and the
        // catalog's APK is deleted.
        PackageInfo pi = app.getPackageManager().getPackageArchiveInfo(apk, 0);
        assertEquals(PKG, pi.packageName);
        shadowOf(app.getPackageManager()).installPackage(pi);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = PKG;
        launcher.activityInfo.name = PKG + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG), launcher);
        waitUntil(() -> !AppManager.getInstance().isRunning(1)); // a reload meanwhile drops the event's one
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        waitUntil(() -> ((AppItem) item(a, "TV Player").getTag()).type == AppItem.StatusType.Installed && !new File(apk).exists());

        // Installed: run it after the confirm.
        item(a, "TV Player").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        Intent run = shadowOf(app).getNextStartedActivity();
        assertNotNull(run);
        assertEquals(PKG, run.getComponent().getPackageName());
    }
}
