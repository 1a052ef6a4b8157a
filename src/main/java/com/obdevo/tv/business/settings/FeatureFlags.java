package com.obdevo.tv.business.settings;

import com.obdevo.tv.util.Prefs;

/**
 * User switches kept in the settings store (1 = on).
 */
public class FeatureFlags {
	public static final String ONLINE_VIDEO = "online_video";
	public static final String SMALL_IMAGE_FILTER = "small_image_filter";
	public static final String VIEW_MODE = "view_mode";
	public static final String AUTO_DELETE_APK = "auto_delete_apk";

	/** LAN videos join the local video category. */
	public static boolean isOnlineVideoEnabled() {
		return Prefs.getInt(ONLINE_VIDEO, 1) == 1;
	}

	/** An APK installed from a file is deleted once the app is installed. */
	public static boolean isAutoDeleteApkEnabled() {
		return Prefs.getInt(AUTO_DELETE_APK, 0) == 1;
	}

	public static void setAutoDeleteApkEnabled(boolean on) {
		Prefs.putInt(AUTO_DELETE_APK, on ? 1 : 0);
	}

	/** Turns the on/off option stored under key (ONLINE_VIDEO or SMALL_IMAGE_FILTER) over. */
	public static void setOption(String key) {
		Prefs.putInt(key, Prefs.getInt(key, 1) == 1 ? 0 : 1);
	}

	public static void setViewMode(int mode) {
		Prefs.putInt(VIEW_MODE, mode);
	}

	/** How the file screen shows its items: 0 a list, 1 a grid. */
	public static int getViewMode() {
		return Prefs.getInt(VIEW_MODE, 0);
	}

	/** Pictures of 100 KB or less (icons, stickers) stay out of the picture category. */
	public static boolean isSmallImageFilterEnabled() {
		return Prefs.getInt(SMALL_IMAGE_FILTER, 1) == 1;
	}
}
