/*
 * Task that calls scanAndSync on each storage volume path in turn. Any exception, including one
 * from the volume lookup, is logged and ends the loop, so later volumes are skipped; the task
 * always returns null.
 */
package com.obdevo.tv.business.scan;

import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.util.StorageUtils;

class ClearAllTask implements TaskManager.Task
{

    final MediaScanner scanner;

    ClearAllTask(MediaScanner scanner)
    {
        this.scanner = scanner;
    }

    @Override
    public Object call()
    {
        try
        {
            String[] paths = StorageUtils.getVolumePaths();
            for (int i = 0; i < paths.length; ++i)
            {
                scanner.scanAndSync(paths[i]);
            }
        } catch (Exception e)
        {
            LogUtils.logException(e);
        }

        return null;
    }

}
