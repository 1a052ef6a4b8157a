/*
 * Background task that builds the list of apps able to handle an intent. It merges this app's own
 * viewer entry for video or image types with the handlers the system reports, using mergePackages.
 */
package com.obdevo.tv.business.app;

import android.content.Intent;

import com.obdevo.tv.util.AppUtils;
import com.obdevo.tv.business.TaskManager;

import java.util.List;

class IntentQueryTask implements TaskManager.Task {
    final PackageBusiness owner;
    final Intent intent;

    IntentQueryTask(PackageBusiness owner, Intent intent) {
        this.owner = owner;
        this.intent = intent;
    }

    @Override
    public Object call() {
        List<InstalledApp> internalApps = owner.getHandlerApps(intent);

        List<InstalledApp> systemApps = AppUtils.queryHandlers(intent);
        return owner.mergePackages(internalApps, systemApps);
    }
}
