/*
 * Opens a remote volume: marks the Remote category, scans the path of the VolumeItem held in the
 * clicked view's tag, then selects the Remote category.
 */
package com.obdevo.tv.view;

import android.view.View;

import com.obdevo.tv.view.model.FileCategory;
import com.obdevo.tv.view.model.VolumeItem;
import com.obdevo.tv.view.file.Files;

import java.io.File;

class VolumeRemoteItemClickListener implements View.OnClickListener {

	final VolumeActivity activity;

	VolumeRemoteItemClickListener(VolumeActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		activity.markCategory(FileCategory.Remote);
		Files.scan(new File(((VolumeItem) v.getTag()).path));
		activity.setCategory(FileCategory.Remote);
	}

}
