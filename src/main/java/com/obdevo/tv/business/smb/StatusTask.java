package com.obdevo.tv.business.smb;

import com.obdevo.tv.business.TaskManager.Task;
import com.obdevo.tv.business.event.EventPoster;
import com.obdevo.tv.business.event.IntValueEvent;

/**
 * Posts event 6 before reading the status, then returns the owner's status as the task result.
 */
class StatusTask implements Task {
     final FileOperator owner;

    StatusTask(FileOperator owner) {
        this.owner = owner;
    }

    @Override
    public Object call() {
        EventPoster.postEvent(new IntValueEvent(6));
        return owner.getStatus();
    }
}
