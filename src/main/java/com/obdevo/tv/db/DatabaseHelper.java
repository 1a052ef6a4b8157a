package com.obdevo.tv.db;

import java.sql.SQLException;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

/**
 * The app-wide ORMLite database (app associations, LAN users, LAN videos). A table is created the
 * first time its DAO is asked for.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, "tv.db", null, 1);
	}

	/** Called from GlobalApplication.onCreate. */
	public static synchronized void init(Context context) {
		instance = new DatabaseHelper(context.getApplicationContext());
	}

	public static DatabaseHelper getInstance() {
		return instance;
	}

	@Override
	public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
		TableUtils.createTableIfNotExists(getConnectionSource(), clazz);
		return super.getDao(clazz);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}
}
