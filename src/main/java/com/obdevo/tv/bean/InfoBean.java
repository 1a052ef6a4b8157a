package com.obdevo.tv.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One key/value row of a category database (columns of CommonColumns.Info). The key is also the
 * row id, so saving a key again replaces its row.
 */
@DatabaseTable(tableName = "info")
public class InfoBean {
	@DatabaseField(columnName = "id", id = true)
	private int id;

	@DatabaseField(columnName = "key")
	private int key;

	@DatabaseField(columnName = "string_value")
	private String sValue;

	@DatabaseField(columnName = "long_value")
	private long lValue;

	public void setKey(int key) {
		this.key = key;
		this.id = key;
	}

	public void setlValue(long lValue) {
		this.lValue = lValue;
	}
}
