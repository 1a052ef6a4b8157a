/*
 * Builds the clean tasks: Memory gets a MemoryCleanTask, AppRubbish gets an AppRubbishTask, and
 * any other category gets a plain DeleteTask. Each task receives the given items and category, and
 * reports changes to this phase through a CleaningPhaseCallback.
 */
package com.obdevo.tv.business.clean;

import com.obdevo.tv.business.clean.group.AppRubbishTask;
import com.obdevo.tv.business.clean.group.CleanTask;
import com.obdevo.tv.business.clean.group.DeleteTask;
import com.obdevo.tv.business.clean.group.MemoryCleanTask;

import java.util.List;

/**
 * 清理阶段
 */
class CleaningPhase extends CleanTaskManager {
    @Override
    protected CleanTask createTask(CleanTypes.CleanCategory type, List<TaskSet> items) {
        DeleteTask task;
        if (type == CleanTypes.CleanCategory.Memory) {
            task = new MemoryCleanTask();
        } else if (type == CleanTypes.CleanCategory.AppRubbish) {
            task = new AppRubbishTask();
        } else {
            task = new DeleteTask();
        }

        task.setItems(items);
        task.setType(type);
        task.setParent(new CleaningPhaseCallback(this));

        return task;
    }
}
