/*
 * Background task that returns the resource list from the owner's ResourceApi.fetchResources for
 * ResListCallback.
 */
package com.obdevo.tv.business.cache;

import com.obdevo.tv.business.TaskManager;

class ResListTask implements TaskManager.Task {
    final CdDataBusiness owner;

    ResListTask(CdDataBusiness owner) {
        this.owner = owner;
    }

    @Override
    public Object call() {
        return owner.fetcher.fetchResources();
    }
}
