/*
 * Task for ScanManager that asks the shared MediaScanner to scan thumbnails of all types under a
 * path, passing that path's volume; StartTimerCallback receives the returned value.
 */
package com.obdevo.tv.business.scan;

import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.util.StorageUtils;

class ScanPathCallable implements TaskManager.Task
{

    final ScanManager manager;
    final String path;

    ScanPathCallable(ScanManager manager, String path)
    {
        this.manager = manager;
        this.path = path;
    }

    @Override
    public Object call()
    {
        return MediaScanner.getInstance().scanThumb(StorageUtils.getVolumePath(path), path, MediaScanner.ScanType.ALL);
    }

}
