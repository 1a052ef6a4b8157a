/*
 * Timer tick that posts a progress refresh to the UI thread only while the controls are visible,
 * so hidden controls are not updated.
 */
package com.obdevo.tv.view;

import java.util.TimerTask;

class VideoProgressTimerTask extends TimerTask {

	final VideoPlayActivity activity;

	VideoProgressTimerTask(VideoPlayActivity activity) {

		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.controlsVisible) {
			activity.runOnUiThread(new VideoProgressUpdateTask(this));
		}
	}
}
