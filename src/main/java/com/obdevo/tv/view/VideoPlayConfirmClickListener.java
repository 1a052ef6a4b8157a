/*
 * On confirm, switches the controller to display mode 1 and then dismisses the dialog. Unlike the
 * other dialog listeners, it sends no handler message.
 */
package com.obdevo.tv.view;

import android.view.View;

import com.obdevo.tv.view.dialog.ConfirmDialog;

class VideoPlayConfirmClickListener implements View.OnClickListener {

	final VideoPlayActivity activity;
	final ConfirmDialog dialog;

	VideoPlayConfirmClickListener(VideoPlayActivity activity, ConfirmDialog dialog) {

		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		activity.controller.setDisplayMode(1);
		dialog.dismiss();
	}

}
