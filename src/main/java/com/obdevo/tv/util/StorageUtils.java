/*
 * Builds the volume list from StorageManager, using the public API from API 24 and reflective
 * calls to hidden methods before that, with the primary external storage as a fallback. The other
 * lookups build on that list: getVolumePaths keeps the mounted roots, and find picks the volume
 * with the longest root containing a path, for getStoragePath, getVolumePath and isExternal. Each
 * lookup rescans, so results can differ between calls.
 */
package com.obdevo.tv.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import com.obdevo.tv.GlobalApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's storage volumes as the system lists them (StorageManager), read afresh on each
 * call so mounted and removed drives show at once. With no volume listed, the primary external
 * storage is used.
 */
public final class StorageUtils {

    /** One storage volume. */
    public static class StoragePath {
        public final File root;
        public final String description;
        final boolean removable;
        /**
         * One of the Environment.MEDIA_* strings; isMounted accepts both the mounted and the
         * read-only mounted state.
         */
        final String state;

        public StoragePath(File root, String description, boolean removable, String state) {
            this.root = root;
            this.description = description;
            this.removable = removable;
            this.state = state;
        }

        public boolean isRemovable() {
            return removable;
        }

        public boolean isMounted() {
            return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        }
    }

    private StorageUtils() {
    }

    /** Logs the volumes found at startup. */
    public static void init() {
        for (StoragePath p : getStoragePaths()) {
            Log.i("StorageUtils", p.root + " " + p.description + " " + p.state + (p.removable ? " removable" : ""));
        }
    }

    public static List<StoragePath> getStoragePaths() {
        List<StoragePath> list = new ArrayList<StoragePath>();
        Context ctx = GlobalApplication.context;
        // A null context leaves sm null, so only the external-storage fallback runs.
        StorageManager sm = ctx == null ? null : (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
        if (sm != null && Build.VERSION.SDK_INT >= 24) {
            for (StorageVolume v : sm.getStorageVolumes()) {
                // getDirectory exists from API 30; before that the hidden getPathFile is reached
                // by reflection. A null directory (an unmounted volume or a failed call) skips the
                // volume.
                File dir = Build.VERSION.SDK_INT >= 30 ? v.getDirectory() : (File) invoke(v, "getPathFile");
                if (dir != null) {
                    list.add(new StoragePath(dir, v.getDescription(ctx), v.isRemovable(), v.getState()));
                }
            }
        } else if (sm != null) {
            // Before API 24 the hidden getVolumeList, getPath, isRemovable and getVolumeState are
            // called by reflection. A failed call yields null, which drops the whole list or one
            // volume, counts as not removable, or gives a null state that isMounted rejects.
            Object[] volumes = (Object[]) invoke(sm, "getVolumeList");
            if (volumes != null) {
                for (Object v : volumes) {
                    String path = (String) invoke(v, "getPath");
                    if (path != null) {
                        File dir = new File(path);
                        list.add(new StoragePath(dir, dir.getName(), Boolean.TRUE.equals(invoke(v, "isRemovable")),
                                (String) invoke(sm, "getVolumeState", path)));
                    }
                }
            }
        }
        if (list.isEmpty()) {
            File dir = Environment.getExternalStorageDirectory();
            if (dir != null) {
                list.add(new StoragePath(dir, dir.getName(), false, Environment.getExternalStorageState()));
            }
        }
        return list;
    }

    /**
     * Calls a public method by name with no argument or one String argument, logging any failure
     * and returning null.
     */
    private static Object invoke(Object target, String method, String... args) {
        try {
            if (args.length == 0) {
                return target.getClass().getMethod(method).invoke(target);
            }
            return target.getClass().getMethod(method, String.class).invoke(target, args[0]);
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /** The roots of the mounted volumes. */
    public static String[] getVolumePaths() {
        List<String> paths = new ArrayList<String>();
        for (StoragePath p : getStoragePaths()) {
            if (p.isMounted()) {
                paths.add(p.root.getPath());
            }
        }
        return paths.toArray(new String[0]);
    }

    /** The volume holding the path (the volume for a root path), or one for the path itself. */
    public static StoragePath getStoragePath(String path) {
        StoragePath found = find(path);
        // An unknown path gets a non-removable volume of its own, counted as mounted only when it
        // is an existing directory.
        return found != null ? found : new StoragePath(new File(path), new File(path).getName(), false,
                new File(path).isDirectory() ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
    }

    /** The root of the volume holding the path, or null (smb:// and unknown paths). */
    public static String getVolumePath(String path) {
        StoragePath p = find(path);
        return p == null ? null : p.root.getPath();
    }

    /**
     * Longest-prefix match on whole path segments: with roots /storage and /storage/emulated/0,
     * the path /storage/emulated/0/Movies picks the second, while /storage/emulated/01 does not
     * fall under /storage/emulated/0, because the prefix must end with a slash.
     */
    private static StoragePath find(String path) {
        if (path == null) {
            return null;
        }
        StoragePath best = null;
        for (StoragePath p : getStoragePaths()) {
            String root = p.root.getPath();
            if ((path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + "/"))
                    && (best == null || root.length() > best.root.getPath().length())) {
                best = p;
            }
        }
        return best;
    }

    /** True for a removable volume (USB drive, SD card). */
    public static boolean isExternal(String volumePath) {
        StoragePath p = find(volumePath);
        return p != null && p.isRemovable();
    }

    /** The app-private folder that holds a removable volume's thumbnails. */
    public static String getCachePath(String volumePath) {
        // The folder name is a hash of the volume path, so each volume gets its own folder under
        // the cache directory; it is not created here.
        return new File(GlobalApplication.context.getCacheDir(), "volumes/" + HashUtils.hash(volumePath)).getPath();
    }
}
