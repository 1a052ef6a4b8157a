package com.obdevo.tv.bean.category;

import com.j256.ormlite.field.DatabaseField;
import com.obdevo.tv.business.fileopen.filter.BucketInfo;

/**
 * A media file that is listed by its folder (bucket) and has a thumbnail: a picture or a video.
 */
public abstract class BucketFileBean extends MediaFileBean implements Cloneable, BucketInfo {

	@DatabaseField(columnName = "bucket_name", index = true)
	private String bucketName;

	@DatabaseField(columnName = "thumbnail")
	private String thumbFile;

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
