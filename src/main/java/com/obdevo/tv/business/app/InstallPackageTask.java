/*
 * Background task that handles a package-install event. Through updatePackage it replaces that
 * package's entry in the in-memory list and runs the pending-APK cleanup. It returns null.
 */
package com.obdevo.tv.business.app;

import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.event.PackageChangeEvent;

class InstallPackageTask implements TaskManager.Task {
    final PackageBusiness owner;
    final PackageChangeEvent event;

    InstallPackageTask(PackageBusiness owner, PackageChangeEvent event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public Object call() {
        owner.updatePackage(event.packageName);
        return null;
    }
}
