/*
 * Timer tick that posts a hide-controls task to the UI thread unless ignoreHide is set. When the
 * flag is set, it is cleared, so that tick alone is skipped.
 */
package com.obdevo.tv.view;

import java.util.TimerTask;

class VideoHideControlsTimerTask extends TimerTask {

	final VideoPlayActivity activity;

	VideoHideControlsTimerTask(VideoPlayActivity activity) {

		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.ignoreHide) {
			activity.ignoreHide = false;
		} else {
			activity.runOnUiThread(new VideoHideControlsTask(this));
		}
	}
}
