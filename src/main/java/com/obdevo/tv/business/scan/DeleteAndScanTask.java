/*
 * Task that clears the scanner's database records for one path, then rescans that same path for
 * all media types, in that order; it returns null.
 */
package com.obdevo.tv.business.scan;

import com.obdevo.tv.business.TaskManager;

class DeleteAndScanTask implements TaskManager.Task
{

    final MediaScanner scanner;
    final String path;

    DeleteAndScanTask(MediaScanner scanner, String path)
    {
        this.scanner = scanner;
        this.path = path;
    }

    @Override
    public Object call()
    {
        scanner.clearDatabase(path);
        scanner.scanPath(path, true, MediaScanner.ScanType.ALL);

        return null;
    }

}
