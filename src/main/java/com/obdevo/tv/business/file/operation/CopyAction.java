package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.file.operation.FileOperationEnums.ActionType;
import com.obdevo.tv.business.file.operation.FileOperationEnums.OpType;

/**
 * Copies every entry; a cancelled copy removes its half-written target.
 */
class CopyAction extends FileOperationBase {
    OperationStep deleteOperation;

    @Override
    public OpType getOperationType() {
        return OpType.COPY;
    }

    /**
     * Expects the copy step, then a delete step on the target side for the cleanup.
     */
    @Override
    public boolean prepare(OperationStep[] operations) {
        if (!checkOperations(operations, new ActionType[]{ActionType.COPY, ActionType.DELETE})) {
            return false;
        }
        currentOperation = operations[0];
        deleteOperation = operations[1];
        return true;
    }

    @Override
    protected void onFinished() {
        TaskBatch op = currentTask;
        if (!isStopRequested() || op == null || op.status == null) {
            return;
        }
        FileEntry task = op.status.task;
        if (task != null && !task.done && task.target != null && !task.source.directory) {
            FileEntry deleteEntry = new FileEntry();
            deleteEntry.source = task.target;
            try {
                deleteOperation.execute(deleteEntry);
                FileLog.info("cancel copy operation. and delete file:" + deleteEntry.getSourcePath());
            } catch (Exception e) {
                // the target may not have been created
            }
        }
    }
}
