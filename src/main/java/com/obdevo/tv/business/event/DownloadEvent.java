/*
 * Event carrying a download URL, its download task and whether the download should start
 * automatically, all kept in public fields as given.
 */
package com.obdevo.tv.business.event;

import com.obdevo.tv.business.download.DownloadTask;

public class DownloadEvent extends Event {

    public String url;
    public DownloadTask task;
    public boolean autoStart;
    public DownloadEvent(String url, DownloadTask task, boolean autoStart){
        super();
        this.url = url;
        this.task = task;
        this.autoStart = autoStart;
    }
}
