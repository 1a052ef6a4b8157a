/*
 * A writable form of TaskState: its package-private setters let code in this package update the
 * counters, error, stop and success flags, the current file and the progress step, while other
 * callers only read through TaskState.
 */
package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.file.operation.FileOperationEnums.ErrorCode;
import com.obdevo.tv.business.file.operation.FileOperationEnums.ProgressStep;

class TaskStatus extends TaskState {
	
    void setFileCount(int i) {
	    this.fileCount = i;
    }

	void setDirCount(int i) {
	    this.dirCount = i;
    }

	void setTotalBytes(long l) {
	    this.totalBytes = l;
    }

	void setDoneBytes(long l) {
	    this.doneBytes = l;
    }

	void setFailedCount(int i) {
	    this.failedCount = i;
    }

	void setDoneFiles(int i) {
	    this.doneFiles = i;
    }

	void setDoneDirs(int ts) {
	    this.doneDirs = ts;
    }

	void setError(ErrorCode pe) {
	    this.errorCode = pe;
    }

	void setStopRequested(boolean b) {
	    this.stopRequested = b;
    }

	void setSucceeded(boolean succeeded) {
	    this.succeeded = succeeded;
    }

	void setCurrentFile(FileEntry task) {
	    this.task = task;
    }

	void setState(ProgressStep state) {
		// Only real changes are stored and logged, so repeated calls with the same step produce no
		// extra log line.
		if (this.mode != state) {
			this.mode = state;
			FileLog.log("state changed:" + state);
		}
    }

}
