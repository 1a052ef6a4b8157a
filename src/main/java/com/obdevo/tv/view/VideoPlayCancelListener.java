/*
 * Runs the same steps as VideoPlayDialogOkListener except the dismiss, because a cancelled dialog
 * is already closing.
 */
package com.obdevo.tv.view;

import android.content.DialogInterface;

class VideoPlayCancelListener implements DialogInterface.OnCancelListener {

	final VideoPlayActivity activity;

	VideoPlayCancelListener(VideoPlayActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.controller.setPlayMode(0);
		activity.syncPlayState(0);
		activity.handler.sendEmptyMessage(0);
	}

}
