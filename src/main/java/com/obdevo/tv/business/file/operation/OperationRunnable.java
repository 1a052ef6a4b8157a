/*
 * Worker-thread task that calls FileOperator.execute with the items, type and listener that start
 * stored in the operator's fields, and returns its result.
 */
package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.TaskManager;

class OperationRunnable implements TaskManager.Task
{

    final FileOperator owner;

    OperationRunnable(FileOperator owner)
    {
        this.owner = owner;
    }

    @Override
    public Object call()
    {
        return owner.execute(owner.sourceItems, owner.operationType, owner.listener);
    }

}
