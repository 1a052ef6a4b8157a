/*
 * Background task that asks the server for the open-file table. On a valid reply it swaps the
 * table into its owner, rebuilds the owner's type map and saves the new table.
 */
package com.obdevo.tv.business.cache;

import android.text.TextUtils;
import android.util.Log;

import com.obdevo.tv.bean.cddata.OpenFileBean;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.cache.remote.OpenFileQuery;

class OpenFileUpdateTask implements TaskManager.Task{
    final OpenFileBusiness owner;
    
    OpenFileUpdateTask(OpenFileBusiness b){
        owner  = b;
    }

    @Override
    public Object call() {
        OpenFileQuery query = new OpenFileQuery();
        // Sends the sid of the table already held. On a first run config is null, so no sid is
        // sent.
        if(owner.config != null){
            query.setSid(owner.config.sid);
        }
        
        OpenFileBean config = owner.loadConfig(query);
        // A null reply or one without a sid leaves the current table, map and saved copy as they
        // were.
        if(config != null && !TextUtils.isEmpty(config.sid)){
            owner.config = config;
            owner.buildFileTypeMap();
            owner.saveConfig();
            Log.e("OpenFileBusiness", "已更新打开文件信息");
        }
        return null;
    }
    
}
