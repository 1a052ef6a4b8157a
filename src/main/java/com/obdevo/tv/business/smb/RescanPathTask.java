package com.obdevo.tv.business.smb;

import com.obdevo.tv.business.TaskManager.Task;
import com.obdevo.tv.util.LogUtils;

import java.sql.SQLException;

/**
 * Rescans the path on the owner. Database errors are only logged, and the task always returns null.
 */
class RescanPathTask implements Task {
    final SmbVideoScanner owner;
    final String path;

    RescanPathTask(SmbVideoScanner owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public Object call() {
        try {
            owner.rescanPath(path);
        } catch (SQLException e) {
            LogUtils.logException(e);
        }
        return null;
    }
}
