/*
 * Runs the startup steps off the main thread in a fixed order: config loading, package and storage
 * setup, service start, download state restore and download manager setup. At three points it
 * records the time elapsed since the given startTime as an int millisecond value under "startup".
 * Any exception skips the remaining steps and is only logged. onPostExecute still runs afterwards.
 */
package com.obdevo.tv.view;

import android.os.AsyncTask;

import com.obdevo.tv.business.app.PackageBusiness;
import com.obdevo.tv.business.download.DownloadStatusManager;
import com.obdevo.tv.business.download.aria.DownloadManager;
import com.obdevo.tv.util.CleanLog;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.util.StorageUtils;

import java.util.concurrent.TimeUnit;

class StartupInitTask extends AsyncTask<Object, Object, Object> {

	final StartupActivity activity;
	final long startTime;

	StartupInitTask(StartupActivity activity, long startTime) {

		this.activity = activity;
		this.startTime = startTime;
	}

	@Override
	protected Object doInBackground(Object... params) {

		try {
			activity.loadConfig();

			PackageBusiness.getInstance().init();

			StorageUtils.init();

			long afterFileCollect = System.currentTimeMillis();
			// The elapsed time is cast to int, so a step finishing 1,250 ms after startTime
			// records 1250.
			CleanLog.record(this, "startup","volume_start_time",0,30000,1000,(int)(afterFileCollect - startTime),TimeUnit.MILLISECONDS);

			activity.startServices();

			DownloadStatusManager.restore();

			long afterLoadDownloadList = System.currentTimeMillis();
			CleanLog.record(this, "startup","down_start_time",0,30000,1000,(int)(afterLoadDownloadList - startTime),TimeUnit.MILLISECONDS);

			DownloadManager.getInstance().init();

			long afterDownloadInit = System.currentTimeMillis();
			CleanLog.record(this, "startup","start_time",0,10000,500,(int)(afterDownloadInit - startTime),TimeUnit.MILLISECONDS);

			// destroyed is checked here and again in onPostExecute, so a screen closed during
			// setup gets neither showMain nor finishStartup.
			if (!activity.destroyed) {
				activity.showMain(startTime);
			}

		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {

		if (!activity.destroyed) {
			activity.finishStartup();
		}
	}
}
