package com.obdevo.tv.business.scan;

import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.util.LogUtils;

import java.sql.SQLException;

class UpdateRecordTask implements TaskManager.Task
{

    final MediaScanner scanner;
    final String path;
    final String newPath;

    UpdateRecordTask(MediaScanner scanner, String path, String newPath)
    {
        this.scanner = scanner;
        this.path = path;
        this.newPath = newPath;
    }

    @Override
    public Object call()
    {
        try
        {
            // A database failure is logged and dropped, so callers always get null back.
            scanner.syncFileRecord(path, newPath, MediaScanner.ScanType.ALL);
        } catch (SQLException e)
        {
            LogUtils.logException(e);
        }
        return null;
    }

}
