package com.obdevo.tv.business.file.operation;

/**
 * The enums shared by the file operation classes.
 */
public class FileOperationEnums {

    /** What the caller asks for. */
    public enum OpType {
        COPY, CUT, DELETE, RENAME, ZIP
    }

    /** What one step does. */
    public enum ActionType {
        COPY, DELETE, RENAME, ZIP
    }

    public enum ErrorCode {
        NO_ERROR, CANCEL, ANALYSE_FAILED, NOT_ENOUGH_SPACE, TOO_MANY_FILE, EXIST_SAME_FILE, READONLY,
        WRITE_FILE_IN_PART, FILE_INCOMPLETABILITY, MALFORMED_URL, SMB_EXCEPTION, FILE_NOT_FOUND, OTHER_IO
    }

    public enum ProgressStep {
        start, calculate, process, cancel, finish
    }

    public enum SignalType {
        INTERRUPT, CONTINUE
    }

    /** What a copy does when its target already exists. */
    public enum ConflictPolicy {
        OVERRIDE, NEWNAME
    }
}
