package com.obdevo.tv.business.scan;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.business.event.EventPoster;
import com.obdevo.tv.business.event.IntValueEvent;

import java.util.TimerTask;

class ScanStatusTask extends TimerTask
{

    final MediaScanner scanner;

    ScanStatusTask(MediaScanner scanner)
    {
        this.scanner = scanner;
    }

    @Override
    public void run()
    {
        // Checked on the main thread, after the scan queued with the timer's start has registered
        // its worker there, so "over" never comes before the scan.
        GlobalApplication.post(new Runnable()
        {
            @Override
            public void run()
            {
                postStatus();
            }
        });
    }

    private void postStatus()
    {
        // Posts 1 each tick while scanning. Once scanning stops, it stops the timer and posts 2.
        if (scanner.isScanning())
        {
            EventPoster.postEvent(new IntValueEvent(1));
        } else
        {
            scanner.stopTimer();
            EventPoster.postEvent(new IntValueEvent(2));
        }
    }

}
