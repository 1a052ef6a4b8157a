package com.obdevo.tv.business.gpk;

import com.obdevo.tv.GlobalApplication;

import java.io.File;

/**
 * GPK packages (an APK with its data). The folder a GPK is unpacked to for its install is emptied
 * once the app is installed.
 */
public class GpkLoader {

	public static String getCachePath() {
		return new File(GlobalApplication.context.getCacheDir(), "gpk").getPath();
	}
}
