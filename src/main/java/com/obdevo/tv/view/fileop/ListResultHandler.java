package com.obdevo.tv.view.fileop;

import java.util.List;

import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.file.MediaItem;

/**
 * Passes a finished listing to the fragment; the result must be a MediaItem list or null.
 */
class ListResultHandler implements TaskManager.Callback {
    final FileOperateFragment owner;

    ListResultHandler(FileOperateFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object resultObject) {
        List<MediaItem> results = (List<MediaItem>) resultObject;
        owner.showResults(results);
    }
}
