/*
 * Receives the fetched key-value bean and, under the owner's lock, stores it, applies the
 * AppConfig flags again and saves it to file. A null result leaves the old values in place.
 */
package com.obdevo.tv.business.cache;

import com.obdevo.tv.bean.cddata.CdKeyBean;
import com.obdevo.tv.business.TaskManager;

class CdKeyCallback implements TaskManager.Callback<CdKeyBean> {
    final CdKeyBusiness owner;

    CdKeyCallback(CdKeyBusiness owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(CdKeyBean cdKeyBean) {
        if (cdKeyBean != null) {
            synchronized (owner.lock) {
                owner.keyBean = cdKeyBean;
                owner.applyConfigFlags();
                owner.saveToFile();
            }
        }
    }
}
