/*
 * Runs the actual deletion for a category: setItems supplies the chosen TaskSets and setType the
 * category before start. performClean walks the enabled sets in order. It marks each one Doing,
 * deletes its entries through deleteSet, marks it Done and counts it. For the APK and big-file
 * categories, the count is then recorded through CleanLog. Each deleted file, but no directory,
 * triggers a request to BackgroundService to update the media store.
 */
package com.obdevo.tv.business.clean.group;

import android.content.Intent;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.util.CleanLog;
import com.obdevo.tv.util.FileUtils;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.business.category.OperationItem;
import com.obdevo.tv.business.clean.CleanTypes.CleanCategory;
import com.obdevo.tv.business.clean.CleanTypes.ItemState;
import com.obdevo.tv.business.clean.TaskSet;
import com.obdevo.tv.system.service.BackgroundService;
import com.obdevo.tv.umeng.CleanDef;

import java.io.IOException;
import java.util.List;

/**
 * <pre>
 * 定义：
 * -任务：执行清理命令；
 * </pre>
 */
public class DeleteTask extends CleanTask {
    private CleanCategory type;

    @Override
    public boolean isSelectable() {
        return true;
    }

    public void setItems(List<TaskSet> items) {
        if (items == null) {
            // Null is refused; an empty list is accepted but makes performClean return false.
            throw new IllegalArgumentException();
        }
        this.items = items;
    }

    public void setType(CleanCategory type) {
        this.type = type;
    }

    @Override
    public CleanCategory getType() {
        return type;
    }

    @Override
    protected boolean performClean() {
        if (items == null || items.size() == 0) {
            // Having nothing to delete counts as not completed.
            return false;
        }

        int total = 0;
        for (TaskSet item : items) {
            if (isCancelled()) {
                return false;
            }
            if (item.isEnabled()) {
                item.state = ItemState.Doing;
                // running stays true after Done; only an I/O failure in deleteSet clears it.
                item.running = true;
                // A cancelled item stays pending, so it is neither counted nor hidden as Done.
                if (!deleteSet(item)) {
                    return false;
                }
                item.state = ItemState.Done;
                onItemChanged(item);
                total++;
            }
        }

        String value = null;
        // Only these two categories are recorded. For example, three APK sets deleted records
        // ApkFileSelect with a total of 3.
        if (type == CleanCategory.ApkFile) {
            value = CleanDef.SelectCount.ApkFileSelect.name();
        } else if (type == CleanCategory.BigOutdated) {
            value = CleanDef.SelectCount.BigFileSelect.name();
        }
        if (value != null) {
            // total counts the sets that reached Done, including sets whose deletion stopped on an
            // I/O error.
            CleanLog.record(this, "clean1", "SelectCount",
                    value, 0, 1000, 5, total);
        }
        return true;
    }

    /**
     * 删除某一个组
     * @param set
     * @return 被取消时返回false
     */
    protected boolean deleteSet(TaskSet set) {
        List<OperationItem> items = set.getItems();
        if (items != null) {
            for (OperationItem entry : items) {
                try {
                    if (isCancelled()) {
                        return false;
                    }

                    String path = entry.path;
                    setLabel(path);
                    // Deletion happens before the scan request, so the media store is told about a
                    // path that is already gone.
                    FileUtils.delete(path);
                    if (!entry.directory) {
                        requestMediaScan(path);
                    }
                } catch (IOException e) {
                    LogUtils.logException(e);
                    // Stops this set's remaining entries; the next set still runs.
                    set.running = false;
                    break;
                }
            }
        }
        // Returns true after an I/O error too; only a cancel returns false.
        return true;

    }

    /**
     * 请求媒体库更新
     * @param path
     */
    protected void requestMediaScan(String path) {
        try {
            // The service receives the action ACTION_PATH_DELETED and the deleted path under
            // "scan_path".
            Intent intent = new Intent(GlobalApplication.context, BackgroundService.class);
            intent.putExtra("action", BackgroundService.ACTION_PATH_DELETED);
            intent.putExtra("scan_path", path);

            GlobalApplication.context.startService(intent);
        } catch (Exception e) {
            // A failure to start the service is logged and swallowed, so a failed request never
            // stops a deletion.
            LogUtils.logException(e);
        }
    }
}
