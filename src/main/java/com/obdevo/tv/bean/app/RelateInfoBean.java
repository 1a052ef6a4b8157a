/*
 * Persisted row that links a MIME type and URI scheme to the component (package and class) chosen
 * to open it.
 */
package com.obdevo.tv.bean.app;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The app chosen to open files of one MIME type and URI scheme ("open with").
 */
@DatabaseTable(tableName = "relate_info")
public class RelateInfoBean {
	/**
	 * The database assigns the id on insert. Rows are not keyed by mime and scheme.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "MIME")
	private String mime;
	@DatabaseField(columnName = "SCHEME")
	private String scheme;
	@DatabaseField(columnName = "PACKAGE_NAME")
	private String packageName;
	@DatabaseField(columnName = "CLASS_NAME")
	private String className;

	/**
	 * ORMLite needs a no-argument constructor to build the rows it reads back.
	 */
	public RelateInfoBean() {
	}

	public RelateInfoBean(String mime, String scheme, String packageName, String className) {
		this.mime = mime;
		this.scheme = scheme;
		this.packageName = packageName;
		this.className = className;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getClassName() {
		return className;
	}
}
