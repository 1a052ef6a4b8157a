/*
 * Restores playback on the activity whenever the dialog is dismissed, whether by a button or by a
 * cancel.
 */
package com.obdevo.tv.view;

import android.content.DialogInterface;

class VideoPlayDismissListener implements DialogInterface.OnDismissListener {

	final VideoPlayActivity activity;

	VideoPlayDismissListener(VideoPlayActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.restorePlayback();
	}

}
