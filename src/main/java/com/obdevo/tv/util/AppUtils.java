package com.obdevo.tv.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.business.app.InstalledApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Package manager helpers. */
public final class AppUtils {
    private AppUtils() {
    }

    private static PackageManager pm() {
        return GlobalApplication.context.getPackageManager();
    }

    public static String getOwnPackageName() {
        return GlobalApplication.context.getPackageName();
    }

    /** The installed package, or null. */
    public static PackageInfo getPackageInfo(String packageName) {
        try {
            return pm().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The package inside an APK file (its labels and icons load from that file), or null. */
    public static PackageInfo getArchivePackageInfo(String apkPath) {
        PackageInfo pi = pm().getPackageArchiveInfo(apkPath, 0);
        if (pi != null && pi.applicationInfo != null) {
            pi.applicationInfo.sourceDir = apkPath;
            pi.applicationInfo.publicSourceDir = apkPath;
        }
        return pi;
    }

    /** The label of the application in an APK file. */
    public static CharSequence loadLabel(String apkPath, PackageInfo pi) {
        if (pi == null || pi.applicationInfo == null) {
            return null;
        }
        pi.applicationInfo.sourceDir = apkPath;
        pi.applicationInfo.publicSourceDir = apkPath;
        return pm().getApplicationLabel(pi.applicationInfo);
    }

    /** A label as a trimmed name ("" for none). */
    public static String getAppName(CharSequence label) {
        return label == null ? "" : label.toString().trim();
    }

    public static String getLabel(ApplicationInfo info) {
        return getAppName(pm().getApplicationLabel(info));
    }

    public static Drawable getIcon(ApplicationInfo info) {
        return pm().getApplicationIcon(info);
    }

    public static List<PackageInfo> getInstalledPackages() {
        return pm().getInstalledPackages(0);
    }

    /** An installed package as an entry of the app lists; system marks a system app. */
    public static InstalledApp toInstalledApp(PackageInfo pi) {
        InstalledApp app = new InstalledApp();
        app.packageName = pi.packageName;
        app.versionCode = pi.versionCode;
        if (pi.applicationInfo != null) {
            app.name = getLabel(pi.applicationInfo);
            app.label = app.name;
            app.icon = getIcon(pi.applicationInfo);
            app.system = (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        }
        return app;
    }

    /** The activities that can handle the intent. */
    public static List<InstalledApp> queryHandlers(Intent intent) {
        List<InstalledApp> apps = new ArrayList<InstalledApp>();
        for (ResolveInfo ri : pm().queryIntentActivities(intent, 0)) {
            InstalledApp app = new InstalledApp();
            app.packageName = ri.activityInfo.packageName;
            app.name = getAppName(ri.loadLabel(pm()));
            app.label = app.name;
            app.icon = ri.loadIcon(pm());
            apps.add(app);
        }
        return apps;
    }

    /** Hands the APK file to the system installer. */
    public static void installPackage(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Silent install of an APK file as root ("pm install -r"); 1 on success, 0 otherwise. */
    public static Integer silentInstall(String apkPath) {
        try {
            Process p = new ProcessBuilder("su", "-c", "pm install -r \"" + apkPath + "\"").redirectErrorStream(true).start();
            StringBuilder out = new StringBuilder();
            byte[] buf = new byte[512];
            int n;
            while ((n = p.getInputStream().read(buf)) > 0) {
                out.append(new String(buf, 0, n));
            }
            return p.waitFor() == 0 && out.toString().contains("Success") ? 1 : 0;
        } catch (Exception e) {
            LogUtils.logException(e);
            return 0;
        }
    }

    /** Starts an installed app (its TV or phone launcher entry); false when it has none. */
    public static boolean launchApp(String packageName) {
        Intent intent = pm().getLeanbackLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = pm().getLaunchIntentForPackage(packageName);
        }
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalApplication.context.startActivity(intent);
        return true;
    }
}
