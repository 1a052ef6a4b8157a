package com.obdevo.tv.view.file;

import com.obdevo.tv.business.scan.MediaScanner;

import java.io.File;

/**
 * The folder chosen on the home screen: the file screen opens it, and its media is scanned so the
 * media categories include it.
 */
public class Files {
	private static File root;

	public static File getRoot() {
		return root;
	}

	public static void scan(File dir) {
		root = dir;
		MediaScanner.getInstance().startDirScan(dir.getPath());
	}
}
