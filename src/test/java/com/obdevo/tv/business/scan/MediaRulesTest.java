/*
 * Plain JUnit checks, with no Android runtime, of the rules scanning and listing depend on.
 * MediaTypes classifies a path by its extension, PathTypes and ScanCache decide which paths and
 * items count as media, DatabasePaths names thumbnails and buckets, and FileSorter's comparators
 * order items with folders first. item() builds FileInfo values directly, so each rule is tested
 * on its own.
 */
package com.obdevo.tv.business.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.category.PathTypes;
import com.obdevo.tv.business.category.ScanCache;
import com.obdevo.tv.business.file.FileSorter;
import com.obdevo.tv.business.file.FileSorter.FileFilterType;
import com.obdevo.tv.db.DatabasePaths;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the scan and the category lists rest on. */
public class MediaRulesTest {

    @Test
    public void typeComesFromTheExtension() {
        // Extensions match regardless of case, as a.MP4 shows.
        assertTrue(MediaTypes.isVideo(MediaTypes.getMediaTypeByPath("/v/a.MP4").typeId));
        assertTrue(MediaTypes.isVideo(MediaTypes.getMediaTypeByPath("/v/a.mpeg").typeId));
        assertTrue(MediaTypes.isAudio(MediaTypes.getMediaTypeByPath("/v/a.flac").typeId));
        assertTrue(MediaTypes.isImage(MediaTypes.getMediaTypeByPath("/v/a.webp").typeId));
        // An APK has a type but is not an image; isApkFile takes the path itself.
        assertFalse(MediaTypes.isImage(MediaTypes.getMediaTypeByPath("/v/a.apk").typeId));
        assertTrue(MediaTypes.isApkFile("/v/a.apk"));
        assertTrue(MediaTypes.isGpk(MediaTypes.getMediaTypeByPath("/v/a.gpk").typeId));
        assertNull(MediaTypes.getMediaTypeByPath("/v/readme"));
        // Only the last segment counts: a folder named dir.jpg does not make the file inside it an
        // image, and a name with no extension gives null.
        assertNull(MediaTypes.getMediaTypeByPath("/v/dir.jpg/readme"));
    }

    @Test
    public void hiddenSystemAndThumbnailPathsAreNotScanned() {
        assertTrue(PathTypes.isMediaPath("/mnt/usb/DCIM/a.jpg"));
        // A path is left out when any segment starts with a dot, or when it lies under
        // Android/data or LOST.DIR.
        assertFalse(PathTypes.isMediaPath("/mnt/usb/.trash/a.jpg"));
        assertFalse(PathTypes.isMediaPath("/mnt/usb/DCIM/.a.jpg"));
        assertFalse(PathTypes.isMediaPath("/sdcard/Android/data/com.x/a.jpg"));
        assertFalse(PathTypes.isMediaPath("/sdcard/LOST.DIR/a.jpg"));
        assertEquals(PathTypes.PathType.SMB, PathTypes.getPathType("smb://localhost/share/a.jpg"));
        assertEquals(PathTypes.PathType.SD, PathTypes.getPathType("/sdcard/a.jpg"));

        ScanCache filter = new ScanCache();
        // ScanCache rejects a dot name, and also an item flagged hidden even when its name is
        // normal.
        assertTrue(filter.accept(item("a.jpg", false, 0, 0)));
        assertFalse(filter.accept(item(".a.jpg", false, 0, 0)));
        FileInfo hidden = item("a.jpg", false, 0, 0);
        hidden.hidden = true;
        assertFalse(filter.accept(hidden));
    }

    @Test
    public void thumbnailsKeepOneNamePerFileAndPngStaysPng() {
        // A file's thumbnail and cache paths are the same string, and the thumbnail keeps the
        // source's image type in lower case: a.PNG gives a .png path that MediaTypes reads as PNG.
        String png = DatabasePaths.getThumbPath("/v/DCIM/a.PNG", "/t");
        assertEquals(png, DatabasePaths.getCachePath("/v/DCIM/a.PNG", "/t"));
        assertTrue(png.endsWith(".png"));
        assertEquals(MediaTypes.PNG, MediaTypes.getMediaTypeByPath(png).typeId);
        assertTrue(DatabasePaths.getThumbPath("/v/DCIM/a.jpg", "/t").endsWith(".jpg"));
        // Two files in one folder get different thumbnail names.
        assertFalse(DatabasePaths.getThumbPath("/v/DCIM/a.jpg", "/t").equals(DatabasePaths.getThumbPath("/v/DCIM/b.jpg", "/t")));
        // A file's bucket is its parent folder's name.
        assertEquals("DCIM", DatabasePaths.getBucketName(new java.io.File("/v/DCIM/a.jpg")));
    }

    @Test
    public void sortOrdersPutFoldersFirst() {
        // Values chosen so each order differs: sizes b 10, A 30, zdir 0, c 20; dates b 300, A 100,
        // zdir 50, c 200.
        List<FileInfo> items = new ArrayList<FileInfo>(Arrays.asList(item("b.mp3", false, 10, 300),
                item("A.mp3", false, 30, 100), item("zdir", true, 0, 50), item("c.avi", false, 20, 200)));
        // zdir comes first in every order, although its size and date are the smallest; by name
        // A.mp3 sorts before b.mp3, so case is ignored.
        assertEquals("[zdir, A.mp3, b.mp3, c.avi]", sorted(items, FileFilterType.name));
        // By date, newest first: 300, 200, 100.
        assertEquals("[zdir, b.mp3, c.avi, A.mp3]", sorted(items, FileFilterType.date));
        // By size, largest first: 30, 20, 10.
        assertEquals("[zdir, A.mp3, c.avi, b.mp3]", sorted(items, FileFilterType.size));
        // By type, avi comes before mp3, then A.mp3 and b.mp3.
        assertEquals("[zdir, c.avi, A.mp3, b.mp3]", sorted(items, FileFilterType.type));
    }

    /**
     * Sorts the shared list in place, so each call starts from the previous call's order.
     */
    private static String sorted(List<FileInfo> items, FileFilterType type) {
        Collections.sort(items, FileSorter.getInstance().getComparator(type));
        List<String> names = new ArrayList<String>();
        for (FileInfo f : items) {
            names.add(f.name);
        }
        return names.toString();
    }

    /**
     * Paths are /v/ plus the name; only name, path, directory flag, size and date are set.
     */
    private static FileInfo item(String name, boolean dir, long size, long lastModified) {
        FileInfo f = new FileInfo();
        f.name = name;
        f.path = "/v/" + name;
        f.directory = dir;
        f.size = size;
        f.lastModified = lastModified;
        return f;
    }
}
