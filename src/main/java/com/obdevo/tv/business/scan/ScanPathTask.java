/*
 * Task that scans one path with the true flag and all media types through the given scanner, then
 * returns null; exceptions are not caught.
 */
package com.obdevo.tv.business.scan;

import com.obdevo.tv.business.TaskManager;

class ScanPathTask implements TaskManager.Task
{

    final MediaScanner scanner;
    final String path;

    ScanPathTask(MediaScanner scanner, String path)
    {
        this.scanner = scanner;
        this.path = path;
    }

    @Override
    public Object call()
    {
        scanner.scanPath(path, true, MediaScanner.ScanType.ALL);
        return null;
    }

}
