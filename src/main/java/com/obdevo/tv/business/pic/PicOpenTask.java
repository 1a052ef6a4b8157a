/*
 * Task that holds the arguments of one loadPicOpen request. When called, it builds the PicOpenBean
 * through its owning manager and returns null on failure.
 */
package com.obdevo.tv.business.pic;

import com.obdevo.tv.business.TaskManager;

class PicOpenTask implements TaskManager.Task{

    final PicOpenManager owner;
    final String json;
    final String path;

    PicOpenTask(PicOpenManager owner, String json, String path){
        this.owner = owner;
        this.json = json;
        this.path = path;
    }

    @Override
    public Object call() {
        return owner.buildPicOpen(json, path);
    }
}
