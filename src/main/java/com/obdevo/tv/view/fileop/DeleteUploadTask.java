/*
 * A background task made by UploadedFiles.deleteItem that holds the uploader and the item, and
 * reports back through the uploader's listing when it is done.
 */
package com.obdevo.tv.view.fileop;

import android.content.Intent;
import android.os.AsyncTask;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.system.service.BackgroundService;
import com.obdevo.tv.util.FileUtils;
import com.obdevo.tv.util.LogUtils;

/**
 * Deletes an item's file in the background and asks for a rescan of its path, then lists the
 * upload folders again.
 */
class DeleteUploadTask extends AsyncTask {
    final UploadedFiles owner;
    final FileInfo item;

    DeleteUploadTask(UploadedFiles owner, FileInfo item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // If the delete throws, the service request below is skipped, but the exception is only
        // logged and the relist in onPostExecute still happens.
        try {
            FileUtils.delete(item.path);
            Intent intent = new Intent(GlobalApplication.context,
                    BackgroundService.class);
            intent.putExtra("action", 11);
            intent.putExtra("scan_path", item.path);
            GlobalApplication.context.startService(intent);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    /**
     * Runs on the main thread after doInBackground returns, whether or not the delete worked.
     */
    @Override
    protected void onPostExecute(Object o) {
        owner.listUploadedFiles();
    }
}
