/*
 * Bridges operator events back to FileOperationManager: a start refreshes its lastActiveTime and
 * notifies the caller, and a finish hands off to notifyFinished.
 */
package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.file.operation.FileOperator.OperationListener;

class ManagerListener implements OperationListener {
	final FileOperationManager manager;
	ManagerListener(FileOperationManager fm) {
		this.manager = fm;
	}
	@Override
	public void onStart() {
		manager.lastActiveTime = System.currentTimeMillis();
		manager.notifyStarted();
	}
	
	@Override
	public void onFinish() {
		manager.notifyFinished();
	}
	
}
