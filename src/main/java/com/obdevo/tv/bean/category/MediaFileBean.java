/*
 * Abstract base for the columns that the audio, image and video tables share. ORMLite maps these
 * annotated fields into each subclass's own table. The FileEntry accessors let FileInfo.fromEntry
 * copy name, path, size and modify date from any media row.
 */
package com.obdevo.tv.bean.category;

import com.j256.ormlite.field.DatabaseField;
import com.obdevo.tv.business.fileopen.filter.FileEntry;

/**
 * The columns that the media tables (audio, image, video) share: one file of a volume.
 */
public abstract class MediaFileBean implements FileEntry {

	/**
	 * Assigned by the database on insert.
	 */
	@DatabaseField(columnName = "id", generatedId = true)
	private int id;

	@DatabaseField(columnName = "file_name", canBeNull = false)
	private String fileName;

	@DatabaseField(columnName = "file_size", canBeNull = false)
	private long fileSize;

	@DatabaseField(columnName = "date_modify", canBeNull = false)
	private long dateModify;

	@DatabaseField(columnName = "date_add", canBeNull = false)
	private long dateAdd;

	/**
	 * Unique and indexed, so each path has at most one row, and inserting a duplicate path fails.
	 */
	@DatabaseField(columnName = "file_path", canBeNull = false, unique = true, index = true)
	private String filePath;

	/**
	 * Stays 0 until the row is inserted or read back, because the database assigns it.
	 */
	public int getId() {
		return id;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public long getFileSize() {
		return fileSize;
	}

	@Override
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	@Override
	public long getDateModify() {
		return dateModify;
	}

	@Override
	public void setDateModify(long dateModify) {
		this.dateModify = dateModify;
	}

	@Override
	public String getFilePath() {
		return filePath;
	}

	@Override
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
