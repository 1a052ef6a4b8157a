package com.obdevo.tv.view.fileop;

import java.util.List;

import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.category.FileInfo;

/**
 * Passes a finished listing to the fragment; the result must be a FileInfo list or null.
 */
class ListResultHandler implements TaskManager.Callback {
    final FileOperateFragment owner;

    ListResultHandler(FileOperateFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object resultObject) {
        List<FileInfo> results = (List<FileInfo>) resultObject;
        owner.showResults(results);
    }
}
