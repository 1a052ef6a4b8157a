/*
 * Stream and file helpers for the install code: copyStream is the copy loop that readFileToString
 * and ZipExtractor build on, and it closes both streams it is given, so callers hand over fresh
 * streams. Checked I/O failures are rethrown unchecked through sneakyThrow, while the storage
 * queries log failures and report false or 0.
 */
package app.install;

import android.os.Environment;
import android.os.StatFs;

import app.task.ProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static void copyStream(InputStream is, OutputStream os) {
        copyStream(is, os, null);
    }

    // Copies until the end of the input or until the listener cancels; closes both streams
    public static void copyStream(InputStream is, OutputStream os, ProgressListener pl) {
        try {
            byte[] buffer = new byte[4096];
            // Cancellation is checked before each 4096-byte read, so a cancelled copy returns
            // normally with partial output; onProgress receives each chunk's size, e.g. 4096,
            // 4096, 1808 for a 10000-byte input read in full chunks.
            while (pl == null || !pl.isCancelled()) {
                int n = is.read(buffer);
                if (n == -1) {
                    return;
                }
                os.write(buffer, 0, n);
                if (pl != null) {
                    pl.onProgress(n);
                }
            }
        } catch (Exception e) {
            throw sneakyThrow(e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String readFileToString(String filepath) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Closing a ByteArrayOutputStream has no effect, so buffer is still readable after
            // copyStream closes it.
            copyStream(new FileInputStream(filepath), buffer);
            return new String(buffer.toByteArray(), "UTF-8");
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    public static FileOutputStream openOutputStream(File file) throws FileNotFoundException {
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        return new FileOutputStream(file);
    }

    public static void deleteFilesExcept(File folder, String... exts) {
        // Children go first; File.delete fails on a non-empty directory, so a folder still holding
        // a kept file survives.
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteFilesExcept(child, exts);
                }
            }
        } else {
            String name = folder.getName();
            if (exts != null) {
                for (String ext : exts) {
                    // A matching suffix keeps the file, e.g. with ".apk" game.apk stays and
                    // data.bin is deleted.
                    if (name.endsWith(ext)) {
                        return;
                    }
                }
            }
        }
        folder.delete();
    }

    public static void deleteRecursively(File folder) {
        deleteFilesExcept(folder, new String[0]);
    }

    public static boolean isExternalStorageMounted() {
        boolean flag = false;
        try {
            // "mounted" is the value of Environment.MEDIA_MOUNTED; an exception is logged and
            // reported as not mounted.
            flag = Environment.getExternalStorageState().equals("mounted");
        } catch (Exception e) {
            com.obdevo.tv.util.LogUtils.logException(e);
        }
        return flag;
    }
    public  static long getAvailableExternalSize() {
        long available = 0;
        if (isExternalStorageMounted()) {
            File file = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(file.getPath());
            // Casting before multiplying avoids int overflow: 4096-byte blocks times 1,000,000
            // free blocks is 4,096,000,000, above Integer.MAX_VALUE.
            available = (long) statfs.getBlockSize() * statfs.getAvailableBlocks();
        }
        return available;

    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast throws the original object unchanged; the RuntimeException return type
        // only lets callers write throw sneakyThrow(e) so the compiler sees the path end.
        throw (T) thrown;
    }
}
