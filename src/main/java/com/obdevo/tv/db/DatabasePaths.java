package com.obdevo.tv.db;

import java.io.File;
import java.util.Locale;

import com.obdevo.tv.util.HashUtils;

/**
 * File names derived from media paths: thumbnails and buckets.
 */
public class DatabasePaths {

	/**
	 * The thumbnail of filePath inside thumbDir: one stable name per source path. PNG pictures and
	 * APK icons get a .png thumbnail (the scanner picks the format from it), everything else .jpg.
	 */
	public static String getThumbPath(String filePath, String thumbDir) {
		String lower = filePath.toLowerCase(Locale.ROOT);
		String ext = lower.endsWith(".png") || lower.endsWith(".apk") ? ".png" : ".jpg";
		return new File(thumbDir, HashUtils.hash(filePath) + ext).getPath();
	}

	/** Same file as getThumbPath: the name the loaders check before asking for a thumbnail. */
	public static String getCachePath(String filePath, String dir) {
		return getThumbPath(filePath, dir);
	}

	/** The bucket of a media file is the name of its folder. */
	public static String getBucketName(File file) {
		File parent = file.getParentFile();
		return parent == null ? "" : parent.getName();
	}
}
