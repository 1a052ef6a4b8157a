package com.obdevo.tv.business.smb;

import com.obdevo.tv.business.file.operation.OperationCallbacks.OperationListener;
import com.obdevo.tv.util.PathUtils;

class CopyCallback implements OperationListener {
    final SmbService service;
    final String path;

    CopyCallback(SmbService service, String path) {
        this.service = service;
        this.path = path;
    }

    @Override
    public void onStart() {
        if(service.callback != null) {
            service.callback.onStart();
        }
    }

    /**
     * Deletes the cache copy, notifies the listener once, and clears it and the bridge. A later
     * setup must supply new ones.
     */
    @Override
    public void onFinish() {
        PathUtils.deleteFile(path);
        if(service.callback != null) {
            service.callback.onFinish();
            service.callback = null;
        }
        service.bridge = null;
    }
}
