package com.obdevo.tv.view.fileop;

/**
 * Redraws the progress dialog from the operation manager (posted to the UI thread by the watcher).
 */
class ProgressRefreshRunnable implements Runnable {
    final OperationWatcher watcher;

    ProgressRefreshRunnable(OperationWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void run() {
        watcher.owner.updateProgress();
    }
}
