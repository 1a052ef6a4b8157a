/*
 * Singleton that runs MediaScanner.scanThumb on a TaskManager worker and, when the result is true,
 * starts a timer that ticks once a second. The tick task stops the timer once no workers remain.
 * startTimer and stopTimer are synchronized, and the null check keeps at most one timer running.
 */
package com.obdevo.tv.business.scan;

import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.util.LogUtils;

import java.util.Timer;

public class ScanManager extends TaskManager
{
    private static ScanManager instance = new ScanManager();
    private Timer timer;

    public static ScanManager getInstance()
    {
        return instance;
    }

    public void startScan(String path)
    {
        try
        {
            execute(new ScanPathCallable(this, path), new StartTimerCallback(this));
        } catch (Exception e)
        {
            LogUtils.logException(e);
        }
    }

    final synchronized void startTimer()
    {
        if (timer != null)
            return;
        timer = new Timer();
        // Delay 0, so the first tick fires at once.
        timer.schedule(new ScanTickTask(this), 0, 1000);
    }

    final synchronized void stopTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }
}
