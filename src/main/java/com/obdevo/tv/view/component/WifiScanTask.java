/*
 * Timer task that asks the WifiSignal to refresh its icon on each run.
 */
package com.obdevo.tv.view.component;

import java.util.TimerTask;

class WifiScanTask extends TimerTask {

    final WifiSignal signal;

    WifiScanTask(WifiSignal signal) {
        this.signal = signal;
    }

    @Override
    public void run() {
	  	signal.updateSignalIcon();
    }
}
