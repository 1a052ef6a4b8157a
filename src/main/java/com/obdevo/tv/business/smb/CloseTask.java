package com.obdevo.tv.business.smb;

import com.obdevo.tv.business.TaskManager.Task;
import com.obdevo.tv.util.LogUtils;

import java.sql.SQLException;

/**
 * Closes the path on the owner. Database errors are only logged, and the task always returns null.
 */
class CloseTask implements Task {
    final FileOperator owner;
    final String path;

    CloseTask(FileOperator owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public Object call() {
        try {
            owner.closeFile(path);
        } catch (SQLException e) {
            LogUtils.logException(e);
        }
        return null;
    }
}
