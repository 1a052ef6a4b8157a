/*
 * A Runnable whose only job is to have UnInstallActivity refresh its list.
 */
package com.obdevo.tv.view;

class UnInstallRefreshTask implements Runnable {

	final UnInstallActivity activity;

	UnInstallRefreshTask(UnInstallActivity activity) {

		this.activity = activity;
	}

	@Override
	public void run() {
		activity.refreshList();
	}

}
