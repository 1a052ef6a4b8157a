/*
 * Runs a batch of FileEntry items through one OperationStep and keeps the batch's TaskStatus up to
 * date. A subclass's prepare sets currentOperation. execute then walks the entries in order, calls
 * processItem on each, counts failures, done files, bytes and directories, and maps exceptions to
 * error codes. cancelTask may be called while execute runs: it raises the status's stop flag and
 * cancels the current step, and the loop ends after the item in progress. The running flag rejects
 * a second execute until finish clears it.
 */
package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.file.operation.FileOperationEnums.ActionType;
import com.obdevo.tv.business.file.operation.FileOperationEnums.ErrorCode;
import com.obdevo.tv.business.file.operation.FileOperationEnums.OpType;
import com.obdevo.tv.business.file.operation.FileOperationEnums.SignalType;
import com.obdevo.tv.util.LogUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import jcifs.smb.SmbException;

public abstract class FileOperationBase
{
    /**
     * Batch and step being run; execute sets currentTask and cancelTask reads it.
     */
    protected TaskBatch currentTask;
    protected OperationStep currentOperation;
    protected boolean running;

    /**
     * Taken from the batch at the start of execute; before that, isSucceeded reports false and the
     * setters hit their assert.
     */
    private TaskStatus status;
    /**
     * Reports the status's success flag, which setSucceeded sets.
     */
    public boolean isSucceeded()
    {
        return status != null && status.isSucceeded();
    }


    protected void setSucceeded(boolean value)
    {
        if (status != null)
        {
            status.setSucceeded(value);
            return;
        }
        // Reached only before execute has set a status; with assertions off, the value is simply
        // dropped.
        assert (false);
    }

    /**
     * Returns early, without touching status, when already running, not prepared, or given no
     * status or entries. The result is the success flag as it stands.
     */
    public boolean execute(TaskBatch task)
    {
        if (running)
        {
            // 尚处于正在有任务
            return isSucceeded();
        }

        if (currentOperation == null)
        {
            // 尚未初始化当前任务
            return isSucceeded();
        }

        if (task == null || task.status == null)
        {
            return isSucceeded();
        }

        if (task.entries == null || task.entries.size() == 0)
        {
            return isSucceeded();
        }

        currentTask = task;
        status = task.status;
        running = true;
        // The stop and success flags on the shared status are reset before any item runs; success
        // stays false until the loop ends.
        setStopping(false);
        setSucceeded(false);

        // Counters resume from the status, so a batch run again continues its totals instead of
        // restarting at zero.
        int failedCount = currentTask.status.getFailedCount();
        int doneFiles = currentTask.status.getDoneFiles();
        int doneDirs = currentTask.status.getDoneDirs();
        long doneBytes = currentTask.status.getDoneBytes();
        boolean result = true;
        for (FileEntry item : currentTask.entries)
        {
            // RENAME and DELETE act only on selected entries; every other operation takes all
            // entries.
            if(!item.selected&&(getOperationType()== OpType.RENAME||getOperationType()== OpType.DELETE)){
                continue;
            }
            status.setCurrentFile(item);
            // 对当前的文件进行处理

            try
            {
                _logOperation(item);
                // A false result from the step counts as a failure without an exception; true
                // marks the entry done.
                boolean success = processItem(item);
                if (!success)
                {
                    failedCount++;
                    status.setFailedCount(failedCount);
                }
                else
                {
                    item.done = true;
                }

                // Counted as done whether the item succeeded or not; byte totals grow by the
                // source's recorded size.
                if (item.source.directory)
                {
                    doneDirs++;
                    status.setDoneDirs(doneDirs);
                }
                else
                {
                    doneFiles++;
                    doneBytes += item.source.size;
                    status.setDoneBytes(doneBytes);
                    status.setDoneFiles(doneFiles);
                }

            }
            catch (Exception e)
            {
                _logError(item, e);
                // An exception counts one failure. Its error code is recorded only when no stop
                // was requested, so a cancellation does not show up as an error.
                status.setFailedCount(status.getFailedCount() + 1);

                if (!isStopRequested())
                {
                    // Checked from most to least specific; anything unmatched, including runtime
                    // exceptions, becomes OTHER_IO.
                    if (e instanceof OperationException)
                    {
                        OperationException ex = ((OperationException) e);
                        status.setError(ex.errorType);
                    }
                    else if (e instanceof MalformedURLException)
                    {
                        status.setError(ErrorCode.MALFORMED_URL);
                    }
                    else if (e instanceof SmbException)
                    {
                        status.setError(ErrorCode.SMB_EXCEPTION);
                    }
                    else if (e instanceof FileNotFoundException)
                    {
                        status.setError(ErrorCode.FILE_NOT_FOUND);
                    }
					else
					{
                        status.setError(ErrorCode.OTHER_IO);
                    }
                }

                // When the interrupt mode is INTERRUPT, the first exception ends the batch as
                // unsuccessful and the remaining entries are not attempted.
                if (TaskStatus.interruptMode == SignalType.INTERRUPT)
                {
                    result = false;
                    break;
                }
            }

            // A stop request ends the loop after the current item and marks the batch
            // unsuccessful.
            if (isStopRequested())
            {
                result = false;
                break;
            }
        }

        // result is false only after a stop or an interrupting exception; items that returned
        // false show up only in failedCount.
        setSucceeded(result);
        finish();

        return isSucceeded();
    }

    protected boolean processItem(FileEntry item) throws OperationException, IOException
    {
        return currentOperation.execute(item);
    }

    // 终止任务
    public void cancelTask()
    {
        try
        {
            // The stop flag is set before the step is cancelled, so once the step's call returns,
            // the loop's isStopRequested check ends the batch.
            setStopping(true);
            // Read once into a local so the null check and the call use the same step.
            OperationStep op = currentOperation;
            if (op != null)
            {
                op.cancel();
            }
        }
        catch (Exception e)
        {
            FileLog.error("file operate failed", e.toString());
        }
    }

    /**
     * True only when not running and when each step's result type matches the type at the same
     * index; subclasses' prepare uses it to reject a mismatched array. While running it returns
     * false without logging.
     */
    protected boolean checkOperations(OperationStep[] operations, ActionType[] types)
    {
        boolean result = false;
        if (!running)
        {
            if (operations != null && operations.length == types.length)
            {
                for (int i = 0; i < types.length; i++)
                {
                    if (operations[i].getResultType() != types[i])
                    {
                        FileLog.error("file operation init", "action type invalid");
                        assert (false);
                        return result;
                    }
                }
                result = true;
            }
            else
            {
                result = false;
                FileLog.error("file operation init", "argument can not be null");
                assert (false);
            }
        }

        return result;
    }

    public abstract OpType getOperationType();

    public abstract boolean prepare(OperationStep[] operations);

    protected boolean isStopRequested()
    {
        if (status != null)
        {
            return status.isStopRequested();
        }
        return false;

    }

    protected void setStopping(boolean value)
    {
        if (status != null)
        {
            status.setStopRequested(value);
            return;
        }
        assert (false);
    }

    /**
     * onFinished runs when a stop was requested or the batch did not succeed.
     */
    protected void finish()
    {
        assert (running);

        // onFinished is the hook for stopped or unsuccessful batches; a successful batch skips it.
        if (isStopRequested() || !isSucceeded())
        {
            onFinished();
        }

        // Cleared last, so a new execute is accepted only after the hook has run.
        running = false;
    }

    protected void onFinished()
    {
    }

    protected void _logAction(ActionType action, FileEntry task)
    {
        // COPY logs the target path and every other action logs the source path; _logError follows
        // the same rule.
        if (action == ActionType.COPY)
        {
            FileLog.error(action.toString() + " : " + task.getTargetPath());
        }
		else
		{
            FileLog.error(action.toString() + " : " + task.getSourcePath());
        }

    }

    protected void _logOperation(FileEntry item)
    {
        _logAction(currentOperation.getResultType(), item);
    }

    protected void _logError(FileEntry item, Exception e)
    {
        if (currentOperation.getResultType() == ActionType.COPY)
        {
            FileLog.error("file operate failed",
                    currentOperation.getResultType().toString() + " : " + item.getTargetPath() + "\n ex:" + e.toString());
        }
		else
		{
            FileLog.error("file operate failed",
                    currentOperation.getResultType().toString() + " : " + item.getSourcePath() + "\n ex:" + e.toString());
        }

        LogUtils.logException(e);
    }
}
