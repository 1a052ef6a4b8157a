package com.obdevo.tv.business.gpk;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.R;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.app.PackageBusiness;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.util.ToastUtil;
import com.obdevo.tv.view.dialog.LoadingDialog;

import java.io.File;

import app.install.ManifestParser;
import app.install.ZipExtractor;
import app.model.ApkInfo;
import app.task.ProgressListener;

/**
 * Installs one GPK off the UI thread: reads its manifest, extracts its APK into the GPK cache and
 * its data into the folder the manifest names, then starts the APK's install. The dialog shows the
 * bytes written against the total.
 */
class GpkInstallTask implements TaskManager.Task<String>, TaskManager.Callback<String>, ProgressListener {
	final File gpk;
	final LoadingDialog dialog;
	long total;
	long written;

	GpkInstallTask(File gpk, LoadingDialog dialog) {
		this.gpk = gpk;
		this.dialog = dialog;
	}

	@Override
	public String call() {
		try {
			File dir = new File(GpkLoader.getCachePath());
			dir.mkdirs();
			ApkInfo info = ManifestParser.readManifest(dir, gpk, this);
			total = gpk.length() + ZipExtractor.getUncompressedSize(gpk, this);
			File apk = new File(dir, info.getPackageName() + ".apk");
			ZipExtractor.extractEntry(gpk, "application.apk", apk.getPath(), this);
			File data = GpkLoader.getDataFolder(info);
			data.mkdirs();
			ZipExtractor.extractAll(gpk, data.getPath(), this);
			return apk.getPath();
		} catch (Throwable e) {
			LogUtils.logException(e);
			return null;
		}
	}

	@Override
	public void onResult(String apkPath) {
		dialog.close();
		if (apkPath == null) {
			ToastUtil.show(R.string.gpk_install_failed);
		} else {
			PackageBusiness.getInstance().installApk(apkPath);
		}
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public void onProgress(int bytes) {
		written += bytes;
		if (total > 0) {
			final int percent = (int) Math.min(100, written * 100 / total);
			GlobalApplication.post(new Runnable() {
				@Override
				public void run() {
					dialog.updateProgress(percent);
				}
			});
		}
	}
}
