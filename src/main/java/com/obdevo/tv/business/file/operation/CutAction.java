package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.file.operation.FileOperationEnums.ActionType;
import com.obdevo.tv.business.file.operation.FileOperationEnums.OpType;

import java.io.IOException;

/**
 * Moves entries to another volume: each file is copied and then its source deleted; the source
 * folders go once the whole batch is copied.
 */
class CutAction extends CopyAction {
    OperationStep copyOperation;
    OperationStep deleteSource;

    @Override
    public OpType getOperationType() {
        return OpType.CUT;
    }

    /**
     * Expects the copy step, the delete step on the source side, then the one on the target side.
     */
    @Override
    public boolean prepare(OperationStep[] operations) {
        if (!checkOperations(operations, new ActionType[]{ActionType.COPY, ActionType.DELETE, ActionType.DELETE})) {
            return false;
        }
        currentOperation = operations[0];
        copyOperation = operations[0];
        deleteSource = operations[1];
        deleteOperation = operations[2];
        return true;
    }

    @Override
    protected boolean processItem(FileEntry item) throws OperationException, IOException {
        boolean success = copyOperation.execute(item);
        if (success && !item.source.directory) {
            deleteSource.execute(item);
        }
        return success;
    }

    @Override
    public boolean execute(TaskBatch task) {
        boolean success = super.execute(task);
        if (success) {
            // Children follow their folder, so going backwards empties each folder first.
            for (int i = task.entries.size() - 1; i >= 0; i--) {
                FileEntry item = task.entries.get(i);
                if (item.source.directory && item.done) {
                    try {
                        deleteSource.execute(item);
                    } catch (Exception e) {
                        FileLog.error("file operate failed", "delete " + item.getSourcePath() + ": " + e);
                    }
                }
            }
        }
        return success;
    }
}
