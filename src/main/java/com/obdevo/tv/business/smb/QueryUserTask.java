/*
 * Task whose call() returns the first stored SmbUserBean for the host, or null when there is none
 * or the query fails.
 */
package com.obdevo.tv.business.smb;

import com.obdevo.tv.business.TaskManager.Task;

class QueryUserTask implements Task {
    final String ip;
    final SmbService service;

    QueryUserTask(SmbService service, String ip) {
        this.service = service;
        this.ip = ip;
    }

    @Override
    public Object call() {
        return service.queryUser(ip);
    }
}
