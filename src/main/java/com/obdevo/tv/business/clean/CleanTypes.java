package com.obdevo.tv.business.clean;

import com.xiaobai.protocol.NotConfusedField;

/**
 * 清理的类型
 */
public class CleanTypes {
	/**
	 * 清理阶段
	 */
	public enum CleanStep {
		/** 扫描缓存 */
		Scan,
		/** 标准清理 */
		NormalClean,
		/** 专注清理（大文件） */
		DeeplyClean
	}

	/**
	 * 垃圾分类
	 */
    public enum CleanCategory {
		/** 应用缓存垃圾 */
		AppCache,
		/** 应用残余 */
		AppRubbish,
		/** 无用的APK文件 */
        ApkFile,
		/** 过期或超大文件 */
        BigOutdated,
		/**  已卸载应用的残留 */
        AppRemain,
		/**  广告日志缓存 */
		AdLog,
		/**  内存释放 */
        Memory
    }

	/**
	 * 整体工作状态
	 */
	public enum WorkState {
		/** 等待开始任务 */
		Waiting,
		/** 正在扫描 */
		Scanning,
		/** 扫描完成，等待清理 */
		Scanned,
		/** 正在清理 */
		Cleaning,
		/** 缓存清理完毕 */
		Cleaned,
		/** 全部完毕（含过期大文件清理） */
		Finish
	}

	/**
	 * Only Done matters to the controller: filterPending drops Done items, and pending sizes sum
	 * everything else.
	 */
	public enum ItemState {
		/** 挂起，等待处理 */
		ToDo,
		/** 处理中 */
		Doing,
		/** 已处理完毕 */
		Done
	}

	public enum CleanAction implements NotConfusedField
	{
		/** 正常清理 */
		Clean,
		/** 不清理 */
		DontClean,
		CleanIfUninstall
	}

}
