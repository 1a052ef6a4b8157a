package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.file.operation.FileOperationEnums.OpType;

import java.util.List;

/**
 * The entries one executor runs, with the status they report to.
 */
class TaskBatch {
    TaskStatus status;
    List<FileEntry> entries;
    /** The executor's type (a CUT on one volume runs as RENAME). */
    OpType opType;
    /** The type the caller asked for. */
    OpType requestType;
    FileOperationBase executor;
}
