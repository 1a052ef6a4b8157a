/*
 * Each run sets the TimeBar's text to the current local time as 24-hour hours and minutes, e.g.
 * 09:05.
 */
package com.obdevo.tv.view.component;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class TimeTextUpdater implements Runnable {

    final TimeBar timeBar;

    TimeTextUpdater(TimeBar timeBar) {
        this.timeBar = timeBar;
    }

    @Override
    public void run() {
        timeBar.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
    }
}
