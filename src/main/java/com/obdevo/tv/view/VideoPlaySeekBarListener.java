package com.obdevo.tv.view;

import android.widget.SeekBar;

class VideoPlaySeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final VideoPlayActivity activity;

	VideoPlaySeekBarListener(VideoPlayActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The label follows every progress change, user-driven or not. The actual seek waits until
		// tracking stops, or until the key that moved the thumb is released (VideoPlayActivity.onKeyUp).
		activity.updateSeekLabel(activity.seekBar, progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		activity.seekTo(seekBar.getProgress());
	}

}
