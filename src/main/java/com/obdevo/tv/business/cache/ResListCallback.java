/*
 * Handles the fetched resource list. A non-null list replaces the stored one and is then checked
 * for expired entries, both under the owner's lock, so getResUrl waits until both steps finish.
 */
package com.obdevo.tv.business.cache;

import com.obdevo.tv.bean.cddata.ResBean;
import com.obdevo.tv.business.TaskManager;

import java.util.List;

class ResListCallback implements TaskManager.Callback<List<ResBean>> {

    final CdDataBusiness owner;

    ResListCallback(CdDataBusiness owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(List<ResBean> resBeans) {
        if (resBeans != null) {
            synchronized (owner.lock) {
                owner.updateResList(resBeans);
                owner.checkExpired();
            }
        }
    }
}
