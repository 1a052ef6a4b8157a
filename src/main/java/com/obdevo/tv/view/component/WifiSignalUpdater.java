/*
 * Runs on the UI thread and sets the icon for the current level; at level 0 with an Ethernet
 * connection, the wired icon replaces the empty-signal icon.
 */
package com.obdevo.tv.view.component;

import com.obdevo.tv.util.NetworkUtils;

class WifiSignalUpdater implements Runnable {

    final WifiSignal signal;

    WifiSignalUpdater(WifiSignal signal) {
        this.signal = signal;
    }

    @Override
    public void run() {
        int level = signal.getSignal();
        signal.setBackgroundResource(signal.SIGNAL_ICONS[level]);
        if(level == 0 && NetworkUtils.isEthernetConnected() ){
            signal.setBackgroundResource(signal.WIRED_ICON);
        }
    }
}
