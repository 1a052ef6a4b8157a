/*
 * Shows the volume_border child of a volume view while the view has focus and hides it otherwise,
 * keeping its layout space. Views without that child are left alone.
 */
package com.obdevo.tv.view;

import android.view.View;

import com.obdevo.tv.R;

class VolumeFocusChangeListener implements View.OnFocusChangeListener {

	final VolumeActivity activity;

	VolumeFocusChangeListener(VolumeActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		View border = v.findViewById(R.id.volume_border);
		if (border != null) {
			if (hasFocus) {
				border.setVisibility(View.VISIBLE);
			} else {
				border.setVisibility(View.INVISIBLE);
			}
		}
	}

}
