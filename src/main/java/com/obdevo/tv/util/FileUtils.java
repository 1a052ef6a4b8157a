package com.obdevo.tv.util;

import com.obdevo.tv.business.category.OperationItem;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/** Local file helpers (not app.install.FileUtils). */
public final class FileUtils {
    private FileUtils() {
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Describes a file or a whole folder: count is the number of direct entries (0 for a file or
     * an empty folder), totalSize the bytes below it, children one item per direct entry.
     * Returns null when the path does not exist.
     */
    public static OperationItem scanPath(String path) {
        if (path == null) {
            return null;
        }
        File f = new File(path);
        return f.exists() ? scan(f) : null;
    }

    private static OperationItem scan(File f) {
        OperationItem item = new OperationItem();
        item.path = f.getPath();
        item.name = f.getName();
        item.directory = f.isDirectory();
        item.lastModified = f.lastModified();
        if (item.directory) {
            item.children = new ArrayList<OperationItem>();
            File[] files = f.listFiles();
            if (files != null) {
                for (File child : files) {
                    OperationItem c = scan(child);
                    item.children.add(c);
                    item.totalSize += c.totalSize;
                }
                item.count = files.length;
            }
        } else {
            item.totalSize = f.length();
        }
        item.size = item.totalSize;
        return item;
    }

    /** Deletes a file or a folder with all it holds; a missing path is no error. */
    public static void delete(String path) throws IOException {
        File f = new File(path);
        if (f.isDirectory()) {
            clearDirectory(f);
        }
        if (f.exists() && !f.delete()) {
            throw new IOException("cannot delete " + path);
        }
    }

    /** As delete, but failures are only logged; true when nothing is left. */
    public static boolean deleteFile(String path) {
        try {
            delete(path);
            return true;
        } catch (IOException e) {
            LogUtils.logException(e);
            return false;
        }
    }

    /** Deletes what a folder holds and keeps the folder. */
    public static void clearDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteFile(f.getPath());
            }
        }
    }

    /**
     * A name not yet taken in parent: the name itself, else "name(1)", "name(2)" ... (before the
     * extension of a file, "a(1).txt").
     */
    public static String getUniqueName(String parent, String name, boolean isDir) {
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        while (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        if (!new File(parent, name).exists()) {
            return name;
        }
        String base = name;
        String ext = "";
        int dot = name.lastIndexOf('.');
        if (!isDir && dot > 0) {
            base = name.substring(0, dot);
            ext = name.substring(dot);
        }
        for (int i = 1; ; i++) {
            String candidate = base + "(" + i + ")" + ext;
            if (!new File(parent, candidate).exists()) {
                return candidate;
            }
        }
    }

    /** Creates the folder and its missing parents; true when it exists afterwards. */
    public static boolean createDirectory(String path) {
        File dir = new File(path);
        return dir.mkdirs() || dir.isDirectory();
    }

    /**
     * Before a folder copy creates target: makes the folders above a local target. smb:// targets
     * are created by the share itself (SmbFile.mkdirs).
     */
    public static void prepareDirectory(String source, String target) {
        if (target == null || target.startsWith("smb://")) {
            return;
        }
        File parent = new File(target).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }
}
