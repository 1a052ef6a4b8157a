/*
 * Callback that starts the ScanManager timer only when the result is true; a null result throws
 * when it is unboxed.
 */
package com.obdevo.tv.business.scan;

import com.obdevo.tv.business.TaskManager;

class StartTimerCallback implements TaskManager.Callback<Boolean>
{

    final ScanManager manager;

    StartTimerCallback(ScanManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void onResult(Boolean result)
    {
        if (result)
        {
            manager.startTimer();
        }
    }

}
