package com.obdevo.tv.bean.app;

/**
 * One app of a catalog as the catalog server sends it (Gson fills the fields by name).
 */
public class AppInfoBean {
	private String packageName;
	private String appName;
	private String icon;
	private boolean isTop;
	private String downloadUrl;
	private String posterWide;
	private String poster;

	public String getPackageName() {
		return packageName;
	}

	public String getAppName() {
		return appName;
	}

	public String getIcon() {
		return icon;
	}

	public boolean getIsTop() {
		return isTop;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getPosterWide() {
		return posterWide;
	}

	public String getPoster() {
		return poster;
	}
}
