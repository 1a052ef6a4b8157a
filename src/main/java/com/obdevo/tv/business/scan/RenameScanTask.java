package com.obdevo.tv.business.scan;

import com.obdevo.tv.business.TaskManager;

class RenameScanTask implements TaskManager.Task
{

    final MediaScanner scanner;
    final String oldPath;
    final String newPath;

    RenameScanTask(MediaScanner scanner, String oldPath, String newPath)
    {
        this.scanner = scanner;
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    @Override
    public Object call()
    {
        // Passes both paths to the scanner in one call rather than doing a delete followed by a
        // scan.
        scanner.scanPath(oldPath, newPath, MediaScanner.ScanType.ALL);

        return null;
    }

}
