package com.obdevo.tv.system.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdevo.tv.business.event.EventPoster;
import com.obdevo.tv.business.event.PackageChangeEvent;

/**
 * Posts a PackageChangeEvent for each app installed on or removed from the device. An update
 * (removed, then added again with EXTRA_REPLACING) counts as an install only.
 */
public class PackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                && Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            return;
        }
        String packageName = intent.getData().getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            EventPoster.postEvent(new PackageChangeEvent(packageName, PackageChangeEvent.ChangeType.Install));
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            EventPoster.postEvent(new PackageChangeEvent(packageName, PackageChangeEvent.ChangeType.UnInstall));
        }
    }
}
