/*
 * Click handler that asks the video activity to play the previous item; the clicked view is not
 * used.
 */
package com.obdevo.tv.view;

import android.view.View;

class VideoPlayPrevClickListener implements View.OnClickListener {

	final VideoPlayActivity activity;

	VideoPlayPrevClickListener(VideoPlayActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.playPrevious();
	}

}
