/*
 * Background task that loads the in-memory package list once, through ensureLoaded, and returns
 * null as its result.
 */
package com.obdevo.tv.business.app;

import com.obdevo.tv.business.TaskManager;

class InitPackagesTask implements TaskManager.Task {
    final PackageBusiness owner;

    InitPackagesTask(PackageBusiness owner) {
        this.owner = owner;
    }

    @Override
    public Object call() {
        owner.ensureLoaded();
        return null;
    }
}
