/*
 * Runs a zip-extraction batch, prepared with a ZIP step that processes each entry and a DELETE
 * step kept for cleanup. On cancel it first stops the batch as the base class does. It then runs
 * the delete step on the target of the status's current task when that task exists, is not done
 * and has a non-directory target; any error from that delete is ignored.
 */
package com.obdevo.tv.business.file.operation;

import android.util.Log;

import com.obdevo.tv.business.file.operation.FileOperationEnums.ActionType;
import com.obdevo.tv.business.file.operation.FileOperationEnums.OpType;

class ZipOperation extends FileOperationBase
{
    OperationStep deleteOperation;
    @Override
    public OpType getOperationType()
    {
        return OpType.ZIP;
    }

    @Override
    public boolean prepare(OperationStep[] operation)
    {
        // Index order is fixed: the ZIP step first and the DELETE step second.
        if (!checkOperations(operation, new ActionType[] { ActionType.ZIP, ActionType.DELETE }))
        {
            return false;
        }
        currentOperation = operation[0];
        deleteOperation = operation[1];
        Log.i("ZipOperation", "ZipOperation");
        return true;
    }

    @Override
    public void cancelTask()
    {
        super.cancelTask();
        TaskBatch op = currentTask;
        if (op != null && op.status != null)
        {
            FileEntry task = op.status.task;
            if (task != null && !task.done && task.target != null && !task.target.directory)
            {
                FileEntry deleteEntry = new FileEntry();
                deleteEntry.source = task.target;
                try
                {
                    deleteOperation.execute(deleteEntry);
                    FileLog.info("cancel copy operation. and delete file:" + deleteEntry.getSourcePath());
                    return;
                }
                catch (Exception e)
                {
                    // do nothing, just have a try;
                }
            }
        }
    }
}
