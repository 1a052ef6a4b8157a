/*
 * Picks a type icon from the media type of the file name and shows it at once, then replaces it
 * with a thumbnail when one exists on disk. APK and GPK rows show their thumbnail in the separate
 * apkIcon view and keep the type icon underneath. Pictures without a thumbnail load the picture
 * file itself.
 */
package com.obdevo.tv.business.category;

import java.io.File;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obdevo.tv.R;
import com.obdevo.tv.business.scan.MediaTypes;
import com.obdevo.tv.db.CategoryDatabase;
import com.obdevo.tv.db.DatabasePaths;
import com.obdevo.tv.util.ImageLoadUtils;
import com.obdevo.tv.util.StorageUtils;

/**
 * Shows the icon of a file row: its thumbnail when the scanner made one (the app icon for an APK),
 * else its type icon.
 */
public class FileIconHelper {

	public void loadIcon(FileInfo info, ImageView icon, ImageView apkIcon) {
		// A null name leaves type null, so the generic file_icon_other is shown.
		MediaTypes.MediaType type = info.name == null ? null : MediaTypes.getMediaTypeByPath(info.name);
		int res = R.drawable.file_icon_other;
		if (type != null) {
			if (MediaTypes.isApk(type.typeId) || MediaTypes.isGpk(type.typeId)) {
				res = R.drawable.file_icon_apk;
			} else if (MediaTypes.isImage(type.typeId)) {
				res = R.drawable.file_icon_image;
			} else if (MediaTypes.isVideo(type.typeId)) {
				res = R.drawable.file_icon_video;
			} else if (MediaTypes.isAudio(type.typeId)) {
				res = R.drawable.file_icon_audio;
			}
		}
		icon.setVisibility(View.VISIBLE);
		icon.setImageResource(res);

		// A null result skips every thumbnail load except the picture fallback below.
		String thumb = thumbOf(info.path);
		// The type icon is both the placeholder and the failure image, so a failed load leaves
		// that icon in place.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(res)
				.showImageOnFail(res).cacheInMemory(true).build();
		if (res == R.drawable.file_icon_apk) {
			if (thumb != null) {
				apkIcon.setVisibility(View.VISIBLE);
				ImageLoadUtils.displayImage(thumb, apkIcon, options);
			}
		} else if (thumb != null) {
			ImageLoadUtils.displayImage(thumb, icon, options);
		} else if (res == R.drawable.file_icon_image) {
			// A picture without a thumbnail: the picture file itself is decoded into the icon.
			ImageLoadUtils.displayImage(info.path, icon, options);
		}
	}

	/** The thumbnail the scanner wrote for a local file, or null. */
	private static String thumbOf(String path) {
		// A null path, or a path on no known volume or with no category database, gives null.
		String volume = path == null ? null : StorageUtils.getVolumePath(path);
		CategoryDatabase db = volume == null ? null : CategoryDatabase.open(volume);
		if (db == null) {
			return null;
		}
		String thumb = DatabasePaths.getThumbPath(path, db.getThumbDirName());
		// The thumbnail path is derived from the file path and the thumbnail folder name. It is
		// returned only when that file exists.
		return new File(thumb).exists() ? thumb : null;
	}
}
