/*
 * Persisted record of one video found on a LAN share, keyed by its full path. FileInfo.fromVideo
 * copies its name, path and size into a display row.
 */
package com.obdevo.tv.bean.smb;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One video found on a LAN share; bucket_name is the folder that holds it.
 */
@DatabaseTable(tableName = "smb_video")
public class SmbVideoBean {
	/**
	 * The path is the primary key, so saving the same file again replaces its row instead of
	 * adding a second one.
	 */
	@DatabaseField(id = true, columnName = "file_path")
	private String filePath;
	@DatabaseField(columnName = "file_name")
	private String fileName;
	/**
	 * Indexed so that queries for the videos of one folder do not need a full table scan.
	 */
	@DatabaseField(columnName = "bucket_name", index = true)
	private String bucketName;
	@DatabaseField(columnName = "file_size")
	private long fileSize;
	/**
	 * Indexed host address, so the rows of one device can be selected or deleted together without
	 * a full table scan.
	 */
	@DatabaseField(columnName = "ip", index = true)
	private String ip;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}
