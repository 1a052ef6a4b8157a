/*
 * Wraps the owner's countByCategory as a task, using the owner's scanCache as the filter, and
 * returns null if counting throws.
 */
package com.obdevo.tv.business.category;

import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.scan.MediaScanner;
import com.obdevo.tv.util.LogUtils;

import java.util.Arrays;

class CategoriesCountTask implements TaskManager.Task {

    final CategoryLoader owner;
    final MediaScanner.ScanType[] categories;

    CategoriesCountTask(CategoryLoader owner, MediaScanner.ScanType[] categories) {
        this.owner = owner;
        this.categories = categories;
    }

    @Override
    public Object call() {
        long timer = System.currentTimeMillis();
        try {
            return owner.countByCategory(categories, owner.scanCache);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            // This runs in finally, so the elapsed milliseconds are reported on success and on
            // failure. A null array gives the subject "_t".
            owner.reportTiming((categories == null ? "" : Arrays.toString(categories)) + "_t", (int)(System.currentTimeMillis() - timer));
        }
        return null;
    }
}
