/*
 * Click handler that asks the video activity to play the next item; the clicked view is not used.
 */
package com.obdevo.tv.view;

import android.view.View;

class VideoPlayNextClickListener implements View.OnClickListener {

	final VideoPlayActivity activity;

	VideoPlayNextClickListener(VideoPlayActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.playNext();
	}

}
