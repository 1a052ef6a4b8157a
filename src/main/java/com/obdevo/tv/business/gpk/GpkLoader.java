package com.obdevo.tv.business.gpk;

import android.app.Activity;
import android.os.Environment;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.R;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.view.dialog.LoadingDialog;

import java.io.File;

import app.install.ManifestParser;
import app.model.ApkInfo;

/**
 * GPK packages (an APK with its data). The folder a GPK is unpacked to for its install is emptied
 * once the app is installed.
 */
public class GpkLoader extends TaskManager {
	private static final GpkLoader instance = new GpkLoader();

	public static GpkLoader getInstance() {
		return instance;
	}

	public static String getCachePath() {
		return new File(GlobalApplication.context.getCacheDir(), "gpk").getPath();
	}

	/** The app a GPK holds, from its manifest; null when it has none or it can't be read. */
	public static ApkInfo openGpk(File gpk) {
		File dir = new File(getCachePath(), "manifest");
		try {
			dir.mkdirs();
			return ManifestParser.readManifest(dir, gpk, null);
		} catch (Throwable e) {
			LogUtils.logException(e);
			return null;
		} finally {
			new File(dir, "mainifest.dat").delete();
		}
	}

	/** Where the manifest's copyPath puts the data: a relative path is taken from the primary storage. */
	static File getDataFolder(ApkInfo info) {
		File folder = new File(info.getCopyPath());
		return folder.isAbsolute() ? folder : new File(Environment.getExternalStorageDirectory(), info.getCopyPath());
	}

	/** Extracts the GPK's APK and data with a progress dialog, then hands the APK to the installer. */
	public void install(Activity activity, String gpkPath) {
		LoadingDialog dialog = LoadingDialog.showDialog(activity, activity.getString(R.string.gpk_installing));
		GpkInstallTask task = new GpkInstallTask(new File(gpkPath), dialog);
		execute(task, task);
	}
}
