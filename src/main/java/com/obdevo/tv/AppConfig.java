package com.obdevo.tv;

/**
 * Feature switches read across the app. Each starts at its build default; CdKeyBusiness resets
 * them with loadDefaults() and then lets the server's key values switch features off.
 */
public final class AppConfig {
    /** App catalog (essential apps) requests. */
    public static boolean enabled = true;
    public static boolean weixinEnabled = true;
    public static boolean resVideoEnabled = true;
    public static boolean resEssEnabled = true;
    /** Silent (root) APK install; also needs a rooted device. */
    public static boolean silentInstallEnabled = true;
    public static boolean showRelatedNames = true;
    public static boolean packageListEnabled = true;
    public static boolean onlineVideoSupported = true;
    public static boolean apkInstallEnabled = true;

    private AppConfig() {
    }

    public static void loadDefaults() {
        enabled = true;
        weixinEnabled = true;
        resVideoEnabled = true;
        resEssEnabled = true;
        silentInstallEnabled = true;
        showRelatedNames = true;
        packageListEnabled = true;
        onlineVideoSupported = true;
        apkInstallEnabled = true;
    }
}
