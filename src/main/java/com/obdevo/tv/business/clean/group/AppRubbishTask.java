/*
 * Deletes leftover files of uninstalled apps. It keeps DeleteTask's run loop but replaces
 * deleteSet. Before deleting an entry, it asks the set, which must be an AppRubbishItem, for that
 * entry's registration, and it skips a registered entry whose pinned flag is false. Entries with
 * no registration, and pinned ones, are deleted. updateProgress is overridden with an empty body,
 * so changed items report no progress.
 */
package com.obdevo.tv.business.clean.group;

import com.obdevo.tv.util.FileUtils;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.business.category.OperationItem;
import com.obdevo.tv.business.clean.CleanTypes.CleanCategory;
import com.obdevo.tv.business.clean.TaskSet;

import java.io.IOException;
import java.util.List;

/**
 * 应用卸载残留的清理任务；
 */
public class AppRubbishTask extends DeleteTask {

    @Override
    public CleanCategory getType() {
        return CleanCategory.AppRubbish;
    }

    /**
     * 这个与正常删除的区别是，删除之前还要判断路径是否注册过；
     * 注册过但pinned为false的路径，不删除；
     */
    @Override
    protected boolean deleteSet(TaskSet set) {
        // Children must be AppRubbishScanTask.AppRubbishItem; any other type throws
        // ClassCastException here.
        List<OperationItem> items = set.getItems();
        AppRubbishScanTask.AppRubbishItem rubbishSet = (AppRubbishScanTask.AppRubbishItem) set;
        if (items != null) {
            for (OperationItem entry : items) {
                try {
                    if (isCancelled()) {
                        return false;
                    }

                    String path = entry.path;
                    setLabel(path);

                    // An entry with no registration is deleted by default.
                    boolean needDelete = true;
                    TaskSet.Registration r = rubbishSet.findRegistration(entry);
                    // For example, a registration with pinned false keeps the file, while pinned
                    // true lets it be deleted.
                    if (r != null && !r.pinned) {
                        needDelete = false;
                    }

                    if (!needDelete) {
                        continue;
                    }

                    // As in DeleteTask, the scan is requested after the file is removed.
                    // Directories get no scan request.
                    if (!entry.directory) {
                        // A file is removed first and a media scan is requested after it; a
                        // directory gets no scan request.
                        FileUtils.delete(path);
                        requestMediaScan(path);
                    } else {
                        FileUtils.delete(path);
                    }
                } catch (IOException e) {
                    // An I/O error marks the set as not running and skips its remaining entries;
                    // the caller still marks the set Done.
                    LogUtils.logException(e);
                    set.running = false;
                    break;
                }
            }
        }
        // Also returns true after an I/O error; only a cancel returns false.
        return true;
    }

    /**
     * 不按子项汇报进度
     */
    @Override
    protected void updateProgress() {
    }
}
