/*
 * Display and state data for an app that is either installed or offered for download. refreshState
 * derives the installed flag and the download state again from PackageBusiness and
 * DownloadStatusManager.
 */
package com.obdevo.tv.business.app;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.obdevo.tv.business.download.DownloadStatusManager;

public class InstalledApp {

	public Drawable icon;
	public String name;
	public boolean system;
	public String label;
	public String packageName;
	public int versionCode;
	public String posterUrl;
	public String downloadUrl;				//下载地址
	public String downloadPath;
	public int downloadProgress;
	/**
	 * Stays Normal unless the four-argument constructor sets it to Preference.
	 */
	public AppSource source = AppSource.Normal;
	/**
	 * Uses the nested enum declared below, not the DownloadState of the download package.
	 */
	public DownloadState downloadState = DownloadState.Normal;
	public boolean installed = true;
	
	public static enum AppSource {
		Preference, 
		Normal,
		Plugin;
	}
	
	public static enum DownloadState {
		Downloaded, Downloading, Normal;
	}
	
	public InstalledApp() {
		
	}
	
	/**
	 * Builds an entry for an app that is offered but not installed: installed is false, the source
	 * is Preference, and no version code or icon is set.
	 */
	public InstalledApp(String name, String packageName, String posterUrl, String downloadUrl) {
		this.name = name;
		this.packageName = packageName;
		this.source = AppSource.Preference;
		this.posterUrl = posterUrl;
		this.installed = false;
		this.downloadUrl = downloadUrl;
	}
	
	/**
	 * Never sets installed back to false. A finished download overrides the Normal state set for
	 * an installed package. While downloading, downloadProgress takes the value of getTaskProgress,
	 * which is -1 when no task exists.
	 */
	public void refreshState() {
		if(PackageBusiness.getInstance().getPackage(packageName) != null) {
			downloadState = DownloadState.Normal;
			installed = true;
		}
		if(downloadUrl != null && !TextUtils.isEmpty(downloadUrl)) {
			// If the URL is neither downloaded nor downloading, downloadState keeps its previous
			// value.
			if(DownloadStatusManager.getInstance().isDownloaded(downloadUrl)) {
				downloadState = DownloadState.Downloaded;
			}
			else if(DownloadStatusManager.getInstance().isDownloading(downloadUrl)) {
				downloadState = DownloadState.Downloading;
				downloadProgress = AppManager.getInstance().getTaskProgress(downloadUrl);
			}
		}
	}
}
