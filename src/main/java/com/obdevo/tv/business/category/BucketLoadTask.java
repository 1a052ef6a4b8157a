/*
 * Runs one bucket lookup as a task. call() passes the stored category, sort order, bucket names
 * and thumbnail flag to the owner's queryBucketsByName, with the owner's scanCache as the filter.
 */
package com.obdevo.tv.business.category;

import com.obdevo.tv.business.file.FileSorter;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.scan.MediaScanner;
import com.obdevo.tv.util.LogUtils;

import java.util.List;

class BucketLoadTask implements TaskManager.Task {

    final CategoryLoader owner;
    final MediaScanner.ScanType category;
    final FileSorter.FileFilterType sortOrder;
    final String[] bucketNames;
    final boolean scanThumbnails;

    BucketLoadTask(CategoryLoader owner, MediaScanner.ScanType category, FileSorter.FileFilterType sortOrder, String[] bucketNames, boolean scanThumbnails) {
        this.owner = owner;
        this.category = category;
        this.sortOrder = sortOrder;
        this.bucketNames = bucketNames;
        this.scanThumbnails = scanThumbnails;
    }

    @Override
    public Object call() {
        List values = null;
        try {
            values = owner.queryBucketsByName(category, sortOrder, owner.scanCache, bucketNames, scanThumbnails);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // A null result means either that queryBucketsByName threw or that bucketNames was null or
        // empty, which the owner also answers with null.
        return values;
    }
}
