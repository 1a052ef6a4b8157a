package com.obdevo.tv.bean.splash;

/**
 * The stored splash page: its image (downloaded to localPath), how many seconds it shows and the
 * link a click opens (an "xbdown:" link queues a download instead).
 */
public class SplashPageBean {
	private String imageUrl;
	private String localPath;
	private int showsends;
	private String appUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getShowsends() {
		return showsends;
	}

	public void setShowsends(int showsends) {
		this.showsends = showsends;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
}
