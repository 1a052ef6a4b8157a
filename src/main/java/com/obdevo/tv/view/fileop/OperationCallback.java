/*
 * Relays the start and end of a file operation from the operator to the fragment's
 * onOperationStart and onOperationFinish, and holds no state of its own.
 */
package com.obdevo.tv.view.fileop;

import com.obdevo.tv.business.file.operation.FileOperator;

/**
 * 文件操作回调
 *
 */
class OperationCallback implements FileOperator.OperationListener {
    final FileOperateFragment owner;

    OperationCallback(FileOperateFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {
        owner.onOperationStart();
    }

    @Override
    public void onFinish() {
        owner.onOperationFinish();
    }
}
