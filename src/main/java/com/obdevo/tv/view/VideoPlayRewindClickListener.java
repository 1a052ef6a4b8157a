/*
 * Click handler that makes one rewind call on the video activity per click.
 */
package com.obdevo.tv.view;

import android.view.View;

class VideoPlayRewindClickListener implements View.OnClickListener {

	final VideoPlayActivity activity;

	VideoPlayRewindClickListener(VideoPlayActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.rewind();
	}

}
