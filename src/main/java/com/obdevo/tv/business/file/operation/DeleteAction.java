/*
 * Accepts a step list that checkOperations matches against a single DELETE step and keeps it as
 * currentOperation. Any other list makes prepare return false.
 */
package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.file.operation.FileOperationEnums.ActionType;
import com.obdevo.tv.business.file.operation.FileOperationEnums.OpType;

/**
 * Deletes every selected entry.
 */
class DeleteAction extends FileOperationBase {
    @Override
    public OpType getOperationType() {
        return OpType.DELETE;
    }

    @Override
    public boolean prepare(OperationStep[] operations) {
        if (checkOperations(operations, new ActionType[]{ActionType.DELETE})) {
            currentOperation = operations[0];
            return true;
        }
        return false;
    }
}
