package com.obdevo.tv.db;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.bean.InfoBean;
import com.obdevo.tv.bean.category.ApkFileBean;
import com.obdevo.tv.bean.category.AudioFileBean;
import com.obdevo.tv.bean.category.GpkFileBean;
import com.obdevo.tv.bean.category.ImageFileBean;
import com.obdevo.tv.bean.category.VideoFileBean;
import com.obdevo.tv.business.fileopen.filter.MediaDao;
import com.obdevo.tv.util.HashUtils;
import com.obdevo.tv.util.PathUtils;
import com.obdevo.tv.util.StorageUtils;

/**
 * The media database of one storage volume: its APK, GPK, video, music and picture rows.
 */
public class CategoryDatabase extends OrmLiteSqliteOpenHelper {
	private static final Class<?>[] TABLES = { ApkFileBean.class, GpkFileBean.class, VideoFileBean.class,
			AudioFileBean.class, ImageFileBean.class, InfoBean.class };
	private static final Map<String, CategoryDatabase> opened = new HashMap<String, CategoryDatabase>();

	private final String volumePath;

	private CategoryDatabase(Context context, String volumePath) {
		super(context, nameOf(volumePath), null, 1);
		this.volumePath = volumePath;
	}

	private static String nameOf(String volumePath) {
		return "category_" + HashUtils.hash(volumePath) + ".db";
	}

	/** The database of a volume, opened once and kept; null without a volume or an application. */
	public static synchronized CategoryDatabase open(String volumePath) {
		if (TextUtils.isEmpty(volumePath) || GlobalApplication.context == null) {
			return null;
		}
		CategoryDatabase db = opened.get(volumePath);
		if (db == null) {
			db = new CategoryDatabase(GlobalApplication.context, volumePath);
			opened.put(volumePath, db);
		}
		return db;
	}

	/** Closes the database of a volume and deletes its file. */
	public static synchronized void remove(String volumePath) {
		CategoryDatabase db = opened.remove(volumePath);
		if (db != null) {
			db.close();
		}
		if (GlobalApplication.context != null && !TextUtils.isEmpty(volumePath)) {
			GlobalApplication.context.deleteDatabase(nameOf(volumePath));
		}
	}

	/** True once the volume has been scanned into this database. */
	public boolean exists() {
		return GlobalApplication.context.getDatabasePath(getDatabaseName()).exists();
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTable(connectionSource, table);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	public MediaDao<ApkFileBean, Integer> getApkDao() throws SQLException {
		return new MediaDao<ApkFileBean, Integer>(this.<Dao<ApkFileBean, Integer>, ApkFileBean>getDao(ApkFileBean.class));
	}

	public MediaDao<GpkFileBean, Integer> getGpkDao() throws SQLException {
		return new MediaDao<GpkFileBean, Integer>(this.<Dao<GpkFileBean, Integer>, GpkFileBean>getDao(GpkFileBean.class));
	}

	public MediaDao<VideoFileBean, Integer> getVideoDao() throws SQLException {
		return new MediaDao<VideoFileBean, Integer>(this.<Dao<VideoFileBean, Integer>, VideoFileBean>getDao(VideoFileBean.class));
	}

	public MediaDao<AudioFileBean, Integer> getAudioDao() throws SQLException {
		return new MediaDao<AudioFileBean, Integer>(this.<Dao<AudioFileBean, Integer>, AudioFileBean>getDao(AudioFileBean.class));
	}

	public MediaDao<ImageFileBean, Integer> getImageDao() throws SQLException {
		return new MediaDao<ImageFileBean, Integer>(this.<Dao<ImageFileBean, Integer>, ImageFileBean>getDao(ImageFileBean.class));
	}

	public Dao<InfoBean, Integer> getInfoDao() throws SQLException {
		return getDao(InfoBean.class);
	}

	/** Deletes the rows of every table. */
	public void clear() throws SQLException {
		for (Class<?> table : TABLES) {
			clearTable(table);
		}
	}

	public void clearTable(Class<?> table) throws SQLException {
		TableUtils.clearTable(getConnectionSource(), table);
	}

	/**
	 * Thumbnails of an external volume go to its folder in the app cache; other volumes keep them
	 * in .xbfile/.thumbnails at their root.
	 */
	public String getThumbDirName() {
		if (StorageUtils.isExternal(volumePath)) {
			return StorageUtils.getCachePath(volumePath);
		}
		return PathUtils.join(volumePath, "/.xbfile/.thumbnails");
	}

	/** The folder the loaders look in for a thumbnail: the same as getThumbDirName. */
	public String getCacheDir() {
		return getThumbDirName();
	}
}
