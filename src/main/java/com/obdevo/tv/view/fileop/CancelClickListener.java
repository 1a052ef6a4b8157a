/*
 * Turns a click on the cancel control into a cancel request to the fragment's operation manager.
 */
package com.obdevo.tv.view.fileop;

import android.util.Log;
import android.view.View;

import com.obdevo.tv.business.file.operation.FileOperationManager;

//操作取消
class CancelClickListener implements View.OnClickListener {
    final FileOperateFragment owner;

    CancelClickListener(FileOperateFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Log.e("file operate", "[UI]cancel event");
        FileOperationManager foManager = owner.getOperationManager();
        // Only a running operation is cancelled; a click while idle just logs.
        if (foManager.isRunning()) {
            foManager.cancel();
        }
    }
}
