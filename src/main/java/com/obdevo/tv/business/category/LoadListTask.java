/*
 * Runs the owner's queryCategory with a caller-supplied filter and returns folder buckets for
 * Image or Video, or null when the query fails. Unlike the other tasks in this package, it does
 * not use the owner's scanCache and reports no timing.
 */
package com.obdevo.tv.business.category;

import com.obdevo.tv.business.file.FileSorter;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.fileopen.filter.ItemFilter;
import com.obdevo.tv.business.scan.MediaScanner;

class LoadListTask implements TaskManager.Task {

    final CategoryLoader owner;
    final MediaScanner.ScanType category;
    final FileSorter.FileFilterType sortOrder;
    final ItemFilter filter;


    LoadListTask(CategoryLoader owner, MediaScanner.ScanType category, FileSorter.FileFilterType sortOrder, ItemFilter filter) {
        this.owner = owner;
        this.category = category;
        this.sortOrder = sortOrder;
        this.filter = filter;
    }

    @Override
    public Object call() {
        return owner.queryCategory(category, sortOrder, filter);
    }
}
