/*
 * Background task that fetches the recommended video list. When a list comes back, it replaces the
 * owner's list and saves it; a null result keeps the old list.
 */
package com.obdevo.tv.business.cache;

import com.obdevo.tv.bean.cddata.VideoDataBean;
import com.obdevo.tv.business.TaskManager;

import java.util.List;

class VideoListUpdateTask implements TaskManager.Task{
    final VideoBusiness owner;
    
    VideoListUpdateTask(VideoBusiness b){
        owner  = b;
    }
    
    @Override
    public Object call() {
        List<VideoDataBean> beanList = owner.requestVideoList();
        if(beanList != null){
            owner.videoList = beanList;
            owner.saveVideoList();
        }
        return null;
    }
}
