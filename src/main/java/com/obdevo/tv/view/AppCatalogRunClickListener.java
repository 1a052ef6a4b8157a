/*
 * Click handler that launches the app of the bound AppItem by its package name.
 */
package com.obdevo.tv.view;

import android.view.View;

import com.obdevo.tv.bean.app.AppItem;
import com.obdevo.tv.util.AppUtils;
import com.obdevo.tv.view.dialog.ConfirmDialog;

class AppCatalogRunClickListener implements View.OnClickListener {

	final AppCatalogActivity catalogActivity;
	final ConfirmDialog dialog;
	final AppItem item;

	AppCatalogRunClickListener(AppCatalogActivity activity, ConfirmDialog dialog, AppItem item) {

		this.catalogActivity = activity;
		this.dialog = dialog;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed only while it is showing, and the launch happens either way.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		AppUtils.launchApp(item.packageName);
	}

}
