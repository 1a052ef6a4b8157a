/*
 * Keeps an in-memory list of installed apps and a list of APK files waiting to be installed. The
 * app list is loaded once from the system and kept current by package install and uninstall
 * events. Public calls wrap their work in Task objects on TaskManager and return results through
 * callbacks. An install event runs updatePackage, which replaces the app's entry and then calls
 * installPendingApk to clear the GPK cache and possibly delete the recorded APK. An uninstall
 * event removes the entry and fires the one-shot listener set by setUninstallListener. Access to
 * the app list is synchronized on the instance; the pending list synchronizes on itself.
 */
package com.obdevo.tv.business.app;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.obdevo.tv.AppConfig;
import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.R;
import com.obdevo.tv.util.AppUtils;
import com.obdevo.tv.util.FileUtils;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.util.PathUtils;
import com.obdevo.tv.util.PerfUtils;
import com.obdevo.tv.util.ToastUtil;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.event.EventPoster;
import com.obdevo.tv.business.event.PackageChangeEvent;
import com.obdevo.tv.business.gpk.GpkLoader;
import com.obdevo.tv.business.settings.FeatureFlags;
import com.obdevo.tv.system.receiver.PackageReceiver;
import com.obdevo.tv.system.service.BackgroundService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PackageBusiness extends TaskManager {
    /**
     * Created eagerly when the class loads, and the constructor registers it on the event bus at
     * that moment.
     */
    private static PackageBusiness instance = new PackageBusiness();

    /**
     * Set before loading starts, inside the synchronized ensureLoaded, so loading runs at most
     * once. isInstalled reads it to choose where to look.
     */
    private boolean initialized = false;
    private List<InstalledApp> packages = Collections.synchronizedList(new ArrayList<InstalledApp>());

    // 用于记录正在安装的APK
    private List<PackageEntry> pendingApks = new Vector<PackageEntry>();

    /**
     * 单例
     */
    private PackageBusiness() {
        // Registers on the event bus at construction, so a package change posted before first use
        // still reaches onEvent.
        EventPoster.register(this);
    }

    public static PackageBusiness getInstance() {
        return instance;
    }

    /**
     * 初始化包列表,可以手动调用,也可以自动调用,但是只会调用一次。
     */
    final synchronized void ensureLoaded() {
        // The flag is set before the system query runs. If getInstalledPackages throws, the list
        // stays empty and the load is not tried again.
        if (!initialized) {
            initialized = true;
            List<PackageInfo> installedPackages = AppUtils.getInstalledPackages();
            loadPackages(installedPackages);
        }
    }

    /**
     * Starts the one-time load on a background task without waiting for it and without a callback.
     */
    public void init() {
        execute(new InitPackagesTask(this), null);
        // From Android 8 on, the manifest's receiver gets no package broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a package: URI, so the filter needs this data scheme to
            // match them.
            filter.addDataScheme("package");
            GlobalApplication.context.registerReceiver(new PackageReceiver(), filter);
        }
    }

    /**
     * 用系统应用初始化内存应用列表。
     */
    private void loadPackages(List<PackageInfo> sysPackages) {
        // Replaces the list contents with one InstalledApp per PackageInfo and logs how long that
        // took.
        long start = PerfUtils.startTimer();
        packages.clear();
        for (PackageInfo packageInfo : sysPackages) {
            InstalledApp installedApp = AppUtils.toInstalledApp(packageInfo);
            packages.add(installedApp);
        }
        PerfUtils.logElapsed("PackageBusiness initData", start);
    }

    /**
     * 通过包名获取应用
     *
     * @param packageName 指定的包名
     * @return 如果包不存在则返回null, 否则返回InstalledApp对象
     */
    public synchronized InstalledApp getPackage(String packageName) {
        // Loads the list first if needed. The scan returns the first entry whose package name
        // matches exactly.
        ensureLoaded();
        for (InstalledApp installedApp : packages) {
            if (installedApp.packageName.equals(packageName)) {
                return installedApp;
            }
        }
        return null;
    }

    /**
     * 判断指定包是否已安装
     */
    public boolean isInstalled(String packageName) {
        // Before the list is loaded, it asks the package manager for this one package rather than
        // forcing a full load on the caller's thread.
        if (initialized) {
            return getPackage(packageName) != null;
        } else {
            return AppUtils.getPackageInfo(packageName) != null;
        }
    }

    /**
     * 获取用户应用列表
     */
    public void getPackageList(TaskManager.Callback<List<InstalledApp>> callback) {
        Task task = new ListPackagesTask(this);
        // The callback receives the sorted list produced by getUserPackages.
        enqueue(task, callback, 1, true);
    }

    /**
     * 记录APK到待安装列表,并在后台处理。
     */
    public void addPackage(String apkPath, TaskManager.Callback<Integer> callback) {
        Task task = new AddPackageTask(this, apkPath);
        // The callback receives the value returned by silentInstall. The APK is recorded first so
        // the file can be found again when the install event arrives.
        enqueue(task, callback, 3, true);
    }

    public void installApk(String apkPath) {
        // The APK is recorded before the system installer starts, so the later install event can
        // look up its file.
        recordPendingApk(apkPath);
        AppUtils.installPackage(GlobalApplication.context, apkPath);
    }

    /**
     * 将一个APK记录到待安装列表中。
     */
    final void recordPendingApk(String apkPath) {
        // Reads the package name from the archive. An archive that cannot be parsed is not
        // recorded, so its file is never removed automatically.
        PackageInfo packageInfo = AppUtils.getArchivePackageInfo(apkPath);
        if (packageInfo == null) {
            return;
        }

        PackageEntry packageEntry = new PackageEntry();
        packageEntry.packageName = packageInfo.packageName;
        packageEntry.filePath = apkPath;
        // Locks the Vector so this add cannot interleave with the iteration in findPendingApk.
        synchronized (pendingApks) {
            pendingApks.add(packageEntry);
        }
    }

    /**
     * 安装包之后,用AppManager提供的回调重新处理该包。
     */
    private void refreshPackage(String packageName) {
        // Passes whether AppManager knows the package. For such packages the APK is deleted even
        // when auto-delete is off, and no toast is shown.
        installPendingApk(packageName, AppManager.getInstance().containsPackage(packageName));
    }

    /**
     * 获取用户安装的应用程序列表。
     */
    final synchronized List<InstalledApp> getUserPackages() {
        List<InstalledApp> result = new ArrayList<InstalledApp>();
        // When the package list is disabled in AppConfig, an empty list is returned and nothing is
        // loaded.
        if (AppConfig.packageListEnabled) {
            ensureLoaded();
            for (InstalledApp app : packages) {
                // Leaves out system apps and this app itself.
                if (!app.system && !app.packageName.equals(AppUtils.getOwnPackageName())) {
                    result.add(app);
                }
            }
            // Sorted by name ignoring case, for example "apple", "Banana", "cherry".
            Collections.sort(result, new AppNameComparator(this));
        }

        return result;
    }

    /**
     * Removes at most one entry per call, the first one whose package name matches.
     */
    private synchronized void removePackage(String packageName) {
        for (Iterator<InstalledApp> iter = packages.iterator(); iter.hasNext(); ) {
            InstalledApp app = iter.next();
            if (app.packageName.equals(packageName)) {
                iter.remove();
                break;
            }
        }
    }

    /**
     * 查询能处理该Intent的应用列表。
     */
    public void queryIntentHandlers(Callback<List<InstalledApp>> callback, Intent intent) {
        Task task = new IntentQueryTask(this, intent);
        enqueue(task, callback, 2, true);
    }

    /**
     * 安装完成后删除已记录的APK文件。
     */
    public boolean installPendingApk(String packageName, boolean isRecommend) {
        // Returns true only when a recorded APK was found for the package and its deletion and the
        // follow-up steps ran without an exception.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // The GPK cache directory is cleared on every call with a non-empty package name, before
        // the auto-delete check.
        String dir = GpkLoader.getCachePath();
        if (!TextUtils.isEmpty(dir)) {
            FileUtils.clearDirectory(new File(dir));
        }

        // For a package AppManager does not know, the APK is kept unless auto-delete is enabled in
        // FeatureFlags.
        if (!isRecommend && !FeatureFlags.isAutoDeleteApkEnabled()) {
            return false;
        }

        PackageEntry entry = this.findPendingApk(packageName);
        if (entry == null) {
            return false;
        }

        // The entry is dropped before the file is deleted, so a failed delete is not tried again
        // later.
        removePendingApk(entry);

        try {
            FileUtils.deleteFile(entry.filePath);

            // Tells BackgroundService that the file was deleted, passing its path as scan_path.
            Intent intent = new Intent(GlobalApplication.context, BackgroundService.class);
            intent.putExtra("action", BackgroundService.ACTION_PATH_DELETED);
            intent.putExtra("scan_path", entry.filePath);
            GlobalApplication.context.startService(intent);

            // The toast names the app, or the APK file name when the app is missing from the list
            // or has no name.
            if (!isRecommend) {
                InstalledApp app = PackageBusiness.getInstance().getPackage(packageName);
                String name;
                if (app != null && !TextUtils.isEmpty(app.name)) {
                    name = app.name;
                } else {
                    name = PathUtils.getFileName(entry.filePath);
                }
                ToastUtil.show(String.format(
                        GlobalApplication.context.getString(R.string.auto_delete_apk_tip), name));
            }

            return true;
        } catch (Exception exc) {
            LogUtils.logException(exc);
        }

        return false;
    }

    private PackageEntry findPendingApk(String packageName) {
        synchronized (pendingApks) {
            for (PackageEntry entry : pendingApks) {
                if (entry.packageName.equals(packageName)) {
                    return entry;
                }
            }
        }

        return null;
    }

    private void removePendingApk(PackageEntry entry) {
        synchronized (pendingApks) {
            pendingApks.remove(entry);
        }
    }

    List<InstalledApp> mergePackages(List<InstalledApp> internalApps,
                                     List<InstalledApp> thirdPartyApps) {
        // A null internal list becomes a new empty list. Otherwise the caller's list is changed in
        // place and returned.
        List<InstalledApp> result = internalApps == null ? new ArrayList<InstalledApp>()
                : internalApps;
        // 只合并第一个同包名的应用
        outer:
        for (InstalledApp app : result) {
            // Leaving both loops straight after removing from both lists stops either for-each
            // iterator from advancing after the change. The merged entry gets the handler's icon
            // and download path, is marked installed, and is moved to the end.
            for (InstalledApp thirdApp : thirdPartyApps) {
                if (app.packageName.equals(thirdApp.packageName)) {
                    result.remove(app);

                    app.installed = true;
                    app.icon = thirdApp.icon;
                    app.downloadPath = thirdApp.downloadPath;

                    result.add(app);
                    thirdPartyApps.remove(thirdApp);
                    break outer;
                }
            }
        }

        // Handlers from "com.obdevo" packages go before the other handlers. They are
        // collected first and removed afterwards, because removing inside the for-each would
        // throw.
        List<InstalledApp> thirdPartyInstall = new ArrayList<InstalledApp>();
        for (InstalledApp app : thirdPartyApps) {
            if (app.packageName.startsWith("com.obdevo")) {
                result.add(app);
                thirdPartyInstall.add(app);
            }
        }
        for (InstalledApp app : thirdPartyInstall) {
            thirdPartyApps.remove(app);
        }

        // Example: internal list [A], system handlers [B, A, com.obdevo.c]. A is merged and kept,
        // com.obdevo.c is added next, then B, giving [A, com.obdevo.c, B].
        for (InstalledApp app : thirdPartyApps) {
            result.add(app);
        }

        return result;
    }

    /**
     * 用户打开媒体文件时,返回本应用自带的观看入口。
     */
    List<InstalledApp> getHandlerApps(Intent intent) {
        List<InstalledApp> result = null;
        // No MIME type, and types other than video and image, give null, which mergePackages
        // turns into an empty list.
        String mime = intent.getType();
        if (mime == null) {
            return null;
        }
        // Both video and image types give a single entry for this app, named by the matching
        // string resource. refreshState is called on it before it is returned.
        if (mime.startsWith("video/")) {
            result = new ArrayList<InstalledApp>();
            InstalledApp app = new InstalledApp(GlobalApplication.context.getString(R.string.video_app_name), AppUtils.getOwnPackageName(), "", "");
            app.refreshState();
            result.add(app);
        } else if (mime.startsWith("image/")) {
            result = new ArrayList<InstalledApp>();
            InstalledApp app = new InstalledApp(GlobalApplication.context.getString(R.string.image_app_name), AppUtils.getOwnPackageName(), "", "");
            app.refreshState();
            result.add(app);
        }

        return result;
    }

    /**
     * 将一个应用保存到内存中。
     */
    final synchronized void updatePackage(String packageName) {
        // Only a package the system can still report is added. The old entry is replaced, so
        // repeated install events for one package do not create a second entry. Pending-APK
        // cleanup runs afterwards.
        PackageInfo packageInfo = AppUtils.getPackageInfo(packageName);
        if (packageInfo != null) {
            // The list is loaded before it is edited, because a first load clears the list and
            // would drop the entry added below.
            ensureLoaded();
            removePackage(packageName);
            packages.add(AppUtils.toInstalledApp(packageInfo));
            refreshPackage(packageName);
        }
    }

    /**
     * 观察包安装和卸载的广播。
     */
    @com.squareup.otto.Subscribe
    public void onEvent(PackageChangeEvent packageChangeEvent) {
        try {
            // Install work goes to a background task. An uninstall removes the entry at once on
            // the thread that posted the event. Exceptions are logged and not passed back to the
            // event bus.
            if (packageChangeEvent.action == PackageChangeEvent.ChangeType.Install) {
                InstallPackageTask task = new InstallPackageTask(this, packageChangeEvent);
                execute(task, null);
            } else if (packageChangeEvent.action == PackageChangeEvent.ChangeType.UnInstall) {
                removePackage(packageChangeEvent.packageName);
                // Fires only for the package given to setUninstallListener, then clears both
                // fields, so the listener runs at most once.
                if (listener != null && packageChangeEvent.packageName.equals(pendingPackage)) {
                    listener.onResult(packageChangeEvent.packageName);
                    listener = null;
                    pendingPackage = null;
                }
            }
        } catch (Exception exc) {
            LogUtils.logException(exc);
        }
    }

    class PackageEntry {
        public String packageName;
        public String filePath;
    }

    /**
     * Only one listener is held at a time; a new setUninstallListener call replaces the previous
     * listener and package.
     */
    private Callback<String> listener;
    private String pendingPackage;

    /** listener gets packageName once, when that package is uninstalled. */
    public void setUninstallListener(String packageName, Callback<String> listener) {
        this.pendingPackage = packageName;
        this.listener = listener;
    }
}
