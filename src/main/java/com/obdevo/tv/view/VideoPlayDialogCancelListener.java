/*
 * Dismisses the dialog and sends message 0 to the activity handler. Unlike
 * VideoPlayDialogOkListener, it leaves the controller's play mode untouched.
 */
package com.obdevo.tv.view;

import android.view.View;

import com.obdevo.tv.view.dialog.ConfirmDialog;

class VideoPlayDialogCancelListener implements View.OnClickListener {

	final VideoPlayActivity activity;
	final ConfirmDialog dialog;

	VideoPlayDialogCancelListener(VideoPlayActivity activity, ConfirmDialog dialog) {

		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.handler.sendEmptyMessage(0);
	}

}
