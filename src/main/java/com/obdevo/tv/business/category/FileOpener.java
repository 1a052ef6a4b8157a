/*
 * Sends a clicked file to the right handler: GPK packages go to the GPK loader, APKs to the
 * installer, and everything else is opened by MIME type through an ACTION_VIEW intent. For the
 * MIME path, openWithRelated first looks up a stored app association for the MIME type and URI
 * scheme in the database and launches that component directly; with no association it asks
 * PackageBusiness for matching handlers, and ChooserCallback then shows a chooser dialog.
 * installApk tries a silent install when it is enabled and the device is rooted, and
 * SilentInstallCallback falls back to the normal installer on failure. openMediaOrRun opens only
 * video, audio and image files, and otherwise runs the caller's Runnable.
 */
package com.obdevo.tv.business.category;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obdevo.tv.AppConfig;
import com.obdevo.tv.R;
import com.obdevo.tv.bean.app.RelateInfoBean;
import com.obdevo.tv.business.app.PackageBusiness;
import com.obdevo.tv.business.cache.OpenFileBusiness;
import com.obdevo.tv.business.gpk.GpkLoader;
import com.obdevo.tv.business.scan.MediaTypes;
import com.obdevo.tv.business.smb.LanFile;
import com.obdevo.tv.db.DatabaseHelper;
import com.obdevo.tv.util.CleanLog;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.util.Prefs;
import com.obdevo.tv.util.RootUtils;
import com.obdevo.tv.util.ToastUtil;

import java.io.File;
import java.util.List;

/**
 * 给外部（其他Activity class）提供的功能。包括打开文件、安装APK等。
 * */
public class FileOpener {
	
	/**
	 * 打开文件。
	 * @param activity 当前的Activity实例
	 * @param clickedItem 用户点击的文件
	 * @param lanDevName 打开局域网路径时要传递的数据，其它情况下为空
	 * */
	public static void openFile(final Activity activity, final FileInfo clickedItem, final String lanDevName) {
		// APK文件要特殊处理
		if (MediaTypes.isGpkFile(clickedItem.name)) {
			// GPK packages are checked first and handed to the loader with the file path, so they
			// never reach the APK or MIME branches.
			GpkLoader.getInstance().install(activity, clickedItem.path);
		} else if (MediaTypes.isApkFile(clickedItem.name)) {
			// 安装
			if (AppConfig.apkInstallEnabled) {
				installApk(clickedItem.path);
			} else {
				// With APK installing turned off the user only sees a toast; nothing is installed
				// or opened.
				ToastUtil.show(R.string.open_file_desc_none);
			}
		} else {
			// 其它文件类型：按MIME类型打开
			String type = OpenFileBusiness.getInstance().getMimeTypeByPath(clickedItem.name);
			// The boolean from openWithRelated is ignored here, so a failure to open is only
			// logged.
			openWithRelated(activity, clickedItem, type, lanDevName);
		}
	}
	
	public static void installApk(String apkPath) {
		// Silent install needs both the config flag and root; the callback gets the result code
		// and reinstalls normally when it is not 1.
		if (AppConfig.silentInstallEnabled && RootUtils.isRooted()) {
			// 静默安装
			ToastUtil.show(R.string.tip_install_silent);
			CleanLog.logEvent("install", "apk", "SILENT");
			PackageBusiness.getInstance().addPackage(apkPath, new SilentInstallCallback(apkPath));
		} else {
			CleanLog.logEvent("install", "apk", "NORMAL");
			PackageBusiness.getInstance().installApk(apkPath);
		}
	}
	
	/**
	 * 用已关联的应用打开文件；没有关联的应用时让用户选择。
	 * 出错时返回false。
	 * */
	private static boolean openWithRelated(Activity activity, FileInfo clickedItem, String mime, String lanDevName) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			String path = clickedItem.path;
			// SMB paths are turned into an openable URL by LanFile; every other path is treated as
			// a local file and gets a file-scheme URI. The scheme chosen here is the one matched
			// against stored associations below.
			if (path.startsWith("smb://")) {
				intent.setDataAndType(Uri.parse(LanFile.toOpenUrl(path)), mime);
			} else {
				intent.setDataAndType(Uri.fromFile(new File(path)), mime);
			}
			
			// The device-name extra is set only when the caller passed one, which openFile
			// describes as the LAN case.
			if (lanDevName != null) {
				intent.putExtra("xb_ext_data", lanDevName);
			}
			
			Dao<RelateInfoBean, Integer> dao = DatabaseHelper.getInstance().getDao(RelateInfoBean.class);
			QueryBuilder<RelateInfoBean, Integer> builder = dao.queryBuilder();
			// Associations are keyed by both MIME type and URI scheme, so the same type can map to
			// different apps for local and SMB files.
			builder.where().eq("MIME", mime).and().eq("SCHEME", intent.getScheme());
			List<RelateInfoBean> rilist = dao.query(builder.prepare());
			if (rilist == null || rilist.size() == 0) {
				openWithChooser(activity, clickedItem, intent);
			} else {
				// When several rows match, only the first one is used.
				RelateInfoBean ri = rilist.get(0);
				startActivityFor(activity, intent, ri.getPackageName(), ri.getClassName());
			}
			// true means the intent was dispatched, not that the target app started;
			// startActivityFor and the asynchronous chooser report their own failures only to the
			// log.
			return true;
		} catch (Exception e) {
			LogUtils.logException(e);
			return false;
		}
	}
	
	public static void startActivityFor(Activity activity, Intent intent, String pkg, String act) {
		try {
			// Setting the component makes the intent explicit, so the system resolver is skipped
			// and only that package and activity are tried.
			intent.setComponent(new ComponentName(pkg, act));
			
			String type = intent.getType();
			// Flags and extras depend on the MIME prefix: video/mp4 gets CLEAR_TOP plus the
			// oneshot and configchange extras, text/plain gets NEW_TASK, image/png gets CLEAR_TOP
			// and configchange, and any other type starts unchanged. A null type throws here and
			// is caught and logged below.
			if (type.startsWith("audio/") || type.startsWith("video/")) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("oneshot", 0);
				intent.putExtra("configchange", 0);
			} else if (type.startsWith("text/")) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else if (type.startsWith("image/")) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("configchange", 0);
			}
			
			// Any failure, such as the stored component no longer being installed, is logged and
			// swallowed; the caller gets no signal.
			activity.startActivity(intent);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
	
	/**
	 * 查询能处理该Intent的应用，然后让用户选择用哪个应用打开。
	 * */
	private static void openWithChooser(final Activity activity, final FileInfo clickedItem,
			final Intent intent) {
		// The handler query is asynchronous; the dialog appears later, when ChooserCallback
		// receives the list of apps.
		PackageBusiness.getInstance().queryIntentHandlers(new ChooserCallback(activity, intent, clickedItem), intent);
	}
	
	/**
	 * 如果所选文件是视频、音频或图片，则打开之，否则执行回调
	 * */
	public static void openMediaOrRun(final Activity activity, final FileInfo fileItem, final Runnable r,
			final String lanDevName) {
		
		// A null or empty MIME type skips both media checks and falls through to the Runnable.
		String mime = OpenFileBusiness.getInstance().getMimeTypeByPath(fileItem.name);
		if (!TextUtils.isEmpty(mime)) {
			// 视频/音频
			if (mime.startsWith("video") || mime.startsWith("audio")) {
				// The last opened path is saved to preferences only for video and audio, not for
				// images.
				Prefs.put("s_open_file_path", fileItem.path);
				openWithRelated(activity, fileItem, mime, lanDevName);
				return;
			}
			
			// 图片
			if (mime.startsWith("image")) { 
				openWithRelated(activity, fileItem, mime, lanDevName);
				return;
			}
		}
		// 回调
		r.run();
	}
	
}
