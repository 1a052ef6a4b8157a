package com.obdevo.tv.business.smb;

import com.obdevo.tv.business.TaskManager.Task;
import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.file.FileSorter.FileFilterType;
import com.obdevo.tv.business.smb.SmbService.ConnectState;
import com.obdevo.tv.business.smb.SmbService.FileListResult;

import java.util.List;

import jcifs.smb.SmbAuthException;

class ListFilesTask implements Task {
    final String path;
    final FileFilterType sortType;
    final SmbService service;

    ListFilesTask(SmbService service, String path, FileFilterType sortType) {
        this.service = service;
        this.path = path;
        this.sortType = sortType;
    }

    /**
     * An SmbAuthException raised while listing becomes an AuthError result with null files. Other exceptions
     * propagate to the task runner. Success carries a list that can be empty when listing failed
     * in other ways.
     */
    @Override
    public Object call() {
        FileListResult data;
        try {
            final List<FileInfo> files = service.listFiles(path, sortType);
            data = service.new FileListResult(ConnectState.Success, files);
        } catch (Exception e) {
            if (!(e instanceof SmbAuthException)) {
                throw e;
            }
            data = service.new FileListResult(ConnectState.AuthError, null);
        }
        return data;
    }
}
