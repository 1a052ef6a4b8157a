/*
 * A task callback that ignores its result, for tasks whose outcome needs no handling.
 */
package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.TaskManager;

class NoopCallback implements TaskManager.Callback<Object> {
	final FileOperator operation;
	
	NoopCallback(FileOperator ft) {
		this.operation = ft;
	}
	@Override
    public void onResult(Object result) {
	    // no-op
    }
}
