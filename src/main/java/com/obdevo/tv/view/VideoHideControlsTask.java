/*
 * Runs on the UI thread and hides the player controls, but only while the media player is playing
 * and the controls are currently visible.
 */
package com.obdevo.tv.view;

class VideoHideControlsTask implements Runnable {

	final VideoHideControlsTimerTask timerTask;

	VideoHideControlsTask(VideoHideControlsTimerTask timerTask) {

		this.timerTask = timerTask;
	}

	@Override
	public void run() {
		if (timerTask.activity.mediaPlayer.isPlaying()) {
			if (timerTask.activity.controlsVisible) {
				timerTask.activity.setControlsVisible(false);
			}
		}
	}

}
