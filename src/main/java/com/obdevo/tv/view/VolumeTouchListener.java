/*
 * Shows the volume_border child while a touch is down or moving and hides it on release or cancel.
 * Other actions leave the border as it is.
 */
package com.obdevo.tv.view;

import android.view.MotionEvent;
import android.view.View;

import com.obdevo.tv.R;

class VolumeTouchListener implements View.OnTouchListener {

	final VolumeActivity activity;

	VolumeTouchListener(VolumeActivity activity) {

		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		View border = v.findViewById(R.id.volume_border);
		if (border != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
				border.setVisibility(View.VISIBLE);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				border.setVisibility(View.INVISIBLE);
			}
		}
		// Returning false leaves the event unconsumed, so the view's own click handling still
		// runs.
		return false;
	}

}
