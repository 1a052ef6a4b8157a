/*
 * Routes each finished clean task from the TaskManager queue back to its manager's onTaskDone,
 * which decides whether all enabled tasks have finished.
 */
package com.obdevo.tv.business.clean;

import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.clean.group.CleanTask;

class TaskManagerCallback implements TaskManager.Callback<CleanTask>{
    final CleanTaskManager manager;

    TaskManagerCallback(CleanTaskManager m){
        manager = m;
    }

    @Override
    public void onResult(CleanTask task) {
        manager.onTaskDone(task);
    }
}
