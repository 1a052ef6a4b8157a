/*
 * Finds the external cache folder of each installed app and offers it for cleaning. The
 * constructor resolves the shared Android/data folder once. performClean walks the installed
 * packages from PackageManager and skips system apps that were never updated and do not live on
 * external storage, and also skips the excluded package. For each remaining app it scans the
 * package's cache folder under that shared folder and keeps one AppCacheItem per app whose scan
 * counted at least one entry, then sorts the items with CacheScannerComparator. Each AppCacheItem
 * takes its name and icon from its ApplicationInfo on first use.
 */
package com.obdevo.tv.business.clean.group;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.util.AppUtils;
import com.obdevo.tv.util.FileUtils;
import com.obdevo.tv.util.PathUtils;
import com.obdevo.tv.business.category.OperationItem;
import com.obdevo.tv.business.clean.CleanTypes.CleanCategory;
import com.obdevo.tv.business.clean.SizedTaskSet;
import com.obdevo.tv.business.clean.TaskSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <pre>
 * 概要：
 * -扫描缓存的类；
 * -在外部存储的Android/data/目录下按已安装应用的包名找到该应用的缓存目录；
 * 设计：
 * -时间过长，所以每次读取通知进度；
 * </pre>
 */
public class AppCacheTask extends TaskGroup {
    /**
     * Stays null when external storage is not mounted at construction; every cache path is then
     * null and no app is listed. It is set only in the constructor, so storage mounted later is
     * not seen by this instance.
     */
    String externalAppDir;
    /**不参与清理的包名*/
    static final String[] excludedPackages = {
        "com.obdevo.tv"
    };

    public AppCacheTask() {
        resolveExternalDir();
    }

    @Override
    public CleanCategory getType() {
        return CleanCategory.AppCache;
    }

    @Override
    protected boolean performClean() {
        items = new ArrayList<TaskSet>();

        PackageManager pm = GlobalApplication.context.getPackageManager();

        // Flags 0 asks for basic package info, which still carries applicationInfo.
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (packages != null && packages.size() > 0) {
            for (PackageInfo pack : packages) {
                if (isCancelled()) {
                    return false;
                }
                ApplicationInfo ai = pack.applicationInfo;
                // 排除未更新过且不在外部存储上的系统应用
                boolean filterOut = (ai.flags & ApplicationInfo.FLAG_SYSTEM) > 0
                        && (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                        && (ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0;
                // A preinstalled app that has been updated has FLAG_UPDATED_SYSTEM_APP set, so it
                // is kept and its cache is scanned.
                if (filterOut) {
                    continue;
                }

                // 自身不能在清理包里
                if (isExcluded(ai.packageName)) {
                    continue;
                }

                AppCacheItem item = new AppCacheItem();
                item.packageName = pack.packageName;
                item.appInfo = ai;

                String path = getAppCacheDir(ai.packageName);
                if (!TextUtils.isEmpty(path)) {
                    setLabel(path);
                    OperationItem entry = FileUtils.scanPath(path);
                    // A cache folder that is missing or empty yields no item; the scan must count
                    // at least one entry.
                    if (entry != null && entry.count > 0) {
                        item.cacheEntry = entry;
                        // size copies the scanned entry's totalSize for this app.
                        item.size = entry.totalSize;
                        item.addItem(entry);

                        items.add(item);
                        onItemChanged(item);
                    }
                }
            }

            if (items.size() > 0) {
                Collections.sort(items, new CacheScannerComparator(this));
            }
        }
        return true;
    }

    /**
     * 根据包名获得外部缓存目录
     * @param packageName
     * @return
     */
    private String getAppCacheDir(String packageName) {
        // Example: "/mnt/sdcard/Android/data" joined with "com.example.app" and "cache"; only the
        // cache folder is cleaned, never the rest of the app's data.
        String path = null;
        // Returns null when the shared folder could not be resolved, and performClean then skips
        // the app.
        if (!TextUtils.isEmpty(this.externalAppDir)) {
            path = PathUtils.join(PathUtils.join(externalAppDir, packageName), "cache");
        }
        return path;
    }

    /**
     *  扩展存储路径
     */
    private void resolveExternalDir() {
        // Only MEDIA_MOUNTED counts; storage mounted read-only reports a different state and is
        // skipped.
        boolean sdcardExist = Environment.getExternalStorageState().equals(Environment
                .MEDIA_MOUNTED);   //判断sdcard是否存在
        if (sdcardExist) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            if (sdcardDir != null && sdcardDir.exists()) {
                // The shared folder is the Android/data folder under the external storage root,
                // for example under "/mnt/sdcard".
                this.externalAppDir = PathUtils.join(sdcardDir.getPath(), "Android/data");
            }
        }
    }

    /**
     *      判断是否是不清理的那个包
     */
    private boolean isExcluded(String name) {
        boolean rv = false;
        int index = 0;
        // A linear, case-insensitive match against excludedPackages; a null name matches nothing,
        // because equalsIgnoreCase returns false for null.
        while (index < excludedPackages.length) {
            if (excludedPackages[index].equalsIgnoreCase(name)) {
                rv = true;
                break;
            }
            index += 1;
        }

        return rv;
    }

    /**
     * One app's cache folder, found by one scan.
     */
    public class AppCacheItem extends SizedTaskSet {
        public ApplicationInfo appInfo;
        public String packageName;
        private Drawable icon;

        public long size;
        public OperationItem cacheEntry;

        @Override
        public String getName() {
            // The label is looked up on the first call and cached; a null label is looked up again
            // on the next call.
            if (name == null) {
                name = AppUtils.getLabel(appInfo);
            }
            return name;
        }

        @Override
        public void setName(String name) {
            // Always throws, so the name can only come from appInfo.
            throw new UnsupportedOperationException("name是读取应用的Label的");
        }

        public Drawable getIcon() {
            // The icon is cached after the first load; a null result is fetched again on the next
            // call.
            if (icon == null) {
                icon = AppUtils.getIcon(appInfo);
            }
            return icon;
        }
    }
}
