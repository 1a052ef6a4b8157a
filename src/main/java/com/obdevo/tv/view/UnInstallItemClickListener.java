/*
 * On an item click, looks up the InstalledApp at the clicked position in the activity's adapter
 * and asks the activity to uninstall its package. The view and row id are not used.
 */
package com.obdevo.tv.view;

import android.view.View;
import android.widget.AdapterView;

import com.obdevo.tv.business.app.InstalledApp;

class UnInstallItemClickListener implements AdapterView.OnItemClickListener {

	final UnInstallActivity activity;

	UnInstallItemClickListener(UnInstallActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		InstalledApp app = (InstalledApp) activity.adapter.getItem(position);
		activity.uninstall(app.packageName);
	}

}
