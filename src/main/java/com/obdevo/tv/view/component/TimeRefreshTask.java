package com.obdevo.tv.view.component;

import java.util.TimerTask;

class TimeRefreshTask extends TimerTask {

    final TimeBar timeBar;

    TimeRefreshTask(TimeBar timeBar) {
        this.timeBar = timeBar;
    }

    @Override
    public void run() {
        // Runs on the timer thread; refreshTime moves the work to the UI thread.
        timeBar.refreshTime();
    }
}
