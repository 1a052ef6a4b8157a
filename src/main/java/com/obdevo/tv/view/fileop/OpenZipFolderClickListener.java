/*
 * Answers yes to the dialog offering to open the unzipped folder: the dialog closes and the owning
 * fragment moves into the extracted folder and reloads.
 */
package com.obdevo.tv.view.fileop;

import android.view.View;

import com.obdevo.tv.view.dialog.ConfirmDialog;

/**
 * "Open the unzipped folder?" answered yes: the screen goes into the folder.
 */
class OpenZipFolderClickListener implements View.OnClickListener {
    final OperationFinishedRunnable owner;
    final ConfirmDialog dialog;
    final String path;

    OpenZipFolderClickListener(OperationFinishedRunnable owner, ConfirmDialog dialog, String path) {
        this.owner = owner;
        this.dialog = dialog;
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Drops the source file name the finished operation queued for selection, so the reload of
        // the new folder does not look for it.
        owner.owner.pendingSelectName = null;
        owner.owner.currentPath = path;
        owner.owner.refresh();
    }
}
