package com.obdevo.tv.umeng;

/**
 * 清理 事件定义
 */
public class CleanDef {

	/**
	 * Event id for cleaning events. Each *_ID key string below is followed by the enum whose
	 * constants go with it.
	 */
	public static final String ID = "clean1";

	/*
	 * 选中条线
	 */
	public static final String SELECT_COUNT_ID = "SelectCount";
	public enum SelectCount{

		/* 安装包，种选中条数*/
		ApkFileSelect,
		/* 视频，种选中条数*/
		BigFileSelect,
		/* 安装包，手选中条数*/
		ApkFileUserSelect,
		/* 安装包，手选后，失去勾选数*/
		ApkFileUserCancelSelect,
		MemoryClean
	}

	/*
	 * 进入页面
	 */
	public static final String ENTER_ID = "Enter";
	public enum Enter{

		/* 大文件页面*/
		BigFileDetail,
		/* App缓存页面*/
		AppCacheDetail,
		/* 安装包页面*/
		ApkFileDetail
	}

	/*
	 * 卡片总量
	 */
	public static final String TOTAL_COUNT_ID = "TotalCount";
	public enum TotalCount{

		/* 视频，种总量*/
		BigFileTotal,
		/* app cache, 种总量*/
		AppCacheTotal,
		/* 安装包，种总量*/
		ApkFileTotal,
		/* clean memory total size  */
		TotalSystemMemory
	}	
}
