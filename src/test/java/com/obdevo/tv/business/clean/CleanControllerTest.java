/*
 * Plants files of known sizes on a temporary external storage volume, installs one package, and
 * runs the cleaner's scan, normal clean and deep clean through CleanController, checking what each
 * step finds or deletes. plant runs before each test and waits for the APK media scan. run starts
 * a step, and waitUntil pumps the main looper until the controller reaches an expected state and
 * is not busy. item looks up a found set by category and name.
 */
package com.obdevo.tv.business.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.obdevo.tv.business.clean.CleanTypes.CleanCategory;
import com.obdevo.tv.business.clean.CleanTypes.CleanStep;
import com.obdevo.tv.business.clean.CleanTypes.WorkState;
import com.obdevo.tv.business.clean.group.CleanTask;
import com.obdevo.tv.business.scan.MediaScanner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The cleaner's jobs on a made-up storage volume: scan, normal clean, deep clean.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanControllerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Sizes in bytes: apk 300, adLog 200, rubbish 400, appCache 600, appData 700; remain points at
     * the com.gone.app folder, two levels above its file.
     */
    File volume, apk, adLog, remain, rubbish, bigFile, appCache, appData;
    CleanController controller = new CleanController();

    @Before
    public void plant() throws Exception {
        volume = tmp.newFolder("volume");
        ShadowEnvironment.setExternalStorageDirectory(volume.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        apk = write("Download/old.apk", 300);
        adLog = write(".adcache/ad.log", 200);
        remain = write("Android/data/com.gone.app/files/save.dat", 500).getParentFile().getParentFile();
        rubbish = write("DCIM/.thumbnails/t1.jpg", 400);
        // An installed app: its cache folder is rubbish, its other data is not.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.kept.app";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        // Only com.kept.app is installed, so com.gone.app's folder under Android/data counts as a
        // remain.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        appCache = write("Android/data/com.kept.app/cache/c.tmp", 600);
        appData = write("Android/data/com.kept.app/files/keep.dat", 700);
        bigFile = new File(volume, "Movies/film.mkv");
        bigFile.getParentFile().mkdirs();
        RandomAccessFile raf = new RandomAccessFile(bigFile, "rw");
        // 11 MiB, 11,534,336 bytes, set by length alone; with the 30-day-old timestamp this makes
        // it the big outdated file.
        raf.setLength(11 * 1024 * 1024);
        raf.close();
        // 30L keeps the product a long: 30 days is 2,592,000,000 ms, more than Integer.MAX_VALUE.
        bigFile.setLastModified(System.currentTimeMillis() - 30L * 24 * 3600 * 1000);

        // The APK group reads the media database, so the volume is scanned for packages first.
        MediaScanner.getInstance().scanVolumes(MediaScanner.ScanType.Apk);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !MediaScanner.getInstance().isScanning();
            }
        });
    }

    /**
     * Writes size zero bytes to path under the volume, creating its folders, and returns the file.
     */
    File write(String path, int size) throws Exception {
        File f = new File(volume, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        return f;
    }

    /**
     * Pumps the main looper before and after each 20 ms sleep and fails after 20 s, naming the
     * controller state; done is checked only after a round, so at least one round runs.
     */
    void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out in " + controller.getState(), System.currentTimeMillis() < end);
        } while (!done.call());
    }

    void run(CleanStep step, final WorkState... ends) throws Exception {
        assertTrue(controller.start(step));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The state alone is not enough; the controller must also report that it is no
                // longer busy.
                return Arrays.asList(ends).contains(controller.getState()) && !controller.isBusy();
            }
        });
    }

    TaskSet item(CleanCategory type, String name) {
        for (TaskSet set : controller.getItems(type)) {
            String n = ((SizedTaskSet) set).getName();
            // Falls back to the first item's name when the set has no name; returns null when
            // nothing matches.
            if (name.equals(n) || (n == null && name.equals(set.getFirstItem().name))) {
                return set;
            }
        }
        return null;
    }

    @Test
    public void scanFindsPlantedRubbish() throws Exception {
        // No clean can start before a scan has produced items.
        assertFalse(controller.canStart(CleanStep.NormalClean));
        assertTrue(controller.start(CleanStep.Scan));
        // No second start, and no clean, while the scan runs.
        assertFalse(controller.start(CleanStep.Scan));
        assertFalse(controller.start(CleanStep.NormalClean));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return controller.getState() == WorkState.Scanned;
            }
        });

        assertNotNull(item(CleanCategory.ApkFile, "old.apk"));
        assertEquals(adLog.getParent(), item(CleanCategory.AdLog, "Ad cache").getFirstItem().path);
        assertEquals(remain.getPath(), item(CleanCategory.AppRemain, "com.gone.app").getFirstItem().path);
        assertEquals(rubbish.getParent(), item(CleanCategory.AppRubbish, "Thumbnails").getFirstItem().path);
        // 600 is c.tmp alone: the 700 bytes of keep.dat in the same app's files folder are not
        // counted as cache.
        assertEquals(600, controller.getItems(CleanCategory.AppCache).get(0).totalSize);
        assertEquals(11 * 1024 * 1024, item(CleanCategory.BigOutdated, "film.mkv").totalSize);
        // After only a scan the deep clean is not allowed; deepCleanDeletesBigFile runs a normal
        // clean first.
        assertFalse(controller.canStart(CleanStep.DeeplyClean));
    }

    @Test
    public void normalCleanDeletesOnlySelected() throws Exception {
        run(CleanStep.Scan, WorkState.Scanned);
        item(CleanCategory.AdLog, "Ad cache").setEnabled(false);
        // A package that is not installed is not preselected.
        assertFalse(item(CleanCategory.ApkFile, "old.apk").isEnabled());

        run(CleanStep.NormalClean, WorkState.Cleaned);
        assertFalse(remain.exists());
        assertFalse(rubbish.exists());
        assertFalse(appCache.exists());
        // appData survives because only the cache folder of an installed app is cleaned.
        assertTrue(appData.exists());
        assertTrue(adLog.exists());
        assertTrue(apk.exists());
        assertTrue(bigFile.exists());
        List<CleanTask> groups = controller.getGroups();
        // The big outdated file is left for the deep clean, so its group is listed first and its
        // length is the whole remaining total.
        assertEquals(CleanCategory.BigOutdated, groups.get(0).getType());
        assertEquals(bigFile.length(), controller.getTotalSize());
    }

    @Test
    public void deepCleanDeletesBigFile() throws Exception {
        run(CleanStep.Scan, WorkState.Scanned);
        run(CleanStep.NormalClean, WorkState.Cleaned);
        run(CleanStep.DeeplyClean, WorkState.Finish);
        assertFalse(bigFile.exists());
        // The APK, never selected, survives even the deep clean.
        assertTrue(apk.exists());
    }
}
