/*
 * Calls the manager's start, which does nothing while its server is active.
 */
package com.obdevo.tv.business.http;

class StartServerTask implements Runnable {
	final LocalServerManager owner;

	StartServerTask(LocalServerManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.start();
	}
}
