package com.obdevo.tv.business.fileopen.filter;

/**
 * A media row of a category database: one file with its name, size, date and path.
 */
public interface FileEntry {
	String getFileName();

	void setFileName(String fileName);

	long getFileSize();

	void setFileSize(long fileSize);

	long getDateModify();

	void setDateModify(long dateModify);

	String getFilePath();

	void setFilePath(String filePath);
}
