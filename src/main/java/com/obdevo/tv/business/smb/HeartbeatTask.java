/*
 * Timer task that checks whether the owning scanner is still scanning. If it is, the task posts
 * event 5. If not, it resets the owner and then posts event 7.
 */
package com.obdevo.tv.business.smb;

import com.obdevo.tv.business.event.EventPoster;
import com.obdevo.tv.business.event.IntValueEvent;

import java.util.TimerTask;

class HeartbeatTask extends TimerTask {
    final SmbVideoScanner owner;

   HeartbeatTask(SmbVideoScanner owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        final boolean isAlive = owner.isScanning();
        if(isAlive) {
            EventPoster.postEvent(new IntValueEvent(5));
        } else {
            owner.reset();
            EventPoster.postEvent(new IntValueEvent(7));
        }
    }
}
