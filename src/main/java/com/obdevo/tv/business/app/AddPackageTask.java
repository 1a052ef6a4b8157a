package com.obdevo.tv.business.app;

import com.obdevo.tv.util.AppUtils;
import com.obdevo.tv.business.TaskManager;

class AddPackageTask implements TaskManager.Task {
    final PackageBusiness owner;
    final String apkPath;

    AddPackageTask(PackageBusiness owner, String apkPath) {
        this.owner = owner;
        this.apkPath = apkPath;
    }

    @Override
    public Object call() {
        // Records the APK for deletion after its install, then installs it silently (1 on success).
        owner.recordPendingApk(apkPath);
        return AppUtils.silentInstall(apkPath);
    }
}
