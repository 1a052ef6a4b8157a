package com.obdevo.tv.business.category;

import com.obdevo.tv.bean.smb.SmbVideoBean;
import com.obdevo.tv.business.fileopen.filter.FileEntry;

/**
 * One file or folder row shown or handled by the app: local, LAN or a category bucket.
 */
public class FileInfo {
	public String name;
	public String path;
	/** Label shown instead of name when set (app name of a package, ...). */
	public String displayName;
	public boolean directory;
	public boolean hidden;
	public boolean selected;
	public boolean skipped;
	public boolean isInternalStorage;
	public boolean isStorageMounted;
	/** 1 marks a category bucket (a folder of pictures or videos). */
	public int type;
	public int childCount;
	public long size;
	public long lastModified;

	public static FileInfo fromVideo(SmbVideoBean video) {
		FileInfo info = new FileInfo();
		info.name = video.getFileName();
		info.path = video.getFilePath();
		info.size = video.getFileSize();
		return info;
	}

	public static FileInfo fromEntry(FileEntry entry) {
		FileInfo info = new FileInfo();
		info.bindFile(entry);
		return info;
	}

	public void bindFile(FileEntry entry) {
		name = entry.getFileName();
		path = entry.getFilePath();
		size = entry.getFileSize();
		lastModified = entry.getDateModify();
	}
}
