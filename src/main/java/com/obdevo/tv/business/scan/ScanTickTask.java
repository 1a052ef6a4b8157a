/*
 * Timer tick, run on the timer's thread, that stops the manager's timer once no workers are left
 * and posts an IntValueEvent of 4 on every tick, including the last.
 */
package com.obdevo.tv.business.scan;

import com.obdevo.tv.business.event.EventPoster;
import com.obdevo.tv.business.event.IntValueEvent;

import java.util.TimerTask;

class ScanTickTask extends TimerTask
{

    final ScanManager manager;

    ScanTickTask(ScanManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void run()
    {
        if (!manager.hasWorkers())
            manager.stopTimer();

        EventPoster.postEvent(new IntValueEvent(4));
    }

}
