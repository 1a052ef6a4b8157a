/*
 * Creates a new folder in the fragment's current directory on a background thread, either on a LAN
 * share through the SMB service or on local storage, and shows a success or failure toast. The
 * name it returns becomes the fragment's pending selection. The fragment is then refreshed so the
 * new folder can be selected once it is listed.
 */
package com.obdevo.tv.view.fileop;

import android.content.Context;
import android.os.AsyncTask;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.R;
import com.obdevo.tv.business.smb.LanFile;
import com.obdevo.tv.business.smb.SmbService;
import com.obdevo.tv.util.PathUtils;
import com.obdevo.tv.util.FileUtils;
import com.obdevo.tv.util.ToastUtil;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.view.model.FileCategory;
import jcifs.smb.SmbFile;

class NewFolderTask extends AsyncTask {
    final FileOperateFragment owner;

    NewFolderTask(FileOperateFragment owner) {
        this.owner = owner;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Stays false on any failure or exception, which picks the failure toast below.
        boolean created = false;
        Context ctx = GlobalApplication.context;
        // Default localized name; it is returned unchanged when creation fails, so the pending
        // selection then points at this default name.
        String folderName = ctx.getString(R.string.operation_new_folder_name);
        String parentPath = owner.currentPath;
        // Only the LAN category with a known parent goes through the share; every other case,
        // including LAN with a null path, takes the local branch.
        if (owner.category == FileCategory.Lan && parentPath != null) {
            try {
                LanFile lanFile = SmbService.getInstance().getDevice(parentPath);
                if (lanFile != null) {
                    // generateUniqueName avoids a name already taken in the parent, so an existing
                    // folder is never reused.
                    String desPath = PathUtils.join(parentPath, lanFile.generateUniqueName(parentPath, folderName, true), true);
                    SmbFile desFile = lanFile.getFile(desPath);
                    // create the folder on the share if it is missing
                    if (!desFile.exists()) {
                        desFile.mkdirs();
                        // Success is judged by checking existence again after mkdirs.
                        created = desFile.exists();
                        folderName = PathUtils.getFileName(desFile.getName());
                    }
                }

            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } else {
            String des = PathUtils.join(parentPath, FileUtils.getUniqueName(parentPath, folderName, true), false);
            created = FileUtils.createDirectory(des);
            if (created) {
                folderName = PathUtils.getFileName(des);
            }
        }
        if (created) {
            ToastUtil.show(ctx.getString(R.string.tip_new_folder_success));
        } else {
            ToastUtil.show(ctx.getString(R.string.tip_new_folder_failure));
        }
        return folderName;
    }

    @Override
    protected void onPostExecute(Object result) {
        owner.pendingSelectName = (String) result;
        owner.refresh();
    }
}
