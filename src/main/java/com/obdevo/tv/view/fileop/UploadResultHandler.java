package com.obdevo.tv.view.fileop;

import java.util.List;

import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.category.FileInfo;

/**
 * Passes a finished search's list back to the uploader; the result must be a FileInfo list or
 * null.
 */
class UploadResultHandler implements TaskManager.Callback {
    final UploadedFiles uploader;

    UploadResultHandler(UploadedFiles uploader) {
        this.uploader = uploader;
    }

    @Override
    public void onResult(Object resultObject) {
        List<FileInfo> results = (List<FileInfo>) resultObject;
        uploader.deliverResult(results);
    }
}
