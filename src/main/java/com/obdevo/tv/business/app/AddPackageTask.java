package com.obdevo.tv.business.app;

import com.obdevo.tv.util.AppUtils;
import com.obdevo.tv.business.TaskManager;

class AddPackageTask implements TaskManager.Task {
    final PackageBusiness owner;
    final String name;

    AddPackageTask(PackageBusiness owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public Object call() {
        // The same string is used as an APK path here and as a package query below.
        owner.recordPendingApk(name);
        return AppUtils.silentInstall(name);
    }
}
