/*
 * Checks GPK handling end to end on a temporary folder mounted as external storage. gpk() builds
 * zip archives holding an optional Base64-encoded JSON manifest, an APK entry and a data file. A
 * BackgroundService command with action 8 lets MediaScanner index them, and CategoryLoader is
 * expected to list only the archive with a readable manifest, under the manifest's app name.
 * Opening that item through FileOpener is expected to make GpkLoader extract the APK, copy the
 * data to the manifest's copyPath and start an install intent. A second test calls
 * GpkLoader.openGpk directly on archives with and without a version, a package name or a manifest.
 */
package com.obdevo.tv.business.gpk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.category.CategoryLoader;
import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.category.FileOpener;
import com.obdevo.tv.business.file.FileSorter;
import com.obdevo.tv.business.scan.MediaScanner;
import com.obdevo.tv.system.service.BackgroundService;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.model.ApkInfo;

/** GPK packages: scanned with their manifest's app, opened to install with their data. */
@RunWith(RobolectricTestRunner.class)
public class GpkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Root of the temporary folder, set up as external storage before each test; archives are
     * written under it and the data copy is checked under it.
     */
    File vol;

    @Before
    public void mountVolume() {
        vol = tmp.getRoot();
        // Both the directory and the mounted state are set, so the scanner and loaders see the
        // temporary folder as a mounted volume.
        ShadowEnvironment.setExternalStorageDirectory(vol.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void gpkIsScannedThenOpenedToInstallWithItsData() throws Exception {
        // racer.gpk gets a full manifest whose data goes to Android/obb/com.example.racer;
        // broken.gpk has no manifest entry, and the list below is expected to leave it out.
        File gpk = gpk("games/racer.gpk", manifest("1.0"), "Android/obb/com.example.racer");
        gpk("games/broken.gpk", null, null);
        Intent scan = new Intent().putExtra("action", 8);
        // Only create and one startCommand with start id 1 are driven; the work then runs on
        // MediaScanner's workers, which waitFor drains.
        Robolectric.buildService(BackgroundService.class, scan).create().startCommand(0, 1);
        waitFor(MediaScanner.getInstance());

        // The callback stores its result in a one-element array because a lambda can only capture
        // effectively final locals.
        final Object[] box = new Object[1];
        CategoryLoader.getInstance().loadCategoryAsync(MediaScanner.ScanType.Gpk, FileSorter.FileFilterType.name, null, r -> box[0] = r);
        waitFor(CategoryLoader.getInstance());
        List<FileInfo> items = (List<FileInfo>) box[0];
        // One item, not two, and its display name comes from the manifest's appName rather than
        // the file name racer.
        assertEquals(1, items.size());
        assertEquals("Racer", items.get(0).displayName);

        // Activities started during the scan are drained so the next started activity read below
        // is the install intent.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what the scan started
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileOpener.openFile(activity, items.get(0), null);
        waitFor(GpkLoader.getInstance());

        // The APK is expected in GpkLoader's cache, named by the manifest's packageName plus .apk.
        File apk = new File(GpkLoader.getCachePath(), "com.example.racer.apk");
        assertEquals("apk bytes", new String(Files.readAllBytes(apk.toPath())));
        // The levels/1.dat entry is expected under the volume at copyPath, keeping its path inside
        // the archive.
        assertEquals("level data", new String(Files.readAllBytes(new File(vol, "Android/obb/com.example.racer/levels/1.dat").toPath())));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        // The listed item still points at the archive on the volume, not at the extracted APK.
        assertEquals(gpk.getPath(), items.get(0).path);
    }

    @Test
    public void manifestRules() throws Exception {
        // With no gpkVersion in the manifest the version reads as old, while versionCode 7 comes
        // from apkBaseInfo.
        ApkInfo info = GpkLoader.openGpk(gpk("old.gpk", manifest(null), "data"));
        assertEquals("old", info.getGpkVersion());
        assertEquals(7, info.getVersionCode());
        assertEquals("new", GpkLoader.openGpk(gpk("new.gpk", manifest("2"), "data")).getGpkVersion());
        JSONObject missing = manifest("2");
        missing.getJSONObject("apkBaseInfo").remove("packageName");
        // Removing only packageName from apkBaseInfo makes openGpk return null, as does an archive
        // with no manifest entry.
        assertNull(GpkLoader.openGpk(gpk("missing.gpk", missing, "data")));
        assertNull(GpkLoader.openGpk(gpk("none.gpk", null, null)));
    }

    /**
     * Writes a zip at name under vol, creating parent folders; with a null manifest only the APK
     * and data entries are written. copyPath is put into the passed JSONObject's dataBaseInfo, so
     * the caller's object is changed.
     */
    private File gpk(String name, JSONObject manifest, String copyPath) throws Exception {
        File file = new File(vol, name);
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            if (manifest != null) {
                manifest.getJSONObject("dataBaseInfo").put("copyPath", copyPath);
                zip.putNextEntry(new ZipEntry("mainifest.dat"));
                // The manifest is stored as Base64 of its GBK-encoded JSON text under the entry
                // name mainifest.dat.
                zip.write(Base64.encode(manifest.toString().getBytes("GBK"), Base64.DEFAULT));
            }
            zip.putNextEntry(new ZipEntry("application.apk"));
            zip.write("apk bytes".getBytes());
            zip.putNextEntry(new ZipEntry("levels/1.dat"));
            zip.write("level data".getBytes());
        }
        return file;
    }

    /**
     * dataBaseInfo starts empty for gpk() to fill; gpkVersion is added only when not null, which
     * gives the old-version case above.
     */
    private static JSONObject manifest(String gpkVersion) throws JSONException {
        JSONObject json = new JSONObject()
                .put("gpkBaseInfo", new JSONObject().put("cpuType", "arm").put("sdkVersion", 17).put("screenDensity", "hdpi"))
                .put("dataValidation", new JSONObject().put("apkCRC32", 1234))
                .put("dataBaseInfo", new JSONObject())
                .put("apkBaseInfo", new JSONObject().put("appName", "Racer").put("appSize", 100)
                        .put("packageName", "com.example.racer").put("versionName", "1.0").put("versionCode", 7));
        return gpkVersion == null ? json : json.put("gpkVersion", gpkVersion);
    }

    /**
     * Up to 1000 passes that idle the main looper, so posted results are delivered, then check for
     * workers and sleep 10 ms: roughly ten seconds before the test fails.
     */
    private static void waitFor(TaskManager manager) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!manager.hasWorkers()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("work did not finish");
    }
}
