/*
 * Dispatches on the activity's current playerState to the idle, preparing or prepared handler. Any
 * other state ends the run without effect.
 */
package com.obdevo.tv.view;

class VideoPlayerStateTask implements Runnable {

	final VideoPlayActivity activity;

	VideoPlayerStateTask(VideoPlayActivity activity) {

		this.activity = activity;
	}

	@Override
	public void run() {

		switch (activity.playerState) {
			case PLAYER_IDLE:
				activity.handlePlayerIdle();
				break;

			case PLAYER_PREPARING:
				activity.handlePreparing();
				break;

			case PLAYER_PREPARED:
				activity.handlePrepared();
				break;
			default:
				break;

		}
	}

}
