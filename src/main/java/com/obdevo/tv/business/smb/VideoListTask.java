package com.obdevo.tv.business.smb;

import com.obdevo.tv.business.TaskManager.Task;
import com.obdevo.tv.business.file.FileSorter.FileFilterType;
import com.obdevo.tv.business.scan.MediaScanner.ScanType;
import com.obdevo.tv.util.LogUtils;

import java.util.List;

class VideoListTask implements Task {
    final ScanType type;
    final FileFilterType sort;
    final String[] bucketNames;
    final boolean sorted;
    final VideoService service;

    VideoListTask(VideoService service, ScanType type, FileFilterType sort, String[] bucketNames, boolean sorted) {
        this.service = service;
        this.type = type;
        this.sort = sort;
        this.bucketNames = bucketNames;
        this.sorted = sorted;
    }

    /**
     * The service's ScanCache is used as the item filter, and the sorted flag is passed as
     * fromBucket. Any exception yields null, the same result as an empty bucket array.
     */
    @Override
    public Object call() {
        List data;
        try {
            data = service.listVideosByBuckets(type, sort, service.itemFilter, bucketNames, sorted);
        } catch (Exception e) {
            LogUtils.logException(e);
            data = null;
        }
        return data;
    }
}
