/*
 * Frees memory by killing the background processes of every package listed on each enabled
 * MemoryItem. It reads the available memory from ActivityManager before and after the loop. The
 * device's total memory is recorded in megabytes before the loop, and the gain afterwards when it
 * is positive. Unlike its parent, it touches no files: deleteSet and media-scan requests are not
 * called from here.
 */
package com.obdevo.tv.business.clean.group;

import android.app.ActivityManager;
import android.content.Context;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.util.CleanLog;
import com.obdevo.tv.util.PathUtils;
import com.obdevo.tv.business.clean.CleanTypes.CleanCategory;
import com.obdevo.tv.business.clean.CleanTypes.ItemState;
import com.obdevo.tv.business.clean.TaskSet;
import com.obdevo.tv.umeng.CleanDef;

/**
 * 结束选中应用的后台进程以释放内存
 */
public class MemoryCleanTask extends DeleteTask {
    @Override
    public CleanCategory getType() {
        return CleanCategory.Memory;
    }

    @Override
    protected boolean performClean() {
        if (items == null || items.size() == 0) {
            // Having nothing to clean counts as not completed.
            return false;
        }

        ActivityManager am = (ActivityManager) GlobalApplication.context.getSystemService(Context
                .ACTIVITY_SERVICE);

        // Read before any process is killed, so the difference covers this run.
        long memoryBefore = getAvailableMemory(am);
        CleanLog.record(this, "clean1", "TotalCount",
                CleanDef.TotalCount.TotalSystemMemory.name(), 1, 100000, 100, toMegabytes
                        (PathUtils.getTotalMemory()));

        for (TaskSet item : items) {
            if (isCancelled()) {
                return false;
            }
            if (item.isEnabled()) {
                // Children must be MemoryTask.MemoryItem or the cast throws, so the null check
                // only skips null entries.
                MemoryTask.MemoryItem memory = (MemoryTask.MemoryItem) item;
                if (memory != null) {
                    memory.state = ItemState.Doing;
                    for (String packageName : memory.packageNames) {
                        // killBackgroundProcesses only ends processes the system treats as
                        // background; a foreground app keeps running.
                        am.killBackgroundProcesses(packageName);
                    }
                    item.running = true;
                    item.state = ItemState.Done;
                    onItemChanged(item);
                }
            }
        }
        // The result can be zero or negative if other work took memory meanwhile, and only a
        // positive gain is recorded. For example, 500 MB available before and 620 MB after records
        // 120.
        long released = getAvailableMemory(am) - memoryBefore;
        if (released > 0) {
            CleanLog.record(this, "clean1", "SelectCount", CleanDef.SelectCount.MemoryClean.name(), 1, 100000, 100, toMegabytes(released));
        }
        return true;
    }

    private int toMegabytes(long length){
        int megabytes;
        // Converts to whole megabytes, rounded down: 5,000,000 bytes divided by 1,048,576 gives 4.
        // A result above Integer.MAX_VALUE is clamped to it.
        if(length / (1024 * 1024) > Integer.MAX_VALUE){
            megabytes = Integer.MAX_VALUE;
        }else {
            megabytes = (int) (length / (1024 * 1024));
        }

        return megabytes;
    }

    /**
     * 获取可用内存信息
     */
    private long getAvailableMemory(ActivityManager am){
        // 获取android当前可用内存大小
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        // availMem is in bytes.
        return mi.availMem;
    }
}
