/*
 * Finds the home entry tagged with the FileCategory named like the scan type and shows the count
 * in that tile's size label.
 */
package com.obdevo.tv.view;

import android.view.View;
import android.widget.TextView;

import com.obdevo.tv.R;
import com.obdevo.tv.business.relate.RelateAppManager;
import com.obdevo.tv.business.scan.MediaScanner;
import com.obdevo.tv.view.model.FileCategory;

/**
 * Shows the media counts on the home's Videos, Music, Pictures and Apps entries.
 */
class EntryCountListener implements RelateAppManager.CountListener {
    final VolumeActivity activity;

    EntryCountListener(VolumeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCountChanged(MediaScanner.ScanType type, int count) {
        // valueOf throws IllegalArgumentException for a scan type with no FileCategory of the same
        // name; a category with no tile just leaves the labels as they were.
        View tile = activity.entryContainer.findViewWithTag(FileCategory.valueOf(type.name()));
        if (tile != null) {
            TextView text = (TextView) tile.findViewById(R.id.volume_size);
            text.setText(activity.getString(R.string.entry_count, count));
            text.setVisibility(View.VISIBLE);
        }
    }
}
