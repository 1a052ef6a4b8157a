package com.obdevo.tv.view;

/**
 * Loads the catalog of the tab at index, after the one ItemLoadCallback got.
 */
class LoadNextRunnable implements Runnable {
    final ItemLoadCallback callback;
    final int index;

    LoadNextRunnable(ItemLoadCallback callback, int index) {
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void run() {
        callback.activity.loadCatalog(index);
    }
}
