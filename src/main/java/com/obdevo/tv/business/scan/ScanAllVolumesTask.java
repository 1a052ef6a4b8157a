/*
 * Task that calls scanPath with the true flag and ALL types on each volume path in order. It
 * catches nothing, so one failure stops the remaining volumes.
 */
package com.obdevo.tv.business.scan;

import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.util.StorageUtils;

class ScanAllVolumesTask implements TaskManager.Task {
    final MediaScanner scanner;

    ScanAllVolumesTask(MediaScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public Object call() {
        String[] paths = StorageUtils.getVolumePaths();
        for (int i = 0; i < paths.length; i++) {
            scanner.scanPath(paths[i], true, MediaScanner.ScanType.ALL);
        }

        return null;
    }}
