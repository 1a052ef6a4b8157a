/*
 * Read-side view of a file task's progress: file and directory counts, byte totals, the current
 * entry, the error code, the progress step and the stop and success flags. Code in the package
 * writes the protected fields. The getters derive the totals, so with 3 files and 2 directories
 * getCount is 5, and getDoneTotal likewise adds doneFiles and doneDirs.
 */
package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.file.operation.FileOperationEnums.ErrorCode;
import com.obdevo.tv.business.file.operation.FileOperationEnums.ProgressStep;
import com.obdevo.tv.business.file.operation.FileOperationEnums.SignalType;

public abstract class TaskState
{
    /**
     * Fixed at INTERRUPT and shared by all instances.
     */
    public static final SignalType interruptMode = SignalType.INTERRUPT;
    protected FileEntry task;
    protected int fileCount;
    protected int dirCount;
    protected long totalBytes;
    protected long doneBytes;
    protected int doneFiles;
    protected int doneDirs;
    protected int failedCount;
    /**
     * Holds NO_ERROR until an error is recorded.
     */
    protected ErrorCode errorCode = ErrorCode.NO_ERROR;
    protected ProgressStep mode;

    protected boolean stopRequested;
    protected boolean succeeded;

    FileEntry getTask()
    {

        return task;
    }

    public int getCount()
    {
        return getFileCount() + getDirCount();
    }

    public int getFileCount()
    {
        return fileCount;
    }

    public int getDirCount()
    {
        return dirCount;
    }

    public long getTotalBytes()
    {
        return totalBytes;
    }

    public long getDoneBytes()
    {
        return doneBytes;
    }

    public int getFailedCount()
    {
        return failedCount;
    }

    public int getDoneTotal()
    {
        return getDoneFiles() + getDoneDirs();
    }

    public ErrorCode getError()
    {
        return errorCode;
    }

    public boolean isStopRequested()
    {
        return stopRequested;
    }

    public boolean isSucceeded()
    {
        return succeeded;
    }

    public ProgressStep getMode()
    {
        return mode;
    }

    public int getDoneFiles()
    {
        return doneFiles;
    }

    public int getDoneDirs()
    {
        return doneDirs;
    }
}
