/*
 * Loads one category's items through the owner's loadCategoryItems, for one storage path or for
 * all of them, and hands the list back to the task manager. The elapsed time is reported under the
 * lowercase category name plus "_t", whether or not the load succeeds.
 */
package com.obdevo.tv.business.category;

import com.obdevo.tv.business.file.FileSorter;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.scan.MediaScanner;
import com.obdevo.tv.util.LogUtils;

import java.util.List;

/**
 * Loads one category. For Apk it also pulls in GPK items from the same storage.
 */
class CategoryLoadTask implements TaskManager.Task {

    final CategoryLoader owner;
    final MediaScanner.ScanType category;
    final FileSorter.FileFilterType sortOrder;
    final String storagePath;

    CategoryLoadTask(CategoryLoader owner, MediaScanner.ScanType category, FileSorter.FileFilterType sortOrder, String storagePath) {
        this.owner = owner;
        this.category = category;
        this.sortOrder = sortOrder;
        this.storagePath = storagePath;
    }

    @Override
    public Object call() {
        long timer = System.currentTimeMillis();
        try {
            List items = owner.loadCategoryItems(category, sortOrder, owner.scanCache, storagePath);

            if (category == MediaScanner.ScanType.Apk) {
                // The GPK load uses the same sort order, filter and storage path as the APK load.
                List<FileInfo> gpkValues = owner.loadCategoryItems(MediaScanner.ScanType.Gpk, sortOrder, owner.scanCache, storagePath);

                if (null != gpkValues && gpkValues.size() > 0) {
                    if (null == items) {
                        items = gpkValues;
                    } else {
                        // The appended GPK items land after the already sorted APK items, so the
                        // combined list is not re-sorted as a whole.
                        items.addAll(gpkValues);
                    }
                }
            }
            return items;
        } catch (Exception e) {
            LogUtils.logException(e);
            // Any exception gives null to the callback rather than a partial list.
            return null;
        } finally {
            owner.reportTiming(category.name().toLowerCase() + "_t", (int)(System.currentTimeMillis() - timer));
        }
    }
}
