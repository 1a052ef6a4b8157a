/*
 * Shared event ids and the enum values logged under them, held as plain constants. Enter and Ext
 * list values, while Enter2 declares none.
 */
package com.obdevo.tv.umeng;

/**
 * 通用 事件定义
 */
public class UmengDef {

	public static final String ID = "common";

	public static final String ENTER_ID = "Enter";
	public enum Enter{

		/* 五酷首页*/
		WUKongHome,
		/* 必备软件页面*/
		EssentialHome,
		/* 进入设置页面*/
		Setting,
		/* 到某款指定应用的下载安装页面*/
		ExtToEssential,
		/* 到影视应用的安装以及使用指导页面 */
		ExtToVideoGuide,
		/* 进入下载（aria）管理页面*/
		DownMan
	};	

	public static final String ENTER2_ID = "Enter2";
	public enum Enter2{
	};	

	public static final String EXT = "Ext";
	public enum Ext{

		/* 查看更多必备软件 */
		APK,
		/* 查看更多影视 */
		VIDEO
	};	
}
