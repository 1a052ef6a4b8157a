/*
 * Task that syncs the database record of one file within its volume for all media types. A
 * SQLException is logged and the task still returns null; other exceptions are not caught here.
 */
package com.obdevo.tv.business.scan;

import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.util.LogUtils;

import java.sql.SQLException;

class UpdateRecordTask implements TaskManager.Task
{

    final MediaScanner scanner;
    final String volumePath;
    final String filePath;

    UpdateRecordTask(MediaScanner scanner, String volumePath, String filePath)
    {
        this.scanner = scanner;
        this.volumePath = volumePath;
        this.filePath = filePath;
    }

    @Override
    public Object call()
    {
        try
        {
            scanner.syncFileRecord(volumePath, filePath, MediaScanner.ScanType.ALL);
        } catch (SQLException e)
        {
            LogUtils.logException(e);
        }
        return null;
    }

}
