package com.obdevo.tv.bean.category;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One music file of a volume, in table audio_category (columns of CategoryDbColumns.Audio).
 */
@DatabaseTable(tableName = "audio_category")
public class AudioFileBean extends MediaFileBean {

	@DatabaseField(columnName = "singer")
	private String singer;

	@DatabaseField(columnName = "name")
	private String name;

	@DatabaseField(columnName = "duration")
	private long duration;

	@DatabaseField(columnName = "year")
	private int year;

	@DatabaseField(columnName = "album")
	private String album;
}
