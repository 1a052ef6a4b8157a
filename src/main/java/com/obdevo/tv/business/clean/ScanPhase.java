/*
 * Creates the scan tasks, one per category, through the inherited getOrCreateTask. createAllGroups
 * requests all seven categories in a fixed order and returns the size of tasks. createScanGroup
 * maps each category to its scan task class and attaches a ScanPhaseCallback, so task changes flow
 * back to this phase through forwardTask.
 */
package com.obdevo.tv.business.clean;

import com.obdevo.tv.business.clean.group.AdLogTask;
import com.obdevo.tv.business.clean.group.ApkFileTask;
import com.obdevo.tv.business.clean.group.AppCacheTask;
import com.obdevo.tv.business.clean.group.AppRemainTask;
import com.obdevo.tv.business.clean.group.AppRubbishScanTask;
import com.obdevo.tv.business.clean.group.BigOutdatedTask;
import com.obdevo.tv.business.clean.group.CleanTask;
import com.obdevo.tv.business.clean.group.MemoryTask;
import com.obdevo.tv.business.clean.group.TaskGroup;

import java.util.List;

/**
 * 扫描阶段管理器
 */
class ScanPhase extends CleanTaskManager {
    /**
     * 创建的是扫描任务
     */
    @Override
    protected CleanTask createTask(CleanTypes.CleanCategory type, List list) {
        // The list argument is not used here; createScanGroup builds the task without items.
        return createScanGroup(type, list);
    }

    public CleanTask getGroup(CleanTypes.CleanCategory type) {
        // Requests the task with null items, since scan tasks are built without a list.
        return getOrCreateTask(type, null);
    }

    /**
     * 创建所有扫描任务组，返回任务组数量
     */
    public int createAllGroups() {
        getGroup(CleanTypes.CleanCategory.AppCache);
        getGroup(CleanTypes.CleanCategory.ApkFile);
        getGroup(CleanTypes.CleanCategory.Memory);
        getGroup(CleanTypes.CleanCategory.AppRubbish);
        getGroup(CleanTypes.CleanCategory.AdLog);
        getGroup(CleanTypes.CleanCategory.AppRemain);
        getGroup(CleanTypes.CleanCategory.BigOutdated);
        // The returned count is the size of tasks; CleanController.start treats zero or less as
        // nothing to scan.
        return tasks.size();
    }

    protected TaskGroup createScanGroup(CleanTypes.CleanCategory type, List<TaskSet> items) {
        TaskGroup task;

        // Every CleanCategory constant has a case here; the default branch throws
        // UnsupportedOperationException.
        switch (type) {
            case AdLog:
                task = new AdLogTask();
                break;

            case AppRubbish:
                task = new AppRubbishScanTask();
                break;

            case AppCache:
                task = new AppCacheTask();
                break;

            case AppRemain:
                task = new AppRemainTask();
                break;

            case ApkFile:
                task = new ApkFileTask();
                break;

            case BigOutdated:
                task = new BigOutdatedTask();
                break;

            case Memory:
                task = new MemoryTask();
                break;

            default:
                throw new UnsupportedOperationException();
        }

        // The callback links the task back to this phase so that its changes reach forwardTask.
        task.setParent(new ScanPhaseCallback(this));
        return task;
    }
}
