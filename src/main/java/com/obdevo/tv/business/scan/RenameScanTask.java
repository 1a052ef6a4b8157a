/*
 * Task that rescans one file inside its volume for all media types through the three-argument
 * scanPath. It returns null and does not catch exceptions.
 */
package com.obdevo.tv.business.scan;

import com.obdevo.tv.business.TaskManager;

class RenameScanTask implements TaskManager.Task
{

    final MediaScanner scanner;
    final String volumePath;
    final String filePath;

    RenameScanTask(MediaScanner scanner, String volumePath, String filePath)
    {
        this.scanner = scanner;
        this.volumePath = volumePath;
        this.filePath = filePath;
    }

    @Override
    public Object call()
    {
        scanner.scanPath(volumePath, filePath, MediaScanner.ScanType.ALL);

        return null;
    }

}
