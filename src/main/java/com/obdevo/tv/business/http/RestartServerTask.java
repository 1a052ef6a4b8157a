package com.obdevo.tv.business.http;

import com.obdevo.tv.util.LogUtils;

class RestartServerTask implements Runnable {
	final LocalServerManager owner;

	RestartServerTask(LocalServerManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.stop();
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		// Checked and started under the manager's lock, as start and restart are.
		synchronized (owner) {
			if (!owner.server.isActive()) {
				owner.startServer();
				owner.acquireWifiLock();
			}
			owner.restarting = false;
		}
	}

}
