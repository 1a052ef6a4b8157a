/*
 * Singleton task manager that lists media and installer packages from the CategoryDatabase kept on
 * each storage. The public async methods enqueue task objects on numbered queues, and those tasks
 * call back into the package-private loaders here, mostly passing the shared scanCache as the
 * filter. The loaders walk the StorageUtils paths, skip removable storage that is not mounted and
 * databases that do not exist, turn rows into FileInfo or InstallStatus items, filter them and
 * sort them by the requested order. Image and Video listings are folder buckets built by
 * buildBucketQuery. Counts and timings go to CleanLog, and each count subject is logged only once
 * per process.
 */
package com.obdevo.tv.business.category;

import com.obdevo.tv.business.file.FileSorter;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.obdevo.tv.AppConfig;
import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.bean.category.ApkFileBean;
import com.obdevo.tv.bean.category.GpkFileBean;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.app.InstallStatus;
import com.obdevo.tv.business.fileopen.filter.BucketInfo;
import com.obdevo.tv.business.fileopen.filter.FileEntry;
import com.obdevo.tv.business.fileopen.filter.ItemFilter;
import com.obdevo.tv.business.fileopen.filter.MediaDao;
import com.obdevo.tv.business.scan.MediaScanner;
import com.obdevo.tv.business.settings.FeatureFlags;
import com.obdevo.tv.business.smb.VideoService;
import com.obdevo.tv.db.CategoryDatabase;
import com.obdevo.tv.db.DatabasePaths;
import com.obdevo.tv.system.service.BackgroundService;
import com.obdevo.tv.util.CleanLog;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.util.StorageUtils;
import com.obdevo.tv.util.StorageUtils.StoragePath;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryLoader extends TaskManager {
    private static final String logTag = CategoryLoader.class.getSimpleName();

    private static final CategoryLoader instance = new CategoryLoader();
    public static CategoryLoader getInstance() {
        return instance;
    }

    /**
     * Count subjects already sent to CleanLog. The list is static and never cleared, so
     * reportCount logs each subject at most once for the life of the process.
     */
    private static List<String> recentlyLoaded = new ArrayList<String>();

    /**
     * Passed as the ItemFilter by the bucket, count and category-load tasks. LoadListTask uses its
     * caller's filter instead.
     */
    ScanCache scanCache = new ScanCache();


    /**
     * An empty or null storagePath loads from every storage path rather than one.
     */
    public void loadCategoryAsync(MediaScanner.ScanType category, FileSorter.FileFilterType sortOrder, String storagePath, Callback callback) {
        // Uses queue 1, the same queue id as loadCategoryFiltered.
        enqueue(new CategoryLoadTask(this, category, sortOrder, storagePath), callback, 1, true);
    }

    public void loadCategoriesAsync(MediaScanner.ScanType[] categories, Callback callback) {
        // Uses queue 2, which holds only the count tasks.
        enqueue(new CategoriesCountTask(this, categories), callback, 2, true);
    }

    /**
     * Maps each requested category to an item count, and a null array yields an empty map. A
     * duplicate category in the array overwrites its own entry. Any type other than Image, Video
     * or Apk goes through loadCategoryItems across all storages, which fills only Apk, Gpk, Audio
     * and Video, so the remaining types count 0.
     */
    Map<MediaScanner.ScanType, Integer> countByCategory(MediaScanner.ScanType[] categories, ItemFilter filter) {
        Map<MediaScanner.ScanType, Integer> result;
        if (null == categories) {
            result = new HashMap<MediaScanner.ScanType, Integer>();
        } else {
            result = new HashMap<MediaScanner.ScanType, Integer>();

            for (int i = 0; i < categories.length; i++) {
                if (categories[i] == MediaScanner.ScanType.Image || categories[i] == MediaScanner.ScanType.Video) {
                    // Image and Video count bucket rows (one per folder), plus online videos when
                    // those are enabled, not individual files. A failed query counts 0.
                    List values = queryCategory(categories[i], FileSorter.FileFilterType.date, filter);
                    result.put(categories[i], values == null ? 0 : values.size());
                } else if (categories[i] == MediaScanner.ScanType.Apk) {
                    // 安装包数量包含 APK 与 GPK
                    int c = 0;
                    List<FileInfo> apkValues = loadCategoryItems(categories[i], FileSorter.FileFilterType.date, filter, null);
                    if (null != apkValues)
                        c += apkValues.size();

                    // The Apk count includes GPK packages, so for example 3 APKs and 2 GPKs give
                    // 5.
                    List<FileInfo> gpkValues = loadCategoryItems(MediaScanner.ScanType.Gpk, FileSorter.FileFilterType.date, filter, null);
                    if (null != gpkValues)
                        c += gpkValues.size();

                    result.put(categories[i], c);
                } else {
                    // loadCategoryItems never returns null, so the size can be read without a
                    // check.
                    List<FileInfo> values = loadCategoryItems(categories[i], FileSorter.FileFilterType.date, filter, null);
                    result.put(categories[i], values.size()); // 获取所有数据后取结果长度
                }
            }
        }
        return result;
    }

    public void loadCategoryFiltered(MediaScanner.ScanType category, FileSorter.FileFilterType sortOrder, ItemFilter filter, Callback callback) {
        enqueue(new LoadListTask(this, category, sortOrder, filter), callback, 1, true);
    }

    /**
     * Returns folder buckets for Image or Video. When online video is built in and enabled, the
     * online entries come first. Any exception makes the whole result null.
     */
    List queryCategory(MediaScanner.ScanType category, FileSorter.FileFilterType sortOrder, ItemFilter filter) {
        List videos = null;
        List medias = null;
        try {
            // 视频与本地视频库的合并
            if (category == MediaScanner.ScanType.Video && AppConfig.onlineVideoSupported && FeatureFlags.isOnlineVideoEnabled()) {
                videos = VideoService.getInstance().listAllVideos(category, sortOrder, filter);
            }

            // Only Image and Video produce buckets in queryAllDatabases, so any other category
            // gives an empty local list here.
            medias = queryAllDatabases(category, sortOrder, filter);

            // The local buckets are appended after the online list. Without an online list, the
            // local list is returned as it is, and it may be empty.
            if (videos != null) {
                if (medias != null && medias.size() > 0) {
                    videos.addAll(medias);
                }
            } else {
                videos = medias;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            videos = null;
        }

        return videos;
    }

    public void loadBucketsAsync(MediaScanner.ScanType categories, FileSorter.FileFilterType sortOrder, String[] bucketNames, boolean scanThumbnails, Callback callback) {
        // Uses queue 3, the queue that isScanning checks.
        enqueue(new BucketLoadTask(this, categories, sortOrder, bucketNames, scanThumbnails), callback, 3, true);
    }

    public boolean isScanning() {
        // Only loadBucketsAsync enqueues on queue 3 here, so this reports whether a bucket load is
        // running.
        return isRunning(3);
    }

    /**
     * Only Apk, Gpk, Audio and Video are filled. An exception in a loader leaves the initial empty
     * list, so the result is never null. A given storage path restricts the load to that
     * storage.
     */
    public List<FileInfo> loadCategoryItems(MediaScanner.ScanType category, FileSorter.FileFilterType sortOrder, ItemFilter filter, String storagePath) {
        // Starting from an empty list keeps the result non-null on every early return and on an
        // exception.
        List<FileInfo> results = new ArrayList<FileInfo>();

        List<StoragePath> paths = null;
        // An empty or null path means every storage; otherwise the list holds only the storage
        // that StorageUtils resolves for that path.
        if (TextUtils.isEmpty(storagePath)) {
            paths = StorageUtils.getStoragePaths();
        } else {
            paths = new ArrayList<StoragePath>();
            paths.add(StorageUtils.getStoragePath(storagePath));
        }


        if (null == paths || paths.size() == 0) {
            return results;
        }

        try {
            if (category == MediaScanner.ScanType.Apk) {
                results = loadApkItems(filter, paths);
                // The count subject is logged only the first time through reportCount, so later
                // APK loads are not recorded.
                reportCount("apk_c", results.size());
            } else if (category == MediaScanner.ScanType.Gpk) {
                results = loadGpkItems(filter, paths);
                reportCount("gpk_c", results.size());
            } else if (category == MediaScanner.ScanType.Audio) {
                results = loadMediaItems(filter, category, paths);
                reportCount("audio_c", results.size());
            } else if (category == MediaScanner.ScanType.Video) {
                results = loadMediaItems(filter, category, paths);
                reportCount("video_c", results.size());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // 需要重新排序结果集
        Collections.sort(results, FileSorter.getInstance().getComparator(sortOrder));
        // On an exception the still-empty initial list is sorted and returned, not a partial load.
        return results;
    }

    // 缓存文件不存在时请求后台服务扫描该路径
    private void requestScan(FileInfo fi, CategoryDatabase db) {
        // No scan is requested while MediaScanner reports that it is already scanning.
        if (MediaScanner.getInstance().isScanning()) {
            return;
        }

        // The cache file path comes from the item path and this database's cache directory. If
        // that file exists, no scan is requested.
        File f = new File(DatabasePaths.getCachePath(fi.path, db.getCacheDir()));
        if (f.exists())
            return;

        try {
            Intent intent = new Intent(GlobalApplication.context, BackgroundService.class);
            intent.putExtra("action", 9);
            intent.putExtra("scan_path", fi.path);
            // A failure to start the service is logged and swallowed, so the calling loader keeps
            // adding items.
            GlobalApplication.context.startService(intent);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Builds one folder-like FileInfo per bucket from each usable storage database, for Image or
     * Video only. With more than one storage, a bucket name is kept only from the first storage
     * that lists it. For example, a Camera bucket on internal storage and on a mounted USB drive
     * appears once, with the flags of whichever storage StorageUtils lists first.
     */
    private List<FileInfo> queryAllDatabases(MediaScanner.ScanType category, FileSorter.FileFilterType sortOrder, ItemFilter filter) {
        List<FileInfo> results = new ArrayList<FileInfo>();
        List<StoragePath> storages = StorageUtils.getStoragePaths();

        if (null == storages) {
            return results;
        }

        try {
            Map<String, BucketInfo> bucketsTmp = new HashMap<String, BucketInfo>();
            // With a single storage the grouped query already returns one row per bucket_name, so
            // the name check is needed only across storages.
            boolean isMultiStorage = storages.size() > 1;

            for (StoragePath path : storages) {
                // Non-removable storage is read whatever its mount state; removable storage is
                // read only when it is mounted.
                if (!path.isRemovable() || path.isMounted()) {
                } else {
                    continue;
                }

                CategoryDatabase db = CategoryDatabase.open(path.root.getPath());

                if (!db.exists()) {
                    Log.e(logTag, "数据库库不存在 " + path.root.getPath());
                    continue;
                }

                List buckets = null;
                if (MediaScanner.ScanType.Image == category) {
                    buckets = queryImageFiles(db, null);
                } else if (MediaScanner.ScanType.Video == category) {
                    buckets = queryVideoFiles(db, null);
                }

                if (null != buckets && buckets.size() != 0) {
                    for (Object oi : buckets) {
                        BucketInfo bi = (BucketInfo) oi;
                        if (isMultiStorage) {
                            // The name is recorded before the filter runs, so a bucket the filter
                            // rejects on one storage still hides a same-named bucket on later
                            // storages.
                            if (bucketsTmp.containsKey(bi.getBucketName())) {
                                continue;
                            } else {
                                bucketsTmp.put(bi.getBucketName(), bi);
                            }
                        }
                        // The bucket name is copied into the file name before the conversion, so
                        // the FileInfo carries the folder name.
                        bi.setFileName(bi.getBucketName());

                        FileInfo item = FileInfo.fromEntry(bi);
                        item.isInternalStorage = !path.isRemovable();
                        item.isStorageMounted = path.isMounted();
                        // The filter sees the item before type and directory are set.
                        if (null != filter && !filter.accept(item)) {
                            continue;
                        }
                        // The type and directory flags are set only on accepted items, after
                        // filtering.
                        item.type = 1;
                        item.directory = true;
                        results.add(item);
                    }
                }
            }
        } catch (Exception e) {
            // Items gathered before an exception are kept and still sorted.
            LogUtils.logException(e);
        }
        // 结果按列表需求排序
        Collections.sort(results, FileSorter.getInstance().getComparator(sortOrder));
        return results;
    }

    /**
     * Returns the individual files in the named Image or Video buckets from each usable storage,
     * filtered and sorted, and does not merge storages. A null or empty name array returns null,
     * and a null storage list returns an empty list. For Image with scanThumbnails set, each
     * accepted file goes to requestScan.
     */
    List<FileInfo> queryBucketsByName(MediaScanner.ScanType category, FileSorter.FileFilterType sortOrder, ItemFilter filter, String[] bucketNames, boolean scanThumbnails) {
        List<FileInfo> results;

        if (null == bucketNames || bucketNames.length < 1) {
            String logTag = "";
            Log.e(logTag, "参数bucketNameList错误");
            return null;
        }

        results = new ArrayList<FileInfo>();
        List<StoragePath> storages = StorageUtils.getStoragePaths();

        if (null == storages) {
            return results;
        }

        try {
            for (StoragePath path : storages) {
                if (!path.isRemovable() || path.isMounted()) {
                } else {
                    continue;
                }

                CategoryDatabase db = CategoryDatabase.open(path.root.getPath());

                if (!db.exists()) {
                    Log.e(logTag, "数据库库不存在 " + path.root.getPath());
                    continue;
                }

                List buckets = new ArrayList();
                // Each name is queried separately, so a name repeated in the array yields its
                // files twice.
                for (String bucketName : bucketNames) {
                    List buck = null;

                    if (MediaScanner.ScanType.Image == category) {
                        buck = queryImageFiles(db, bucketName);
                    } else if (MediaScanner.ScanType.Video == category) {
                        buck = queryVideoFiles(db, bucketName);
                    }

                    if (null != buck && buck.size() > 0) {
                        buckets.addAll(buck);
                    }
                }

                if (null != buckets && buckets.size() != 0) {
                    for (Object oi : buckets) {
                        BucketInfo bi = (BucketInfo) oi;
                        FileInfo item = FileInfo.fromEntry(bi);
                        item.isInternalStorage = !path.isRemovable();
                        item.isStorageMounted = path.isMounted();

                        if (null != filter && !filter.accept(item)) {
                            continue;
                        }
                        results.add(item);

                        if (scanThumbnails && MediaScanner.ScanType.Image == category) {
                            requestScan(item, db);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // 结果按列表需求排序
        Collections.sort(results, FileSorter.getInstance().getComparator(sortOrder));
        return results;
    }

    private List queryVideoFiles(CategoryDatabase db, String bucket) throws SQLException {
        List buckets;
        // Video always excludes files of 102400 bytes or less. Without a bucket this is the folder
        // listing.
        buckets = buildBucketQuery(db.getVideoDao(), bucket, 102400);
        if (TextUtils.isEmpty(bucket))
            reportCount("video_f_c", buckets.size());
        else
            reportCount("video_c", buckets.size());
        return buckets;
    }

    private List queryImageFiles(CategoryDatabase db, String bucket) throws SQLException {
        List buckets;
        // A size of 0 turns off the file_size condition in buildBucketQuery.
        int size = FeatureFlags.isSmallImageFilterEnabled() ? 102400 : 0;
        buckets = buildBucketQuery(db.getImageDao(), bucket, size);
        if (TextUtils.isEmpty(bucket))
            reportCount("image_f_c", buckets.size());
        else
            reportCount("image_c", buckets.size());
        return buckets;
    }

    /**
     * Builds InstallStatus items for APK rows whose file still exists on disk, so rows for deleted
     * files are dropped. Each accepted item is passed to requestScan. A null storage list gives an
     * empty list.
     */
    private List<FileInfo> loadApkItems(ItemFilter filter, List<StoragePath> storages) throws SQLException {
        List<FileInfo> results = new ArrayList<FileInfo>();

        if (null == storages) {
            return results;
        }

        for (StoragePath path : storages) {
            if (!path.isRemovable() || path.isMounted()) {
            } else {
                continue;
            }

            CategoryDatabase db = CategoryDatabase.open(path.root.getPath());

            if (!db.exists()) {
                Log.e(logTag, "数据库库不存在 " + path.root.getPath());
                continue;
            }

            // A SQLException here propagates out of the loop, so storages not yet reached are not
            // read.
            List<ApkFileBean> fileEntities = db.getApkDao().queryAll();
            for (ApkFileBean bean : fileEntities) {
                if (new File(bean.getFilePath()).exists()) {
                    InstallStatus item = new InstallStatus();
                    item.displayName = bean.getAppName();
                    item.updateStatus(bean);
                    item.isInternalStorage = !path.isRemovable();
                    item.isStorageMounted = path.isMounted();
                    if (null != filter && !filter.accept(item)) {
                        continue;
                    }
                    results.add(item);

                    requestScan(item, db);
                }
            }
        }
        return results;
    }

    /**
     * Same walk as loadApkItems but over GPK rows, with no scan request for the items.
     */
    private List<FileInfo> loadGpkItems(ItemFilter filter, List<StoragePath> storages) throws SQLException {
        List<FileInfo> results = new ArrayList<FileInfo>();

        if (null == storages) {
            return results;
        }

        for (StoragePath path : storages) {
            if (!path.isRemovable() || path.isMounted()) {
            } else {
                continue;
            }

            CategoryDatabase db = CategoryDatabase.open(path.root.getPath());

            if (!db.exists()) {
                Log.e(logTag, "数据库库不存在 " + path.root.getPath());
                continue;
            }

            List<GpkFileBean> fileEntities = db.getGpkDao().queryAll();
            for (GpkFileBean bean : fileEntities) {
                if (new File(bean.getFilePath()).exists()) {
                    InstallStatus item = new InstallStatus();
                    item.displayName = bean.getAppName();
                    item.updateStatus(bean);
                    item.isInternalStorage = !path.isRemovable();
                    item.isStorageMounted = path.isMounted();
                    if (null != filter && !filter.accept(item)) {
                        continue;
                    }
                    results.add(item);
                }
            }
        }
        return results;
    }

    /**
     * Converts every Audio or Video row into a FileInfo without checking that the file still
     * exists. It relies on loadCategoryItems having already rejected a null or empty storage list.
     */
    private List<FileInfo> loadMediaItems(ItemFilter filter, MediaScanner.ScanType category, List<StoragePath> storages) throws SQLException {
        List<FileInfo> results = new ArrayList<FileInfo>();

        for (StoragePath path : storages) {
            if (!path.isRemovable() || path.isMounted()) {
            } else {
                continue;
            }

            CategoryDatabase db = CategoryDatabase.open(path.root.getPath());

            if (!db.exists()) {
                Log.e(logTag, "数据库库不存在 " + path.root.getPath());
                continue;
            }

            // Audio reads the audio table; any other category reads the video table.
            List fileEntities = (category == MediaScanner.ScanType.Audio ? db.getAudioDao() : db.getVideoDao()).queryAll();
            for (Object entity : fileEntities) {
                FileEntry bean = (FileEntry) entity;
                FileInfo item = FileInfo.fromEntry(bean);
                item.isInternalStorage = !path.isRemovable();
                item.isStorageMounted = path.isMounted();
                if (null != filter && !filter.accept(item)) {
                    continue;
                }
                results.add(item);
            }
        }
        return results;
    }

    /**
     * With an empty bucket, selects file_name, file_path and bucket_name grouped by bucket_name,
     * giving one row per folder. Otherwise it queries full rows whose bucket_name equals the given
     * name. A positive minSize adds file_size > minSize to either form; for example, Camera with
     * 102400 gives file_size > 102400 AND bucket_name = Camera.
     */
    private List<BucketInfo> buildBucketQuery(MediaDao dao, String bucket, int minSize) throws SQLException {
        QueryBuilder qb = dao.getDao().queryBuilder();
        Where where = null;
        boolean genBucket = TextUtils.isEmpty(bucket);

        if (genBucket) {
            qb = qb.selectColumns(new String[] {"file_name", "file_path", "bucket_name"}).groupBy("bucket_name");
        }

        if (minSize > 0) {
            where = qb.where().gt("file_size", minSize);
        }

        String bucketName = "bucket_name";
        if (!genBucket) {
            if (null == where) {
                where = qb.where().eq(bucketName, bucket);
            } else {
                where = where.and().eq(bucketName, bucket);
            }
        }

        // In the grouped form the where clause is already attached to qb, so qb.query() applies
        // the size filter. In the named form where is always set by this point.
        return genBucket ? qb.query() : dao.query(where);
    }

    /**
     * Logs a count only the first time its subject appears. For example, apk_c is recorded for the
     * first APK load and later APK counts are dropped.
     */
    private void reportCount(String subject, int count) {
        if (recentlyLoaded.contains(subject)) {
            return;
        }

        recentlyLoaded.add(subject);
        CleanLog.record(this, "category", subject, 1, 200, 10, count);
    }

    /**
     * Unlike reportCount, every call is recorded, with no de-duplication by subject.
     */
    void reportTiming(String subject, int time) {
        CleanLog.record(this, "category", subject, 0, 2000, 100, time);
    }
}
