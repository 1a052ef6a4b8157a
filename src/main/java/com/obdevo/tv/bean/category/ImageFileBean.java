package com.obdevo.tv.bean.category;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One picture of a volume, in table image_category (columns of CategoryDbColumns.Image).
 */
@DatabaseTable(tableName = "image_category")
public class ImageFileBean extends BucketFileBean {

	@DatabaseField(columnName = "width")
	private int width;

	@DatabaseField(columnName = "height")
	private int height;

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
