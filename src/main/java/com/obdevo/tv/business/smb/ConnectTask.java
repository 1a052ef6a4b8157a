/*
 * Task that reconnects to a host using its stored credentials; call() returns
 * SmbService.loginStored's Boolean, false when no user is stored.
 */
package com.obdevo.tv.business.smb;

import com.obdevo.tv.business.TaskManager.Task;

class ConnectTask implements Task {
    final String ip;
    final SmbService service;

    ConnectTask(SmbService service, String ip) {
        this.service = service;
        this.ip = ip;
    }

    @Override
    public Object call() {
        return authenticate();
    }

    public Boolean authenticate() {
        return service.loginStored(ip);
    }

}
