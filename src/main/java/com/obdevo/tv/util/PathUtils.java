package com.obdevo.tv.util;

import android.app.ActivityManager;
import android.content.Context;

import com.google.gson.Gson;
import com.obdevo.tv.GlobalApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;

/** Path strings for local files and smb:// URLs (both use "/"). */
public final class PathUtils {
    private PathUtils() {
    }

    /** parent + "/" + child, with exactly one separator between them. */
    public static String join(String parent, String child) {
        if (parent == null || parent.length() == 0) {
            return child;
        }
        if (child == null || child.length() == 0) {
            return parent;
        }
        boolean endSep = parent.endsWith("/");
        boolean startSep = child.startsWith("/");
        if (endSep && startSep) {
            return parent + child.substring(1);
        }
        return endSep || startSep ? parent + child : parent + "/" + child;
    }

    /** As join(parent, child); a directory path ends with "/" (as smb:// folders must). */
    public static String join(String parent, String child, boolean isDir) {
        String path = join(parent, child);
        if (isDir && !path.endsWith("/")) {
            path += "/";
        }
        return path;
    }

    /** The last segment of a path; a trailing "/" is ignored. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        String p = path;
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.substring(p.lastIndexOf('/') + 1);
    }

    /** The extension of the last segment without the dot, or "" when it has none. */
    public static String getExtension(String path) {
        String name = getFileName(path);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? "" : name.substring(dot + 1);
    }

    /** Names starting with a dot are hidden. */
    public static boolean isHidden(String name) {
        return name != null && getFileName(name).startsWith(".");
    }

    /** A file of that name in the app's cache directory. */
    public static String getCachePath(Context context, String name) {
        return new File(context.getCacheDir(), name).getPath();
    }

    /** Total RAM in bytes. */
    public static long getTotalMemory() {
        ActivityManager am = (ActivityManager) GlobalApplication.context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    private static File cacheFile(String key) {
        return new File(GlobalApplication.context.getFilesDir(), "cache_" + key + ".json");
    }

    /** Stores an object as JSON under a key, for loadCache. */
    public static void saveCache(Object data, String key) {
        Writer w = null;
        try {
            w = new OutputStreamWriter(new FileOutputStream(cacheFile(key)), "UTF-8");
            new Gson().toJson(data, w);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            FileUtils.closeQuietly(w);
        }
    }

    /** The object saved under the key, or null when there is none. */
    public static Object loadCache(String key, Type type) {
        File f = cacheFile(key);
        if (!f.exists()) {
            return null;
        }
        Reader r = null;
        try {
            r = new InputStreamReader(new FileInputStream(f), "UTF-8");
            return new Gson().fromJson(r, type);
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        } finally {
            FileUtils.closeQuietly(r);
        }
    }
}
