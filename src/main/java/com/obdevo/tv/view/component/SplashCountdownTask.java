package com.obdevo.tv.view.component;

import java.util.TimerTask;

/**
 * One countdown tick of the splash, run on the UI thread because it touches views.
 */
class SplashCountdownTask extends TimerTask {

	final SplashView view;

	SplashCountdownTask(SplashView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.post(new Runnable() {
			@Override
			public void run() {
				view.tickCountdown();
			}
		});
	}
}
