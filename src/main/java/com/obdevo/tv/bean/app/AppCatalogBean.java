/*
 * Holds one app category for display: its type name, the app entries in it, and a flag telling
 * whether the category should be shown.
 */
package com.obdevo.tv.bean.app;

import java.util.List;

public class AppCatalogBean {
	private List<AppInfoBean> apps;
	private String cataTypeName;
	private boolean isShow;
	
	public List<AppInfoBean> getApps() {
		return apps;
	}
	public void setApps(List<AppInfoBean> apps) {
		this.apps = apps;
	}
	public String getCataTypeName() {
		return cataTypeName;
	}
	public void setCataTypeName(String cataTypeName) {
		this.cataTypeName = cataTypeName;
	}

	/** 控制是否显示该类别。true表示显示该类别，false表示不显示。 */
	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
	}
	public boolean getIsShow() {
		return this.isShow;
	}
	
	
}
