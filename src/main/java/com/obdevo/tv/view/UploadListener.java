/*
 * Routes open and delete actions from the upload list to the activity's file handler. While that
 * handler is null, both actions are dropped without effect.
 */
package com.obdevo.tv.view;

import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.view.adapter.UploadAdapter;

class UploadListener implements UploadAdapter.OnItemActionListener {

	final AirDropUploadActivity activity;

	UploadListener(AirDropUploadActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onOpenClick(FileInfo info) {
		if (activity.fileHandler != null) {
			activity.fileHandler.openItem(info);
		}
	}

	@Override
	public void onDeleteClick(FileInfo info) {
		if (activity.fileHandler != null) {
			activity.fileHandler.deleteItem(info);
		}
	}

}
