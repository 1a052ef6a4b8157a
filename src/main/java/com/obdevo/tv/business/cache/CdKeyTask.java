/*
 * Background task whose result is the key-value bean from ResourceApi.fetchKeyValues, passed on to
 * the callback given to enqueue.
 */
package com.obdevo.tv.business.cache;

import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.cache.remote.ResourceApi;

class CdKeyTask implements TaskManager.Task {
    final CdKeyBusiness owner;
    final ResourceApi fetcher;

    CdKeyTask(CdKeyBusiness owner, ResourceApi fetcher) {
        this.owner = owner;
        this.fetcher = fetcher;
    }

    @Override
    public Object call() {
        return fetcher.fetchKeyValues();
    }
}
