package com.obdevo.tv.bean.category;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obdevo.tv.business.fileopen.filter.BucketInfo;

/**
 * One picture of a volume, in table image_category (columns of CategoryDbColumns.Image).
 */
@DatabaseTable(tableName = "image_category")
public class ImageFileBean implements Cloneable, BucketInfo {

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

	@DatabaseField(columnName = "file_path", canBeNull = false, unique = true, index = true)
	private String filePath;

	@DatabaseField(columnName = "width")
	private int width;

	@DatabaseField(columnName = "height")
	private int height;

	@DatabaseField(columnName = "bucket_name", index = true)
	private String bucketName;

	@DatabaseField(columnName = "thumbnail")
	private String thumbFile;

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

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public String getThumbPath() {
		return thumbFile;
	}

	@Override
	public void setThumbPath(String path) {
		this.thumbFile = path;
	}

	@Override
	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
