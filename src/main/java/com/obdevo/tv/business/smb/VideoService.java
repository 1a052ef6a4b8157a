/*
 * Lists SMB videos kept in the database as FileInfo items, either as one folder entry per bucket
 * or as the videos of chosen buckets. loadVideos queues a VideoListTask, which calls
 * listVideosByBuckets with the shared ScanCache filter. Both listing methods fetch rows through
 * queryVideos and buildVideoQuery. They log any exception, then still sort and return what was
 * collected.
 */
package com.obdevo.tv.business.smb;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.obdevo.tv.bean.smb.SmbVideoBean;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.category.ScanCache;
import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.file.FileSorter;
import com.obdevo.tv.business.file.FileSorter.FileFilterType;
import com.obdevo.tv.business.fileopen.filter.ItemFilter;
import com.obdevo.tv.business.scan.MediaScanner.ScanType;
import com.obdevo.tv.db.DatabaseHelper;
import com.obdevo.tv.util.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoService extends TaskManager {
    private static final String TAG = VideoService.class.getSimpleName();
    private static final VideoService instance = new VideoService();
    /**
     * Shared filter that VideoListTask passes to listVideosByBuckets.
     */
    ScanCache itemFilter = new ScanCache();

    public static VideoService getInstance() {
        return instance;
    }

    public void loadVideos(ScanType type, FileFilterType sort, String[] groups, boolean fromBucket,
            Callback callback) {
        final VideoListTask task = new VideoListTask(this, type, sort, groups, fromBucket);
        enqueue(task, callback, 1, true);
    }

    public List<FileInfo> listAllVideos(ScanType type, FileFilterType sort, ItemFilter filter) {

        final List<FileInfo> ret = new ArrayList<FileInfo>();
        try {
            if (ScanType.Video == type) {
                // queryVideos(null) runs the grouped top-level query, so each row stands for one
                // bucket_name.
                for (SmbVideoBean video : (List<SmbVideoBean>) queryVideos(null)) {
                    // The bucket name becomes the display name, and type 1 with directory true
                    // makes each bucket show as a folder.
                    video.setFileName(video.getBucketName());
                    final FileInfo file = FileInfo.fromVideo(video);
                    if (filter == null || filter.accept(file)) {
                        file.type = 1;
                        file.directory = true;
                        ret.add(file);
                    }
                }
            } else {
                // Caught below, so any non-Video type yields an empty list.
                throw new UnsupportedOperationException();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        Collections.sort(ret, FileSorter.getInstance().getComparator(sort));
        return ret;
    }

    public List<FileInfo> listVideosByBuckets(ScanType type, FileFilterType sort,
            ItemFilter filter, String[] buckets, boolean fromBucket) {
        // A null or empty bucket array returns null, not an empty list.
        if (buckets == null || buckets.length < 1) {
            Log.e("", "参数bucketNameList错误");
            return null;
        }
        final List<FileInfo> ret = new ArrayList<FileInfo>();

        try {

            // Buckets are queried in turn, and an exception midway keeps the videos already
            // gathered from earlier buckets.
            for (String bucketName : buckets) {
                if (ScanType.Video == type) {
                    final List<SmbVideoBean> videos = queryVideos(bucketName);
                    if (videos != null && videos.size() > 0) {
                        for (SmbVideoBean video : videos) {
                            final FileInfo file = FileInfo.fromVideo(video);
                            if (filter == null || filter.accept(file)) {
                                ret.add(file);
                            }
                        }
                    }
                } else {
                    // Thrown on the first bucket, so a non-Video type yields an empty sorted list.
                    throw new UnsupportedOperationException();
                }

            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
        Collections.sort(ret, FileSorter.getInstance().getComparator(sort));
        return ret;
    }

    private List queryVideos(String bucketName) throws SQLException {
        final Dao<SmbVideoBean, ?> dao =
                DatabaseHelper.getInstance().getDao(SmbVideoBean.class);
        // A size of 0 adds no file_size condition.
        return buildVideoQuery(dao, bucketName, 0);
    }

    private List<SmbVideoBean> buildVideoQuery(Dao dao, String bucketName, int size) throws SQLException {
        QueryBuilder<SmbVideoBean, ?> queryBuilder = dao.queryBuilder();
        Where where = null;
        // A null or empty bucket name selects the grouped top-level query instead of one bucket's
        // rows.
        boolean toplevel = TextUtils.isEmpty(bucketName);
        if (toplevel) {
            queryBuilder = queryBuilder.selectColumns("file_name", "file_path", "bucket_name").groupBy(
                    "bucket_name");
        }

        // Only a positive size adds a file_size greater-than condition.
        if (size > 0) {
            where = queryBuilder.where().gt("file_size", size);
        }

        if (!toplevel) {
            // The bucket condition starts the where clause, or is joined with AND when a size
            // condition already exists.
            if (where == null) {
                where = queryBuilder.where().eq("bucket_name", bucketName);
            } else {
                where = where.and().eq("bucket_name", bucketName);
            }
        }
        // The top-level query runs on the builder because it may have no where clause. A bucket
        // query always has one by this point.
        return toplevel ? queryBuilder.query() : where.query();
    }
}
