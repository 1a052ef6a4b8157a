/*
 * Text view that starts a Timer when created, running TimeRefreshTask at once and then every 30
 * seconds; refreshTime hands each update to the activity's UI thread through TimeTextUpdater. The
 * context must be an Activity, and stopTimer cancels the timer.
 */
package com.obdevo.tv.view.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 每30秒刷新一次的时间文本控件
 * 
 */
public class TimeBar extends TextView {
	private Timer timer;

	public TimeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		startTimer();
	}

	public void startTimer() {
		if (null == timer) {
			timer = new Timer();
			TimerTask timerTask = new TimeRefreshTask(
					TimeBar.this);
			timer.schedule(timerTask, 0, 30000);
		}
	}

	final void refreshTime() {
		((Activity) getContext()).runOnUiThread(new TimeTextUpdater(
				TimeBar.this));
	}

	public void stopTimer() {
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
	}
}
