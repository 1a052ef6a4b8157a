/*
 * Sends a click in the completed list to the activity's shared item handler, looking the item up
 * by position in completedAdapter; a null item is ignored.
 */
package com.obdevo.tv.view;

import android.view.View;
import android.widget.AdapterView;

import com.obdevo.tv.view.model.AriaDownItem;

class FinishedItemClickListener implements AdapterView.OnItemClickListener {

    final AriaDownActivity activity;
    
    FinishedItemClickListener(AriaDownActivity a) {
        activity = a;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AriaDownItem item = activity.completedAdapter.getItem(position);
        if (item != null) {
            activity.onItemClick(item);
        }
    }
}
