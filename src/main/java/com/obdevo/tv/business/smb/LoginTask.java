/*
 * Task that logs in to a host with the given user and password. call() returns connectWithAuth's
 * Boolean, which is true only when the host is known and the connect succeeds.
 */
package com.obdevo.tv.business.smb;

import com.obdevo.tv.business.TaskManager.Task;

class LoginTask implements Task {
    final String password;
    final String ip;
    final String user;
    final SmbService service;

    LoginTask(SmbService service, String user, String password, String ip) {
        this.service = service;
        this.user = user;
        this.password = password;
        this.ip = ip;
    }

    @Override
    public Object call() {
        return authenticate();
    }

    public Boolean authenticate() {
        return service.connectWithAuth(user, password, ip);
    }
}
