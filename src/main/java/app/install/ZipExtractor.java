/*
 * Unpacks install archives with the Commons Compress ZipFile: extractEntry writes one named entry
 * to a path, extractAll unpacks the payload into a folder while skipping the bundled package files
 * and any entry that would land outside it, and getUncompressedSize totals entry sizes. Each
 * method opens its own ZipFile, leaves byte copying and mid-file cancellation to
 * FileUtils.copyStream, and closes the ZipFile in finally. Failures are printed and rethrown
 * unchecked.
 */
package app.install;

import app.task.ProgressListener;

import com.obdevo.tv.util.LogUtils;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

public class ZipExtractor {
    public static void extractEntry(File zipFile, String entryName, String targetPath, ProgressListener pl) throws FileNotFoundException {
        ZipFile zipInputStream = null;
        try {
            zipInputStream = new ZipFile(zipFile);
            ZipArchiveEntry ze = zipInputStream.getEntry(entryName);
            // copyStream closes the entry stream and the output file before the finally block
            // closes the ZipFile, and openOutputStream creates any missing parent folders of
            // targetPath.
            FileUtils.copyStream(new BufferedInputStream(zipInputStream.getInputStream(ze)), new BufferedOutputStream(FileUtils.openOutputStream(new File(targetPath))), pl);
        } catch (Exception e) {
            e.printStackTrace();
            throw sneakyThrow(e);
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Extracts every entry except the package's own metadata files
    public static void extractAll(File zipFile, String destFolder, ProgressListener pl) {
        ZipFile zipInputStream = null;
        try {
            zipInputStream = new ZipFile(zipFile, "UTF-8");
            Enumeration<ZipArchiveEntry> entries = zipInputStream.getEntries();
            // Cancellation is checked before each entry and again inside copyStream, so a cancel
            // stops within the current file and leaves files already written in place.
            while (entries.hasMoreElements() && !pl.isCancelled()) {
                ZipArchiveEntry zipEntry = entries.nextElement();
                if (zipEntry == null) {
                    break;
                }
                // Backslashes become slashes so names written with Windows separators create
                // subfolders rather than single file names containing backslashes.
                String entryName = zipEntry.getName().replace("\\", "/");
                File destFile = new File(destFolder + "/" + entryName);
                // Skip entries that would resolve outside the destination folder
                if (!destFile.getCanonicalPath().startsWith(new File(destFolder).getCanonicalPath() + File.separator)) {
                    continue;
                }
                // Names are compared whole, so only top-level application.apk, icon.png,
                // mainifest.dat and md5.dat are skipped while sub/icon.png is extracted; any name
                // containing DS_Store is skipped at any depth.
                if (!(entryName.equals("application.apk") || entryName.contains("DS_Store") || entryName.equals("icon.png") || entryName.equals("mainifest.dat") || entryName.equals("md5.dat"))) {
                    if (zipEntry.isDirectory()) {
                        if (!destFile.exists()) {
                            destFile.mkdirs();
                        }
                    } else {
                        File parent = destFile.getParentFile();
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                        try {
                            // Opening with append false truncates an existing file, so extracting
                            // again overwrites earlier content.
                            FileUtils.copyStream(new BufferedInputStream(zipInputStream.getInputStream(zipEntry)), new BufferedOutputStream(new FileOutputStream(destFile, false)), pl);
                        } catch (Exception e2) {
                            throw e2;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw sneakyThrow(e);
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    LogUtils.logException(e);
                }
            }
        }
    }

    // Sums the sizes of the files that extractAll would write
    public static long getUncompressedSize(File zipFile, ProgressListener pl) {
        long size = 0;
        ZipFile zipInputStream = null;
        try {
            zipInputStream = new ZipFile(zipFile);
            Enumeration<ZipArchiveEntry> entries = zipInputStream.getEntries();
            // A null listener ends the loop at once and yields 0, and cancelling returns the sum
            // of the entries seen so far.
            while (pl != null && !pl.isCancelled() && entries.hasMoreElements()) {
                ZipArchiveEntry zipEntry = entries.nextElement();
                if (zipEntry == null) {
                    break;
                }
                String entryName = zipEntry.getName().replace("\\", "/");
                // Directory entries and the four top-level package files are left out of the
                // total.
                if (!(entryName.equals("application.apk") || entryName.equals("icon.png") || entryName.equals("mainifest.dat") || entryName.equals("md5.dat") || zipEntry.isDirectory())) {
                    size += zipEntry.getSize();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw sneakyThrow(e);
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }
        return size;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
