/*
 * Passes each spinner selection to the activity along with the spinner and the selected view,
 * dropping the position and id. A cleared selection is ignored.
 */
package com.obdevo.tv.view;

import android.view.View;
import android.widget.AdapterView;

class UnInstallSpinnerSelectListener implements AdapterView.OnItemSelectedListener {

	final UnInstallActivity activity;

	UnInstallSpinnerSelectListener(UnInstallActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.onSpinnerSelected(parent, view);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
