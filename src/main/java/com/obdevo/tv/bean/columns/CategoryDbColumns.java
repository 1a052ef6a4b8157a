/*
 * Names the database columns of the file category tables as string constants; Image, Video and
 * Audio extend FileColumns, so each also inherits the shared id, name, size, date and path
 * columns.
 */
package com.obdevo.tv.bean.columns;

public class CategoryDbColumns {

	/**
	 * These names equal the columnName values used in GpkFileBean, so a rename must change both
	 * sides.
	 */
	public class FileColumns {
		public static final String ID = "id";
		public static final String FILE_NAME = "file_name";
		public static final String FILE_SIZE = "file_size";
		public static final String DATE_MODIFY = "date_modify";
		public static final String DATE_ADD = "date_add";
		public static final String FILE_PATH = "file_path";	
	}
	
	public class Image extends FileColumns{
		public static final String WIDTH = "width";
		public static final String HEIGHT = "height";
		public static final String BUCKET_NAME = "bucket_name";
		public static final String THUMBNAIL = "thumbnail";
	}
	
	public class Video extends FileColumns{
		public static final String BUCKET_NAME = "bucket_name";
		public static final String THUMBNAIL = "thumbnail";
	}
	
	public class Audio extends FileColumns{
		public static final String SINGER = "singer";
		public static final String NAME = "name";
		public static final String DURATION = "duration";
		public static final String YEAR = "year";
		public static final String ALBUM = "album";
	}
}
