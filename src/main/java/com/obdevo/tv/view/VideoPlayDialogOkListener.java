/*
 * Dismisses the dialog, then sets play mode 0 on the controller, syncs play state 0 and sends
 * message 0 to the handler. These are the same steps VideoPlayCancelListener takes on cancel.
 */
package com.obdevo.tv.view;

import android.view.View;

import com.obdevo.tv.view.dialog.ConfirmDialog;

class VideoPlayDialogOkListener implements View.OnClickListener {

	final VideoPlayActivity activity;
	final ConfirmDialog dialog;

	VideoPlayDialogOkListener(VideoPlayActivity activity, ConfirmDialog dialog) {

		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.controller.setPlayMode(0);
		activity.syncPlayState(0);
		activity.handler.sendEmptyMessage(0);
	}

}
