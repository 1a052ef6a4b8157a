/*
 * Polls the fragment's operation manager on a worker thread while it reports running, and posts a
 * ProgressRefreshRunnable to the main thread on each pass. It clears the fragment's watcherThread
 * once the operation stops.
 */
package com.obdevo.tv.view.fileop;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.business.file.operation.FileOperationManager;
import com.obdevo.tv.util.LogUtils;

class OperationWatcher implements Runnable {

    final FileOperateFragment owner;

    OperationWatcher(FileOperateFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        FileOperationManager foManager = owner.getOperationManager();
        while (foManager.isRunning()) {
            try {
                // The 100 ms pause happens only while watcherThread is set and alive; an interrupt
                // is logged and polling goes on.
                if (owner.watcherThread != null && owner.watcherThread.isAlive()) {
                    Thread.sleep(100L);
                }
            } catch (InterruptedException e) {
                LogUtils.logException(e);
            }
            GlobalApplication.post(new ProgressRefreshRunnable(this));

        }

        // set null if operation is finished
        owner.watcherThread = null;
    }
}
