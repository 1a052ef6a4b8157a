/*
 * Receives the installed-app list. A null list shows the empty view. Any other list, even an empty
 * one, is filtered by the activity, loaded into the adapter and calls updateEmptyView(false).
 */
package com.obdevo.tv.view;

import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.app.InstalledApp;

import java.util.List;

class UnInstallListCallback implements TaskManager.Callback<List<InstalledApp>> {

	final UnInstallActivity activity;

	UnInstallListCallback(UnInstallActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onResult(List<InstalledApp> result) {
		if (result == null) {
			activity.updateEmptyView(true);
		} else {
			activity.adapter.setItems(activity.filter(result));
			activity.adapter.notifyDataSetChanged();
			activity.updateEmptyView(false);
		}
	}
}
