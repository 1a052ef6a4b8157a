package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.file.operation.FileOperationEnums.OpType;

import java.io.IOException;
import java.util.List;

/**
 * Lists a folder entry's children for the analysis of a batch.
 */
abstract class FileListOperation {
    protected boolean cancelled;

    protected abstract void cancel();

    /**
     * Refreshes the entry from its file and returns its children (null for a file).
     */
    protected abstract List<FileEntry> listChildren(FileEntry item, OpType operationType) throws IOException;

    /**
     * The folder under which the children's targets are built: the parent's own target, or null
     * when the operation has no target.
     */
    String resolveTarget(String parentTargetPath) {
        return parentTargetPath == null || parentTargetPath.length() == 0 ? null : parentTargetPath;
    }
}
