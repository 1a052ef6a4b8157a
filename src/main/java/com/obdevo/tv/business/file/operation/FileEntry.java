package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.file.operation.FileOperationEnums.ConflictPolicy;

/**
 * One file or folder to process: where it comes from, where it goes, and how it went.
 */
public class FileEntry {
    /** What a copy does when the target file exists. */
    public static ConflictPolicy conflictPolicy = ConflictPolicy.OVERRIDE;
    /** What a copy does when the target folder exists. */
    public static ConflictPolicy dirConflictPolicy = ConflictPolicy.OVERRIDE;

    public FileInfo source;
    /** Null when the operation has no target (delete). */
    public FileInfo target;
    /** The entry whose folder holds this one; null for a root entry. */
    public FileEntry parent;
    /** The step working on this entry, for progress. */
    public ProgressSource operation;
    /** Set once the entry was processed successfully. */
    public boolean done;
    public boolean selected;
    public boolean cancelled;

    public String getSourcePath() {
        return source != null ? source.path : null;
    }

    public String getTargetPath() {
        return target != null ? target.path : null;
    }

    public long getTotalBytes() {
        return operation != null ? operation.getTotalBytes() : 0;
    }

    public long getCopiedBytes() {
        return operation != null ? operation.getCopiedBytes() : 0;
    }
}
