/*
 * Sends a click in the active list to the activity's shared item handler, looking the item up by
 * position in activeAdapter; a null item is ignored.
 */
package com.obdevo.tv.view;

import android.view.View;
import android.widget.AdapterView;

import com.obdevo.tv.view.model.AriaDownItem;

class PendingItemClickListener implements AdapterView.OnItemClickListener {
    
    final AriaDownActivity activity;
    
    PendingItemClickListener(AriaDownActivity a) {
        activity = a;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AriaDownItem item = activity.activeAdapter.getItem(position);
        if (item != null) {
            activity.onItemClick(item);
        }
    }
}
