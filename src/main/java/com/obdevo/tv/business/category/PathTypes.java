package com.obdevo.tv.business.category;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.R;

/**
 * Classifies paths: local or LAN, worth scanning or not, and the label of well-known folders.
 */
public class PathTypes {

	public enum PathType {
		SD, SMB
	}

	/** System, app-private and thumbnail locations that hold no user media. */
	private static final String[] SKIPPED = { "/android/data", "/android/obb", "/lost.dir", "/xbfile/thumbnails" };

	private static final Map<String, Integer> RELATED = new HashMap<String, Integer>();

	static {
		RELATED.put("dcim", R.string.related_dcim);
		RELATED.put("download", R.string.related_download);
		RELATED.put("movies", R.string.related_movies);
		RELATED.put("music", R.string.related_music);
		RELATED.put("pictures", R.string.related_pictures);
		RELATED.put("android", R.string.related_android);
	}

	public static PathType getPathType(String path) {
		return path != null && path.toLowerCase(Locale.ROOT).startsWith("smb://") ? PathType.SMB : PathType.SD;
	}

	/**
	 * False for a path inside or naming a hidden (dot) entry, and for system and thumbnail folders.
	 */
	public static boolean isMediaPath(String path) {
		if (path == null || path.length() == 0 || path.startsWith(".") || path.contains("/.")) {
			return false;
		}
		String lower = path.toLowerCase(Locale.ROOT);
		for (String skipped : SKIPPED) {
			if (lower.contains(skipped)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A friendly label for a well-known top-level folder, or "" for any other name.
	 */
	public static String getRelatedName(String folderName) {
		Integer res = folderName == null ? null : RELATED.get(folderName.toLowerCase(Locale.ROOT));
		return res == null ? "" : GlobalApplication.appContext.getString(res);
	}
}
