package com.obdevo.tv.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.obdevo.tv.business.cache.CdDataBusiness;
import com.obdevo.tv.business.cache.CdKeyBusiness;
import com.obdevo.tv.business.smb.DeviceStore;
import com.obdevo.tv.view.component.SplashView;
import com.obdevo.tv.view.model.FileCategory;

/**
 * The launcher: shows the splash while StartupInitTask runs the start sequence, then opens the
 * home (VolumeActivity). A shown splash page holds the home back until its countdown ends or it
 * is clicked.
 */
public class StartupActivity extends Activity {
	private static final String TAG = "StartupActivity";

	/** Read from the start sequence's worker thread. */
	volatile boolean destroyed;
	/** The start sequence has reached showMain. */
	private volatile boolean ready;
	/** The splash asked for the home before the start sequence was ready. */
	private boolean enterPending;
	private boolean mainShown;
	private String openCategory;
	private SplashView splashView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long startTime = System.currentTimeMillis();
		splashView = new SplashView(this);
		setContentView(splashView);
		new StartupInitTask(this, startTime).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		splashView.stop();
		super.onDestroy();
	}

	/** AppConfig's defaults and stored values. Runs on the worker thread. */
	void loadConfig() {
		// The stored server switches apply over the defaults; then the resource table is fetched.
		CdKeyBusiness.getInstance().applyConfigFlags();
		CdDataBusiness.getInstance().loadResList();
	}

	/** The background service, with the saved LAN devices. Runs on the worker thread. */
	void startServices() {
		DeviceStore.getInstance().loadDevices(new StartupServiceStarter(this));
	}

	/** The start sequence is done (worker thread): without a splash page the home opens now. */
	void showMain(long startTime) {
		Log.i(TAG, "start sequence took " + (System.currentTimeMillis() - startTime) + " ms");
		ready = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && (enterPending || !splashView.isShowingPage())) {
					openMain();
				}
			}
		});
	}

	/** After the start sequence, on the UI thread. */
	void finishStartup() {
		Log.i(TAG, "startup finished, home " + (mainShown ? "open" : "waits for the splash"));
	}

	/** The splash is over (countdown or click). */
	public void enterMain() {
		if (destroyed) {
			return;
		}
		if (ready) {
			openMain();
		} else {
			enterPending = true;
		}
	}

	/** The splash queued a download: the home opens on the download list. */
	public void enterMainWithDownload() {
		openCategory = FileCategory.AriaDown.name();
		enterMain();
	}

	private void openMain() {
		if (mainShown) {
			return;
		}
		mainShown = true;
		Intent intent = new Intent(this, VolumeActivity.class);
		if (openCategory != null) {
			intent.putExtra(VolumeActivity.EXTRA_CATEGORY, openCategory);
		}
		startActivity(intent);
		finish();
	}
}
