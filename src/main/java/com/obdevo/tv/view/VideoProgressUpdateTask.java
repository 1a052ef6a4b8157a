/*
 * Runs on the UI thread and refreshes the progress display of the activity reached through the
 * timer task.
 */
package com.obdevo.tv.view;

class VideoProgressUpdateTask implements Runnable {

	final VideoProgressTimerTask timerTask;

	VideoProgressUpdateTask(VideoProgressTimerTask timerTask) {

		this.timerTask = timerTask;
	}

	@Override
	public void run() {
		timerTask.activity.refreshProgress();
	}

}
