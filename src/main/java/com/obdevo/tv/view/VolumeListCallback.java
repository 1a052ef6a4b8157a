/*
 * Applies a new volume list to the activity. It hides the progress view and sets the empty state,
 * and it rebuilds the item views only when the list differs from the current one.
 */
package com.obdevo.tv.view;

import android.view.View;

import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.view.model.VolumeItem;

import java.util.List;

class VolumeListCallback implements TaskManager.Callback<List<VolumeItem>> {

	final VolumeActivity activity;

	VolumeListCallback(VolumeActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onResult(List<VolumeItem> result) {
		// The lock is this callback object, so it only orders calls made on the same instance.
		synchronized (this) {
			if (activity.progressView.getVisibility() == View.VISIBLE) {
				activity.progressView.setVisibility(View.GONE);
			}
			// Null and empty lists both show the empty state and keep the old items and views.
			if (result == null || result.size() == 0) {
				activity.updateEmptyState(true);
			} else {

				activity.updateEmptyState(false);
				// rebuild the item views only when the volume list changed
				if (!activity.isSameItems(activity.items, result)) {
					// The stored list is replaced before the loop, so the views are built from the
					// new items.
					activity.items = result;
					activity.listContainer.removeAllViews();
					for (VolumeItem item : activity.items) {
						activity.addVolumeItemView(activity, item);
					}
					activity.listContainer.postInvalidate();
					// Focus moves to the rebuilt container; an unchanged list leaves focus where
					// it was.
					activity.listContainer.requestFocus();
				}
			}
		}
	}

}
