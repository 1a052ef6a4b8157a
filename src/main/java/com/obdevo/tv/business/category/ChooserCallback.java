/*
 * Receives the list of installed apps that can handle a file-viewing intent and shows an open-with
 * dialog over the given activity, passing along the intent and the file so the dialog can launch
 * the app the user picks.
 */
package com.obdevo.tv.business.category;

import android.app.Activity;
import android.content.Intent;

import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.app.InstalledApp;
import com.obdevo.tv.view.dialog.OpenWithDialog;

import java.util.List;

final class ChooserCallback implements TaskManager.Callback<List<InstalledApp>> {
	final Activity activity;
	final Intent intent;
	final FileInfo fileInfo;
	ChooserCallback(Activity activity, Intent intent, FileInfo fileInfo) {
		this.activity = activity;
		this.intent = intent;
		this.fileInfo = fileInfo;
	}
	@Override
	public void onResult(List<InstalledApp> result) {
		final OpenWithDialog chooser = new OpenWithDialog(activity, intent, result, fileInfo);
		chooser.show();
	}
}
