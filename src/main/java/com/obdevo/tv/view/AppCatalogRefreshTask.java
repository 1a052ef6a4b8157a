/*
 * When no download is active, stops the activity's progress timer and then reloads the current
 * catalog. While any download is still active, a run does nothing.
 */
package com.obdevo.tv.view;

import com.obdevo.tv.business.app.AppManager;

class AppCatalogRefreshTask implements Runnable{

	final AppCatalogActivity activity;

	AppCatalogRefreshTask(AppCatalogActivity activity) {

		this.activity = activity;
	}

	@Override
	public void run() {
		if(!AppManager.getInstance().hasActiveDownload()) {
			activity.stopProgressTimer();
			activity.loadCurrentCatalog();
		}
	}

}
