/*
 * Opens a LAN item. It shows a progress dialog titled for SMB opening that names the item's file,
 * then hands the item path, the fragment's operation manager and an SmbOpenCallback to the SMB
 * service.
 */
package com.obdevo.tv.view.fileop;

import android.content.Context;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.R;
import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.smb.SmbService;
import com.obdevo.tv.util.PathUtils;

class SmbOpenRunnable implements Runnable {
    final FileOperateFragment owner;
    final FileInfo item;

    SmbOpenRunnable(FileOperateFragment owner, FileInfo item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        Context ctx = GlobalApplication.context;
        String message = ctx.getString(R.string.smb_opening) + " : " + PathUtils.getFileName(item.path);
        // The dialog is shown before open is called, so it already exists when the callback
        // reports start or end.
        owner.showProgressDialog(ctx.getString(R.string.smb_open_title), message);
        SmbService.getInstance().open(item.path, owner.getOperationManager(), new SmbOpenCallback(this));
    }
}
