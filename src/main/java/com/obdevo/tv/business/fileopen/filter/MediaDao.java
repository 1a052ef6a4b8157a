/*
 * Wraps one ORMLite Dao with the few queries a media table needs. Each method passes straight
 * through to the Dao or its query builder, and any SQLException from ORMLite reaches the caller
 * unchanged.
 */
package com.obdevo.tv.business.fileopen.filter;

import java.sql.SQLException;
import java.util.List;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

/**
 * The queries the scanner and the category loader run on one media table.
 */
public class MediaDao<T, ID> {
	private final Dao<T, ID> dao;

	public MediaDao(Dao<T, ID> dao) {
		this.dao = dao;
	}

	public Dao<T, ID> getDao() {
		return dao;
	}

	public List<T> queryAll() throws SQLException {
		return dao.queryForAll();
	}

	public List<T> query(String column, Object value) throws SQLException {
		// The value is bound as a SelectArg statement argument instead of being written into the
		// SQL text; count uses the same form.
		return dao.queryBuilder().where().eq(column, new SelectArg(value)).query();
	}

	public List<T> query(Where<T, ID> where) throws SQLException {
		return where.query();
	}

	public long count(String column, Object value) throws SQLException {
		return dao.queryBuilder().where().eq(column, new SelectArg(value)).countOf();
	}

	public int deleteById(ID id) throws SQLException {
		return dao.deleteById(id);
	}

	public int create(T data) throws SQLException {
		return dao.create(data);
	}
}
