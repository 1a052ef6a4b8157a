package com.obdevo.tv.bean.category;

import com.j256.ormlite.table.DatabaseTable;

/**
 * One video of a volume, in table video_category (columns of CategoryDbColumns.Video).
 */
@DatabaseTable(tableName = "video_category")
public class VideoFileBean extends BucketFileBean {
}
