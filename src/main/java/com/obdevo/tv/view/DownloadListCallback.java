/*
 * Receives the loaded download-task list, ends the refreshing flag on both adapters, splits the
 * items into completed and not-completed by task state, hands each part to its adapter and swaps
 * the scanning view for the two lists.
 */
package com.obdevo.tv.view;

import android.util.Log;
import android.view.View;

import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.download.DownloadState;
import com.obdevo.tv.view.model.AriaDownItem;

import java.util.ArrayList;
import java.util.List;

class DownloadListCallback implements TaskManager.Callback<List<AriaDownItem>> {
    final AriaDownActivity activity;
    
    DownloadListCallback(AriaDownActivity a) {
        activity = a;
    }
    
    @Override
    public void onResult(List<AriaDownItem> items) {
        // Both flags are cleared before the null check, so a null result still ends the refresh.
        activity.activeAdapter.setRefreshing(false);
        activity.completedAdapter.setRefreshing(false);
        if (items != null) {
            List<AriaDownItem> pending = new ArrayList<AriaDownItem>();
            List<AriaDownItem> success = new ArrayList<AriaDownItem>();
            for (AriaDownItem item : items) {
                // Only Success counts as completed; Pending, Running, Paused and Fail items all go
                // to the active list.
                if (item.task.getState() == DownloadState.Success)
                    success.add(item);
                else
                    pending.add(item);
            }
            activity.activeAdapter.setItems(pending);
            activity.activeAdapter.notifyDataSetChanged();
            activity.completedAdapter.setItems(success);
            activity.completedAdapter.notifyDataSetChanged();
            activity.completedList.setVisibility(View.VISIBLE);
            activity.activeList.setVisibility(View.VISIBLE);
            activity.scanningView.setVisibility(View.GONE);
        } else {
            // A null list leaves the adapters, lists and scanning view as they were and only logs
            // an error.
            Log.e("AriaDownActivity", "\u53d1\u751f\u5f02\u5e38, \u6b64\u5904\u4e0d\u80fd\u4e3a\u7a7a");
        }
    }
}
