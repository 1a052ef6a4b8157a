package com.obdevo.tv.view;

import android.view.View;

import com.obdevo.tv.R;
import com.obdevo.tv.bean.app.AppItem;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.relate.RelateAppManager;

import java.util.List;

/**
 * Shows the home's entry for the helper app while RelateAppManager offers it (removes it once not);
 * choosing it opens (installs or downloads) the helper and the entry goes.
 */
class RelateEntryCallback implements TaskManager.Callback<List<AppItem>>, View.OnClickListener {
    static final String TAG = "relate_app";
    final VolumeActivity activity;

    RelateEntryCallback(VolumeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(List<AppItem> apps) {
        View tile = activity.entryContainer.findViewWithTag(TAG);
        boolean offered = RelateAppManager.getInstance().hasRelateApp(apps);
        if (tile == null && offered) {
            tile = activity.newTile(activity.entryContainer, activity.getString(R.string.relate_app_entry));
            tile.setTag(TAG);
            tile.setOnClickListener(this);
        } else if (tile != null && !offered) {
            activity.entryContainer.removeView(tile);
        }
    }

    @Override
    public void onClick(View v) {
        RelateAppManager.getInstance().openRelateApp();
        activity.entryContainer.removeView(v);
    }
}
