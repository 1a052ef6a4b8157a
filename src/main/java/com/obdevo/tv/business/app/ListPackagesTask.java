/*
 * Background task that returns the sorted user-app list from getUserPackages to the callback given
 * to enqueue.
 */
package com.obdevo.tv.business.app;

import com.obdevo.tv.business.TaskManager;

class ListPackagesTask implements TaskManager.Task {
    final PackageBusiness owner;

    ListPackagesTask(PackageBusiness owner) {
        this.owner = owner;
    }

    @Override
    public Object call() {
        return owner.getUserPackages();
    }
}
