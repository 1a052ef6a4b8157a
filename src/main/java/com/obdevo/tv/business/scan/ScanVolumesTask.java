/*
 * Task that first clears records of the chosen scan type on every volume, then rescans every
 * volume for that type with the false flag. Clearing finishes on all volumes before any rescan
 * starts, and an exception in either pass ends the task.
 */
package com.obdevo.tv.business.scan;

import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.util.StorageUtils;

class ScanVolumesTask implements TaskManager.Task
{
    final MediaScanner scanner;
    final MediaScanner.ScanType mode;

    ScanVolumesTask(MediaScanner scanner, MediaScanner.ScanType mode)
    {
        this.scanner = scanner;
        this.mode = mode;
    }

    @Override
    public Object call()
    {

        String[] paths = StorageUtils.getVolumePaths();
        for (int i = 0; i < paths.length; i++)
        {
            scanner.clearByType(paths[i], mode);
        }

        for (int i = 0; i < paths.length; i++)
        {
            scanner.scanPath(paths[i], false, mode);
        }

        return null;
    }

}
