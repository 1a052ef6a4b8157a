/*
 * Collects uploaded files for a caller. listUploadedFiles builds one search path per storage plus
 * the app cache directory and asks the upload service for a date-sorted, filtered search. The
 * result comes back through UploadResultHandler to deliverResult and on to the UploadCallback.
 * Deleting goes through DeleteUploadTask, which calls listUploadedFiles again, so the caller's
 * onResult fires again after each delete.
 */
package com.obdevo.tv.view.fileop;

import android.app.Activity;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.util.PathUtils;
import com.obdevo.tv.util.StorageUtils;
import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.file.FileSorter;
import com.obdevo.tv.business.category.FileOpener;
import com.obdevo.tv.business.category.UploadService;
import com.obdevo.tv.business.fileopen.filter.ItemFilter;
import com.obdevo.tv.business.http.handler.CacheDirResolver;
import com.obdevo.tv.util.LogUtils;

import java.io.File;
import java.util.List;

public class UploadedFiles {

    UploadCallback callback;

    public UploadedFiles(UploadCallback uploadCallback) {
        callback = uploadCallback;
    }

    public void listUploadedFiles() {
        List<StorageUtils.StoragePath> storagePaths = StorageUtils.getStoragePaths();
        // With no storage reported the caller gets null at once, and the cache directory is not
        // searched either.
        if (storagePaths == null || storagePaths.size() == 0) {
            deliverResult(null);
            return;
        }
        // one slot per storage plus a last one for the cache directory
        String[] searchPath = new String[storagePaths.size() + 1];
        for (int i = 0; i < storagePaths.size(); i++) {
            StorageUtils.StoragePath path = storagePaths.get(i);
            // Unmounted or null entries leave their slot null. For example, two storages with only
            // the first mounted give three slots: the first storage's upload path, null, then the
            // cache path.
            if (path != null && path.isMounted() && path.root != null) {
                searchPath[i] = PathUtils.join(path.root.getPath(), "/xbfile/upload");
            }
        }

        try {
            File cacheDir = GlobalApplication.context.getCacheDir();
            if (cacheDir != null && cacheDir.exists()) {
                // If the cache directory is missing or resolving throws, the last slot stays null.
                searchPath[searchPath.length - 1] = CacheDirResolver.resolve(cacheDir.getAbsolutePath());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        UploadService.getInstance().search(searchPath, FileSorter.FileFilterType.date,
                new UploadFilter(), new UploadResultHandler(this));
    }

    public void openItem(FileInfo item) {
        // Needs a non-null callback, since its activity is read without a check.
        FileOpener.openFile(callback.getActivity(), item, null);
    }

    public void deleteItem(FileInfo item) {
        new DeleteUploadTask(this, item).execute();
    }

    void deliverResult(List<FileInfo> results) {
        if (callback != null) {
            callback.onResult(results);
        }
    }

    public class UploadFilter implements ItemFilter {

        @Override
        public boolean accept(FileInfo item) {
            // Hidden names and directories are rejected; every other item passes.
            if (PathUtils.isHidden(item.name) || item.directory) {
                return false;
            } else {
                return true;
            }
        }
    }

    public interface UploadCallback {
        public void onResult(List<FileInfo> results);

        public Activity getActivity();
    }

}
