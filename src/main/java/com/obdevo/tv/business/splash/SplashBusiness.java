package com.obdevo.tv.business.splash;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.bean.splash.SplashPageBean;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.util.CleanLog;
import com.obdevo.tv.util.LogUtils;

import org.apache.commons.io.IOUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * The splash page shown at start, stored as JSON in the app's file "res_splash".
 */
public class SplashBusiness extends TaskManager {
	static final String FILE_NAME = "res_splash";
	private static final SplashBusiness instance = new SplashBusiness();

	private SplashBusiness() {
	}

	public static SplashBusiness getInstance() {
		return instance;
	}

	/** The stored splash page, or null when none is stored. */
	public synchronized SplashPageBean getSplashPage() {
		InputStreamReader reader = null;
		try {
			FileInputStream in = GlobalApplication.instance.openFileInput(FILE_NAME);
			reader = new InputStreamReader(in, "UTF-8");
			return new Gson().fromJson(reader, SplashPageBean.class);
		} catch (Exception e) {
			return null;
		} finally {
			IOUtils.closeQuietly(reader);
		}
	}

	/** Stores the page the next start shows; null removes it. */
	public synchronized void saveSplashPage(SplashPageBean page) {
		if (page == null) {
			GlobalApplication.instance.deleteFile(FILE_NAME);
			return;
		}
		FileOutputStream out = null;
		try {
			out = GlobalApplication.instance.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			out.write(new Gson().toJson(page).getBytes("UTF-8"));
		} catch (Exception e) {
			LogUtils.logException(e);
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	/** Fetches the page named by the resource table's res_splash and stores it with its image. */
	public void refresh() {
		execute(new SplashRefreshTask(this), null);
	}

	public void onSplashShown() {
		CleanLog.logEvent("splash", "show", "show");
	}

	/** Opens the page's link in the app that handles it. */
	public void handleClick(SplashPageBean page) {
		CleanLog.logEvent("splash", "click", page.getAppUrl());
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getAppUrl()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			GlobalApplication.instance.startActivity(intent);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
}
