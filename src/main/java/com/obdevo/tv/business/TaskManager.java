/*
 * Runs submitted tasks through AsyncTask workers on a small pool and hands each result to its
 * callback. execute and enqueue post a TaskStarter through GlobalApplication.post, which creates a
 * Worker; the worker registers itself in runningWorkers before running and removes itself on
 * finish or cancel. That shared list, locked on itself, is what cancel, hasWorkers, isRunning and
 * isExecuting search by task id.
 */
package com.obdevo.tv.business;

import android.os.AsyncTask;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.util.LogUtils;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class TaskManager {
    public interface Task<T> {
        T call();
    }
    
    public interface Callback<T> {
        void onResult(T result);
    }

    final List<Worker> runningWorkers = new Vector<Worker>();
    /**
     * Two core and two maximum threads with an unbounded queue, so at most two tasks run at once
     * and the rest wait; idle threads end after 30 seconds because core timeout is allowed in the
     * constructor.
     */
    ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public TaskManager() {
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * 执行任务
     * 
     * @param task
     *            任务
     * @param callback
     *            任务执行回调
     */
    public void execute(Task task, Callback callback) {
        // Id -1 marks an untracked task, so cancel(-1) or isRunning(-1) would match every task
        // submitted this way.
        enqueue(task, callback, -1, false);
    }
    
    protected void enqueue(Task task, Callback callback, int taskId,
            boolean cancelExisting) {
        GlobalApplication.post(new TaskStarter(this, cancelExisting, taskId, task, callback));
    }

    /**
     * Uses cancel(true), so a running task may be interrupted; the worker leaves the list in
     * onCancelled and its callback is not invoked.
     */
    protected void cancel(int taskId) {
        synchronized (runningWorkers) {
            for (Worker w : runningWorkers) {
                if (w.taskId == taskId) {
                    w.cancel(true);
                }
            }
        }
    }
    public boolean hasWorkers() {
        synchronized (runningWorkers) {
            return runningWorkers.size() > 0;
        }
    }

    public boolean isRunning(int taskId) {
        synchronized (runningWorkers) {
            for (Worker worker : runningWorkers) {
                if (worker.taskId == taskId) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Unlike isRunning, which also counts workers still waiting in the pool queue, this is true
     * only once doInBackground has started.
     */
    public boolean isExecuting(int taskId){
        synchronized (runningWorkers) {
            for (Worker worker : runningWorkers) {
                if (worker.taskId == taskId && worker.running) {
                    return true;
                }
            }
        }
        return false;
    }
    
   protected class Worker extends AsyncTask {
        private Task task;
        private Callback callback;
        public int taskId = -1;
        public boolean running;

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                running = true;
                // Expects exactly the task and callback passed by TaskStarter; any other argument
                // count gives a null result, and exceptions from the task are logged and also give
                // null.
                if (params.length == 2) {
                    task = (Task) params[0];
                    callback = (Callback) params[1];
                    if (task != null) {
                        return task.call();
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            try {
                running = false;
                synchronized (runningWorkers) {
                    runningWorkers.add(this);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        protected void onCancelled() {
            try {
                running = false;
                synchronized (runningWorkers) {
                    runningWorkers.remove(this);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                running = false;
                synchronized (runningWorkers) {
                    runningWorkers.remove(this);
                }
                // The cancelled check keeps a result from reaching the callback when cancel races
                // with completion.
                if (callback != null && !isCancelled()) {
                    callback.onResult(result);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };
    
}
