/*
 * Base for a single step that executes one FileEntry and reports its action type, with a cancel
 * flag that subclasses poll while they work.
 */
package com.obdevo.tv.business.file.operation;

import java.io.IOException;

public abstract class OperationStep {
	private boolean cancelled;

    public void cancel() {
    	this.cancelled = true;
    }
    
    protected boolean isCancelled() {
    	return cancelled;
    }
    
	public abstract FileOperationEnums.ActionType getResultType();

	public abstract boolean execute(FileEntry task) throws OperationException, IOException;
}
