/*
 * Moves the list selection to the item whose name matches the fragment's pending selection name,
 * then clears that name.
 */
package com.obdevo.tv.view.fileop;

import android.text.TextUtils;

import com.obdevo.tv.business.category.FileInfo;

class PendingSelectRunnable implements Runnable {
    final FileOperateFragment owner;

    PendingSelectRunnable(FileOperateFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(owner.pendingSelectName)) {
            // select the pending item in the file list
            if (owner.listController != null && owner.fileList != null && owner.fileList.size() > 0) {
                for (int i = 0; i < owner.fileList.size(); i++) {
                    FileInfo item = owner.fileList.get(i);
                    // Matches by exact name and stops at the first hit, so with duplicate names
                    // the earliest position wins.
                    if (owner.pendingSelectName.equals(item.name)) {
                        owner.listController.setSelection(i);
                        break;
                    }
                }
            }

            // Cleared even when nothing matched or the list was empty, so a pending name is tried
            // only once.
            owner.pendingSelectName = null;
        }
    }
}
