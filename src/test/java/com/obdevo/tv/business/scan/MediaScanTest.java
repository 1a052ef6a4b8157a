/*
 * Builds a small volume in a temporary folder mounted as external storage, runs BackgroundService
 * commands on it and reads counts and lists back through CategoryLoader. One test follows the
 * volume through the scan started by action 8, the thumbnail request with action 9 that a listing
 * starts by itself, removal of a deleted file and a deleted folder with action 11, and indexing of
 * one new file with action 4. service() sends one command; each step then waits on the TaskManager
 * doing the work before anything is read. The loader helpers box the callback's result and wait on
 * CategoryLoader.
 */
package com.obdevo.tv.business.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.category.CategoryLoader;
import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.file.FileSorter.FileFilterType;
import com.obdevo.tv.db.CategoryDatabase;
import com.obdevo.tv.db.DatabasePaths;
import com.obdevo.tv.system.service.BackgroundService;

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
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A volume scanned through BackgroundService, then counted and listed through CategoryLoader. */
@RunWith(RobolectricTestRunner.class)
public class MediaScanTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Each test gets a fresh volume from setUp, since TemporaryFolder makes a new root per test.
     */
    private File vol;
    /**
     * big is a real 64x48 PNG padded to 200000 bytes, and the only picture expected in the Image
     * count.
     */
    private File big;

    @Before
    public void setUp() throws Exception {
        vol = tmp.getRoot();
        ShadowEnvironment.setExternalStorageDirectory(vol.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        big = new File(vol, "DCIM/big.png");
        big.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(big)) {
            // A real PNG is written so a thumbnail can be decoded from it, while the padding makes
            // the file large.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            raf.setLength(200000); // bytes after the PNG's end are ignored
        }
        // The dot-named picture, the .secret folder, the Android/data path and notes.txt are each
        // meant to stay out of the counts for their own reason.
        file("DCIM/.hidden.jpg", 200000);
        file("icons/small.png", 1000); // left out of the picture buckets by the small-image filter
        file("Movies/a.mp4", 200000);
        file("Movies/b.mkv", 300000);
        file("Music/song.mp3", 5000);
        file("Music/track.flac", 6000);
        file("Download/app.apk", 3000);
        file(".secret/hidden.mp3", 5000);
        file("Android/data/x/cache.jpg", 200000);
        file("notes.txt", 10);
    }

    @Test
    public void scanCountsAndListsThenForgetsDeletedPaths() throws Exception {
        // Action 8 with no path; the counts hold once MediaScanner's workers are done.
        service(8, null);
        waitFor(MediaScanner.getInstance());

        Map<MediaScanner.ScanType, Integer> counts = counts();
        // Image is 1 for big.png alone, Audio is 2 because .secret/hidden.mp3 sits in a dot
        // folder, and Apk is 1 for app.apk.
        assertEquals(Integer.valueOf(1), counts.get(MediaScanner.ScanType.Image));
        assertEquals(Integer.valueOf(1), counts.get(MediaScanner.ScanType.Video));
        assertEquals(Integer.valueOf(2), counts.get(MediaScanner.ScanType.Audio));
        assertEquals(Integer.valueOf(1), counts.get(MediaScanner.ScanType.Apk));
        assertEquals("[song.mp3, track.flac]", names(category(MediaScanner.ScanType.Audio)));
        // b.mkv at 300000 bytes comes before a.mp4 at 200000, so size order is largest first.
        assertEquals("[b.mkv, a.mp4]", names(loadBuckets(MediaScanner.ScanType.Video, FileFilterType.size, "Movies", false)));
        // listing a picture without a thumbnail asks for one (action 9), which the service then makes
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // drop the APK icon requests of the counts
        }
        // With thumbs true and no thumbnail yet for big.png, the listing itself starts the service
        // for that path.
        assertEquals("[big.png]", names(loadBuckets(MediaScanner.ScanType.Image, FileFilterType.name, "DCIM", true)));
        Intent thumbRequest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(9, thumbRequest.getIntExtra("action", 0));
        assertEquals(big.getPath(), thumbRequest.getStringExtra("scan_path"));
        // That request runs with start id 2 and is waited on through ScanManager, which makes the
        // thumbnail.
        Robolectric.buildService(BackgroundService.class, thumbRequest).create().startCommand(0, 2);
        waitFor(ScanManager.getInstance());
        // The thumbnail's path is built from the volume's CategoryDatabase thumbnail folder name,
        // so it is the file the listing looks for.
        String thumb = DatabasePaths.getThumbPath(big.getPath(), CategoryDatabase.open(vol.getPath()).getThumbDirName());
        assertTrue(new File(thumb).length() > 0);
        loadBuckets(MediaScanner.ScanType.Image, FileFilterType.name, "DCIM", true);
        // Listing again with the thumbnail in place starts no service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // a deleted file, then a deleted folder
        File song = new File(vol, "Music/song.mp3");
        // The file is deleted before action 11 is sent with its path; the Audio list must then
        // drop it.
        song.delete();
        service(11, song.getPath());
        waitFor(MediaScanner.getInstance());
        assertEquals("[track.flac]", names(category(MediaScanner.ScanType.Audio)));

        // A folder must be empty before File.delete removes it; action 11 then gets the folder
        // path, not each file's.
        File movies = new File(vol, "Movies");
        new File(movies, "a.mp4").delete();
        new File(movies, "b.mkv").delete();
        movies.delete();
        service(11, movies.getPath());
        waitFor(MediaScanner.getInstance());
        counts = counts();
        // Video drops to 0 while Audio stays 1 for track.flac, so removing one folder leaves the
        // others' entries alone.
        assertEquals(Integer.valueOf(0), counts.get(MediaScanner.ScanType.Video));
        assertEquals(Integer.valueOf(1), counts.get(MediaScanner.ScanType.Audio));

        // a new file is indexed after action 4
        file("Music/new.mp3", 4000);
        // Action 4 gets just the new file's path; the file then sorts before track.flac by name.
        service(4, new File(vol, "Music/new.mp3").getPath());
        waitFor(MediaScanner.getInstance());
        assertEquals("[new.mp3, track.flac]", names(category(MediaScanner.ScanType.Audio)));
    }

    /**
     * Makes a file of exactly size bytes through setLength, creating parent folders.
     */
    private void file(String name, int size) throws Exception {
        File f = new File(vol, name);
        f.getParentFile().mkdirs();
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        raf.setLength(size);
        raf.close();
    }

    /**
     * Each call builds a new service and sends one command with start id 1; scan_path may be null.
     */
    private void service(int action, String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroundService.class);
        intent.putExtra("action", action);
        intent.putExtra("scan_path", path);
        Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Asks for four categories at once; the callback's map holds one count per type.
     */
    private Map<MediaScanner.ScanType, Integer> counts() {
        final Object[] box = new Object[1];
        CategoryLoader.getInstance().loadCategoriesAsync(new MediaScanner.ScanType[] { MediaScanner.ScanType.Image,
                MediaScanner.ScanType.Video, MediaScanner.ScanType.Audio, MediaScanner.ScanType.Apk },
                r -> box[0] = r);
        waitFor(CategoryLoader.getInstance());
        return (Map<MediaScanner.ScanType, Integer>) box[0];
    }

    private List<FileInfo> category(MediaScanner.ScanType type) {
        final Object[] box = new Object[1];
        CategoryLoader.getInstance().loadCategoryAsync(type, FileFilterType.name, null, r -> box[0] = r);
        waitFor(CategoryLoader.getInstance());
        return (List<FileInfo>) box[0];
    }

    /**
     * Lists one bucket by folder name; thumbs decides whether a missing thumbnail is requested, as
     * the started-service checks above show.
     */
    private List<FileInfo> loadBuckets(MediaScanner.ScanType type, FileFilterType sort, String bucket, boolean thumbs) {
        final Object[] box = new Object[1];
        CategoryLoader.getInstance().loadBucketsAsync(type, sort, new String[] { bucket }, thumbs, r -> box[0] = r);
        waitFor(CategoryLoader.getInstance());
        return (List<FileInfo>) box[0];
    }

    private static String names(List<FileInfo> items) {
        List<String> names = new ArrayList<String>();
        for (FileInfo f : items) {
            names.add(f.name);
        }
        return names.toString();
    }

    /** Runs the main looper until the manager's queued work has finished. */
    private static void waitFor(TaskManager manager) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!manager.hasWorkers()) {
                return;
            }
            // Up to 1000 passes 10 ms apart; an interrupt is rethrown unchecked so the helpers
            // that call this need no throws clause.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("work did not finish");
    }
}
