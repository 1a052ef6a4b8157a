package com.obdevo.tv.business.smb;

import com.obdevo.tv.business.file.operation.FileOperator.OperationListener;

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
     * Notifies the listener once, and clears it and the bridge; the cache copy stays for the
     * opener (the next open replaces it). A later open must supply new ones.
     */
    @Override
    public void onFinish() {
        if(service.callback != null) {
            service.callback.onFinish();
            service.callback = null;
        }
        service.bridge = null;
    }
}
