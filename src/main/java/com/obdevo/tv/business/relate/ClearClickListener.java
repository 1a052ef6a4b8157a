/*
 * Click handler for the confirm button of the clear dialog. It clears all cached RelateInfoBean
 * data and shows a success or failure toast according to the cache's answer. It then dismisses the
 * dialog if the dialog is still showing.
 */
package com.obdevo.tv.business.relate;

import android.view.View;

import com.obdevo.tv.R;
import com.obdevo.tv.data.DataCache;
import com.obdevo.tv.util.ToastUtil;
import com.obdevo.tv.bean.app.RelateInfoBean;
import com.obdevo.tv.view.dialog.ConfirmDialog;

class ClearClickListener implements View.OnClickListener {

    final RelateAppManager owner;
    final ConfirmDialog dialog;

    ClearClickListener(RelateAppManager owner, ConfirmDialog dialog){
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (DataCache.getInstance().clear(RelateInfoBean.class)) {
            ToastUtil.show(R.string.related_clear_success);
        } else {
            ToastUtil.show(R.string.related_clear_failure);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
