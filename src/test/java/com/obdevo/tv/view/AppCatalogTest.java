/*
 * Runs the catalog flow against local HTTP servers. setUp copies a test APK into a temporary
 * folder served by FileServer, rewrites the catalog JSON so its download URLs point at that
 * server's port, starts AppStoreServer with it on 9082, clears leftover download tasks, and waits
 * until AppManager holds the rewritten catalog. installed() stands in for the system: it adds the
 * package to the shadow PackageManager, registers a launcher activity for it and broadcasts
 * PACKAGE_ADDED. The tests drive AppCatalogActivity, UnInstallActivity and VolumeActivity with
 * clicks and broadcasts and poll for results with waitUntil(). Every screen opened through open()
 * is recorded, so tearDown can destroy it before stopping both servers.
 */
package com.obdevo.tv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obdevo.tv.AppConfig;
import com.obdevo.tv.R;
import com.obdevo.tv.bean.app.AppItem;
import com.obdevo.tv.business.app.AppManager;
import com.obdevo.tv.business.app.InstalledApp;
import com.obdevo.tv.business.app.PackageBusiness;
import com.obdevo.tv.business.category.FileOpener;
import com.obdevo.tv.business.settings.FeatureFlags;
import com.obdevo.tv.util.Prefs;
import com.obdevo.tv.business.download.DownloadService;
import com.obdevo.tv.business.download.DownloadStatusManager;
import com.obdevo.tv.business.download.aria.DownloadManager;
import com.obdevo.tv.view.model.AriaDownItem;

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
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import appstore.AppStoreServer;
import localserver.FileServer;

/** The catalog from the app store stand-in, the uninstall screen, the helper app's entry. */
@RunWith(RobolectricTestRunner.class)
public class AppCatalogTest {
    static final String PKG = "com.example.tvplayer";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();
    final List<ActivityController<?>> screens = new ArrayList<>();
    AppStoreServer store;
    FileServer files;

    @Before
    public void setUp() throws Exception {
        // Gives StatFs on "/" a block count and free and available counts of 100000, so any size
        // query on that path sees room.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Path data = Path.of("stubs/appstore/data"), root = tmp.getRoot().toPath();
        Files.copy(data.resolve("tvplayer.apk"), root.resolve("tvplayer.apk"));
        // The server's port is read back with getPort() for the URL rewrite below.
        files = new FileServer(tmp.getRoot(), 0, 0);
        files.start();
        // ":9083/" becomes this run's port, and each APK link gets a "?t=" query from nanoTime(),
        // so its URL differs from any earlier test's.
        Files.writeString(root.resolve("catalog.json"), Files.readString(data.resolve("catalog.json"))
                .replace(":9083/", ":" + files.getPort() + "/").replace(".apk\"", ".apk?t=" + System.nanoTime() + "\""));
        store = new AppStoreServer(tmp.getRoot(), 9082);
        store.start();
        AppConfig.loadDefaults(); // another test's key values may have switched the catalog off
        DownloadStatusManager.restore();
        // A one-element array, so the lambda can set a flag that waitUntil() then polls.
        boolean[] cleared = {false}; // tasks that other tests left would hold the engine's queue
        DownloadManager.getInstance().loadTasks(items -> {
            for (AriaDownItem item : items) DownloadManager.getInstance().delete(item.task);
            cleared[0] = true;
        });
        waitUntil(() -> cleared[0]);
        PackageBusiness.getInstance().init();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // A catalog loaded earlier in this JVM could still point at another port, so the wait also
        // checks PKG's URL for this run's port.
        AppManager.getInstance().queryCatalogs();
        waitUntil(() -> AppManager.getInstance().hasCatalogs()
                && AppManager.getInstance().findAppItem(PKG).downloadUrl.contains(":" + files.getPort() + "/"));
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle(); // off the bus
        waitUntil(() -> !AppManager.getInstance().isRunning(1)); // no load left for the next test
        store.stop();
        files.close();
    }

    /**
     * Up to 300 rounds of a 50 ms sleep and a looper idle, about 15 seconds, giving background
     * threads time to post results. The final assertion fails the test if the condition never
     * held; a condition already true returns at once, without idling.
     */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** Plays the system: a launchable package, then the broadcast. */
    void installed(PackageInfo pi) {
        shadowOf(app.getPackageManager()).installPackage(pi);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = pi.packageName;
        main.activityInfo.name = pi.packageName + ".Main";
        // Registers the launcher intent restricted to the package, so a lookup of how to launch
        // that package resolves to its ".Main" activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pi.packageName), main);
        // Without this broadcast the app's package receivers would not learn of the install.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pi.packageName)));
    }

    <T extends Activity> ActivityController<T> open(Class<T> cls) {
        ActivityController<T> c = Robolectric.buildActivity(cls).setup();
        screens.add(c);
        return c;
    }

    static ViewGroup row(AppCatalogActivity a, int row) {
        // rowGroups[0] holds the first tab's rows; row 0 is the top row.
        return a.rowGroups[0].getGroups().get(row);
    }

    static View player(AppCatalogActivity a) {
        // The first item of row 1, the first row of normal apps.
        return row(a, 1).getChildAt(0);
    }

    static AppItem.StatusType state(AppCatalogActivity a) {
        return ((AppItem) player(a).getTag()).type;
    }

    @Test
    public void catalogTabsAndRows_thenDownloadInstallRun() throws Exception {
        ActivityController<AppCatalogActivity> screen = open(AppCatalogActivity.class);
        AppCatalogActivity a = screen.get();
        waitUntil(() -> a.rowGroups != null && a.rowGroups[0] != null);
        // The shown catalogs as tabs; the first: its top row, then 8 apps as 7 + 1.
        assertEquals(2, a.pageIndicator.getChildCount());
        // Row 2 holds the single app left over after the first 7.
        assertEquals(1, row(a, 2).getChildCount());
        assertEquals("TV Player", ((TextView) player(a).findViewById(R.id.essential_item_name)).getText().toString());

        // Normal: the download starts; its events redraw the item as Downloaded, with the badge.
        player(a).performClick();
        assertEquals(AppItem.StatusType.Downloading, state(a));
        assertEquals(View.VISIBLE, player(a).findViewById(R.id.download_progress).getVisibility());
        // The click only records the service start in the shadow, so the test builds
        // DownloadService and passes it the recorded intent itself.
        Robolectric.buildService(DownloadService.class).create().get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        waitUntil(() -> state(a) == AppItem.StatusType.Downloaded);
        assertEquals(View.VISIBLE, player(a).findViewById(R.id.essential_image_state).getVisibility());

        // Downloaded: the system installer gets the APK; once it is installed the catalog's APK
        // is deleted, and back on the screen the item is Installed.
        player(a).performClick();
        // A Downloaded item hands the APK to the system installer as an ACTION_VIEW intent whose
        // data path is the file.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        String apk = install.getData().getPath();
        // Pausing first means the Installed state has to be picked up on resume, which is what the
        // wait after resume() checks.
        screen.pause();
        installed(app.getPackageManager().getPackageArchiveInfo(apk, 0));
        // Waits for both the package record and the deletion of the downloaded APK, which follows
        // the install.
        waitUntil(() -> PackageBusiness.getInstance().getPackage(PKG) != null && !new File(apk).exists());
        screen.resume();
        waitUntil(() -> state(a) == AppItem.StatusType.Installed);

        // Installed: run it after the confirm.
        player(a).performClick();
        // Confirming in the dialog launches the package through the launcher entry that
        // installed() registered.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertEquals(PKG, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // Removed from the device: the package event redraws the item.
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> !AppManager.getInstance().isRunning(1)); // a reload meanwhile drops the event's one
        shadowOf(app.getPackageManager()).deletePackage(PKG);
        // The package is removed from the shadow before the broadcast, so anything the app looks
        // up on the event no longer finds it.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG)));
        waitUntil(() -> state(a) == AppItem.StatusType.Normal);
    }

    static List<String> names(UnInstallActivity a) {
        List<String> names = new ArrayList<>();
        // Adapter items in display order, as their names.
        for (int i = 0; i < a.adapter.getCount(); i++) names.add(((InstalledApp) a.adapter.getItem(i)).name);
        return names;
    }

    @Test
    public void uninstallListsUserAppsByName_andFollowsARemoval() throws Exception {
        // Beta is installed before Alpha, so Alpha appearing first shows that the list is sorted
        // by name, not by install order.
        for (String name : new String[] {"Beta", "Alpha"}) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = "com.example." + name.toLowerCase();
            pi.applicationInfo = new ApplicationInfo();
            pi.applicationInfo.nonLocalizedLabel = name;
            installed(pi);
        }
        // The screen opens only after PackageBusiness has recorded both packages.
        waitUntil(() -> PackageBusiness.getInstance().getPackage("com.example.alpha") != null);
        UnInstallActivity a = open(UnInstallActivity.class).get();
        waitUntil(() -> names(a).contains("Beta"));
        int alpha = names(a).indexOf("Alpha");
        assertTrue(alpha < names(a).indexOf("Beta"));

        // Clicking Alpha must start the system uninstall for its "package:" URI.
        a.gridView.performItemClick(null, alpha, alpha);
        assertEquals("package:com.example.alpha", shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(app.getPackageManager()).deletePackage("com.example.alpha");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.alpha")));
        // The removal must drop only Alpha from the list.
        waitUntil(() -> !names(a).contains("Alpha") && names(a).contains("Beta"));
    }

    @Test
    public void anApkFromTheFilesIsDeletedAfterItsInstallOnlyWhenTheSettingSaysSo() throws Exception {
        // Runs with the setting on (1), then off (0), copying the APK under a new name each round
        // so the two rounds do not share a file.
        for (int on = 1; on >= 0; on--) {
            Prefs.putInt(FeatureFlags.AUTO_DELETE_APK, on);
            Path apk = Files.copy(Path.of("src/test/resources/apps/notes.apk"), tmp.getRoot().toPath().resolve("n" + on + ".apk"));
            FileOpener.installApk(apk.toString());
            assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
            installed(app.getPackageManager().getPackageArchiveInfo(apk.toString(), 0));
            shadowOf(Looper.getMainLooper()).idle();
            // Deleting the APK happens in PackageBusiness's background work, so the file check
            // waits for that work to finish.
            waitUntil(() -> !PackageBusiness.getInstance().hasWorkers());
            // The file must survive only when the setting is 0.
            assertEquals(on == 0, Files.exists(apk));
        }
    }

    @Test
    public void homeOffersTheHelperApp() throws Exception {
        VolumeActivity home = open(VolumeActivity.class).get();
        // The entry is added after the home screen's asynchronous lookup, hence the wait for its
        // tag.
        waitUntil(() -> home.entryContainer.findViewWithTag(RelateEntryCallback.TAG) != null);
        home.entryContainer.findViewWithTag(RelateEntryCallback.TAG).performClick();
        // The catalog's download URL for the helper package; the click must start a download task
        // for exactly that URL.
        String url = AppManager.getInstance().findAppItem("com.wukongtv.wkhelper").downloadUrl;
        waitUntil(() -> DownloadManager.getInstance().getTask(url) != null);
        // Once the download has started, the entry is removed from the home screen.
        assertNull(home.entryContainer.findViewWithTag(RelateEntryCallback.TAG));
    }
}
