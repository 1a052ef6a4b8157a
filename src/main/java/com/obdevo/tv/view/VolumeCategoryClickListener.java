/*
 * Opens a volume on click. An item whose name matches the LAN category string selects the LAN
 * category. Any other item has its path scanned and selects the file category.
 */
package com.obdevo.tv.view;

import android.view.View;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.R;
import com.obdevo.tv.view.model.FileCategory;
import com.obdevo.tv.view.model.VolumeItem;
import com.obdevo.tv.view.file.Files;

import java.io.File;

class VolumeCategoryClickListener implements View.OnClickListener {

	final VolumeActivity activity;
	final VolumeItem item;

	VolumeCategoryClickListener(VolumeActivity activity, VolumeItem item) {

		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		if (item.name.equals(GlobalApplication.instance.getString(R.string.lan_category))) {
			activity.setCategory(FileCategory.Lan);
		} else {
			// The path comes from the clicked view's tag, not from the item field, so the tag must
			// hold a VolumeItem or the cast fails.
			Files.scan(new File(((VolumeItem) v.getTag()).path));
			activity.setCategory(FileCategory.File);
		}
	}

}
