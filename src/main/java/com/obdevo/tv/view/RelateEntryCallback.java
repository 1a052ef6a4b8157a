package com.obdevo.tv.view;

import android.view.View;

import com.obdevo.tv.R;
import com.obdevo.tv.bean.app.AppItem;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.relate.RelateAppManager;

import java.util.List;

/**
 * Adds the home's entry for the helper app while RelateAppManager offers it; choosing it opens
 * (installs or downloads) the helper and the entry goes.
 */
class RelateEntryCallback implements TaskManager.Callback<List<AppItem>>, View.OnClickListener {
    static final String TAG = "relate_app";
    final VolumeActivity activity;

    RelateEntryCallback(VolumeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(List<AppItem> apps) {
        if (activity.entryContainer.findViewWithTag(TAG) == null && RelateAppManager.getInstance().hasRelateApp(apps)) {
            View tile = activity.newTile(activity.entryContainer, activity.getString(R.string.relate_app_entry));
            tile.setTag(TAG);
            tile.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        RelateAppManager.getInstance().openRelateApp();
        activity.entryContainer.removeView(v);
    }
}
