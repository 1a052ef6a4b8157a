/*
 * Plain holder for what a GPK manifest says about the app it carries. Each field keeps its Java
 * default (null, 0 or 0L) until its setter runs, and no setter checks or converts the value it is
 * given.
 */
package app.model;

/**
 * What a GPK's manifest tells of the app inside it.
 */
public class ApkInfo {
    private String cpuType;
    private int sdkVersion;
    private String screenDensity;
    /**
     * A CRC-32 is an unsigned 32-bit value, so it is kept in a long. An int would turn any
     * checksum above 2147483647 negative.
     */
    private long apkCrc32;
    private String copyPath;
    private String appName;
    /**
     * The size is a long, so values past 2 GB fit.
     */
    private long appSize;
    private String packageName;
    /**
     * Display version text, kept apart from the integer versionCode.
     */
    private String versionName;
    private String gpkVersion;
    /**
     * Integer build number; numbers compare, where versionName is only text.
     */
    private int versionCode;

    public void setCpuType(String cpuType) {
        this.cpuType = cpuType;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setScreenDensity(String screenDensity) {
        this.screenDensity = screenDensity;
    }

    public void setApkCrc32(long apkCrc32) {
        this.apkCrc32 = apkCrc32;
    }

    public String getCopyPath() {
        return copyPath;
    }

    public void setCopyPath(String copyPath) {
        this.copyPath = copyPath;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getGpkVersion() {
        return gpkVersion;
    }

    public void setGpkVersion(String gpkVersion) {
        this.gpkVersion = gpkVersion;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
