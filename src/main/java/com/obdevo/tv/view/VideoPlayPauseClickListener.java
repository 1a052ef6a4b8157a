/*
 * Click handler that calls togglePause once per click; the button itself keeps no state.
 */
package com.obdevo.tv.view;

import android.view.View;

class VideoPlayPauseClickListener implements View.OnClickListener {

	final VideoPlayActivity activity;

	VideoPlayPauseClickListener(VideoPlayActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.togglePause();
	}

}
