/*
 * Runs as a TaskManager task and returns the home tile list. It walks the storage paths, skips any
 * that are not mounted, and turns each remaining one into a VolumeItem; the LAN tile is appended
 * last. Sizes are read from each volume's root File and formatted with the application context.
 */
package com.obdevo.tv.view;

import android.text.TextUtils;
import android.text.format.Formatter;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.R;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.util.StorageUtils;
import com.obdevo.tv.view.model.VolumeItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The home's tiles: each mounted storage volume with its used and total space.
 */
class VolumeListTask implements TaskManager.Task<List<VolumeItem>> {

	@Override
	public List<VolumeItem> call() {
		List<VolumeItem> items = new ArrayList<VolumeItem>();
		for (StorageUtils.StoragePath storage : StorageUtils.getStoragePaths()) {
			if (!storage.isMounted()) {
				continue;
			}
			File dir = storage.root;
			long total = dir.getTotalSpace();
			// Used space is derived as total minus free, so it counts everything on the volume
			// that is not free.
			long used = total - dir.getFreeSpace();
			VolumeItem item = new VolumeItem();
			item.path = dir.getPath();
			item.removable = storage.isRemovable();
			// When the storage has no description, the root folder's own name is used instead.
			item.name = TextUtils.isEmpty(storage.description) ? dir.getName() : storage.description;
			item.usedSize = Formatter.formatFileSize(GlobalApplication.instance, used);
			item.totalSize = Formatter.formatFileSize(GlobalApplication.instance, total);
			// Integer percent of the space used, e.g. 30 GB used of 120 GB gives 25. A volume that
			// reports zero total gets 0 rather than a division by zero.
			item.percent = total > 0 ? (int) (used * 100 / total) : 0;
			items.add(item);
		}
		// the LAN tile follows the volumes (VolumeCategoryClickListener opens it by this name)
		VolumeItem lan = new VolumeItem();
		lan.name = GlobalApplication.instance.getString(R.string.lan_category);
		items.add(lan);
		return items;
	}
}
