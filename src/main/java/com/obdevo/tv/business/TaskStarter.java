/*
 * Carries one submission from TaskManager.enqueue and, when run, optionally cancels workers with
 * the same id, then starts a new Worker on the owner's executor.
 */
package com.obdevo.tv.business;

import com.obdevo.tv.util.LogUtils;

class TaskStarter implements Runnable {
    final boolean cancelExisting;
    final int taskId;
    final TaskManager.Task task;
    final TaskManager.Callback callback;
    final TaskManager owner;
    
    TaskStarter(TaskManager owner, boolean cancelExisting, int taskId, TaskManager.Task task, TaskManager.Callback callback){
        this.owner = owner;
        this.cancelExisting = cancelExisting;
        this.taskId = taskId;
        this.task = task;
        this.callback = callback;
    }
    
    @Override
    public void run() {
        try {
            // The lock is reentrant, so cancel and the worker's onPreExecute, which lock the same
            // list, run inside it; isRunning never sees the gap between old and new worker.
            synchronized (owner.runningWorkers) {
                if(cancelExisting) {
                    owner.cancel(taskId);
                }
                TaskManager.Worker worker = null;
                try {
                worker = owner.new Worker();
                worker.taskId = taskId;
                // If this throws, for example when the executor rejects the task, the catch below
                // drops the worker from the list so it is not counted as running.
                worker.executeOnExecutor(owner.executor, task, callback);
            } catch (Exception e) {
                LogUtils.logException(e);
                if (worker != null) {
                    try {
                        synchronized (owner.runningWorkers) {
                            owner.runningWorkers.remove(worker);
                        }
                    } catch (Exception e2) {
                        LogUtils.logException(e2);
                    }
                }
            }
            }
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
    }
}
