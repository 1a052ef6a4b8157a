/*
 * Describes one app entry in a catalog view, with its display images and an install or download
 * status that genAppInfo derives from package and download state.
 */
package com.obdevo.tv.bean.app;

import android.text.TextUtils;

import com.obdevo.tv.business.app.AppManager;
import com.obdevo.tv.business.app.PackageBusiness;
import com.obdevo.tv.business.download.DownloadStatusManager;

public class AppItem {
    public enum StatusType {
        Normal, Installed, Downloaded, Downloading
    }

    public String appName;
    public String poster;
    public String posterWide;
    public String packageName, appIcon, downloadUrl;
    /**
     * Starts as Normal; genAppInfo can only move it to another state and leaves it as it was when
     * no check matches.
     */
    public StatusType type = StatusType.Normal;
    public int progress;
    public boolean isTop;

    public AppItem(String name, String icon, boolean isTop, String downloadUrl, String posterWide, String poster){
        this.appName = name;
        this.appIcon = icon;
        this.downloadUrl = downloadUrl;
        this.poster = poster;
        this.posterWide = posterWide;
        this.isTop = isTop;
    }

    public void genAppInfo(AppInfoBean appInfoBean){
        packageName = appInfoBean.getPackageName();
        poster = appInfoBean.getPoster();
        // Checks run in priority order: installed wins over downloaded, which wins over
        // downloading, and the installed check needs a non-empty package name. Progress is only
        // refreshed in the downloading branch.
        if(!TextUtils.isEmpty(packageName) && PackageBusiness.getInstance().isInstalled(appInfoBean.getPackageName())){
            type = StatusType.Installed;
        } else if(DownloadStatusManager.getInstance().isDownloaded(appInfoBean.getDownloadUrl())){
            type = StatusType.Downloaded;
        } else if(DownloadStatusManager.getInstance().isDownloading(appInfoBean.getDownloadUrl())){
            type = StatusType.Downloading;
            progress = AppManager.getInstance().getTaskProgress(appInfoBean.getDownloadUrl());
        }
    }

}
