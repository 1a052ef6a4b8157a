package com.obdevo.tv.business.smb;

import com.obdevo.tv.business.TaskManager.Task;
import com.obdevo.tv.business.event.EventPoster;
import com.obdevo.tv.business.event.IntValueEvent;

/**
 * Posts event 6, then has the owner scan the saved devices; the result is the number of videos found.
 */
class ScanDevicesTask implements Task {
     final SmbVideoScanner owner;

    ScanDevicesTask(SmbVideoScanner owner) {
        this.owner = owner;
    }

    @Override
    public Object call() {
        EventPoster.postEvent(new IntValueEvent(6));
        return owner.scanSavedDevices();
    }
}
