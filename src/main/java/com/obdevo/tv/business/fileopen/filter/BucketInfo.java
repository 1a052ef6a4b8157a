package com.obdevo.tv.business.fileopen.filter;

/**
 * A media row that has a thumbnail and belongs to a bucket (its folder).
 */
public interface BucketInfo extends FileEntry {
	String getThumbPath();

	void setThumbPath(String thumbPath);

	String getBucketName();

	Object clone();
}
