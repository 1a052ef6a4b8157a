package com.obdevo.tv.umeng;

/**
 * 压缩 事件定义
 */
public class ZipDef {

	/**
	 * Event id for zip events. Each KEY_ constant is followed by its enum of values.
	 */
	public static final String ID = "zip";

	/*
	 * 压缩 成功？失败
	 */
	public static final String KEY_FILE_ZIP_STATUS = "zip_stauts";
	public enum ZipStatus{

		/* 压缩出错 */
		ERROR,
		/* 压缩成功 */
		SUCCESS;

	}
	/*
	 * 压缩出错原因
	 */
	public static final String KEY_FILE_ZIP_ERROR = "zip_error";
	/**
	 * Reasons reported under KEY_FILE_ZIP_ERROR, next to ZipStatus.ERROR.
	 */
	public enum ZipErrorMsg{

		/* 没有文件被压缩 */
		NO_ZIP_FILE,
		/* 要压缩的文件找不到 */
		FILE_NOT_FOUND,
		/* 硬盘空间不够，导致失败 */
		NO_DISK,
		/* 未知错误 */
		UNKNOW_ERROR;		
	}
}
