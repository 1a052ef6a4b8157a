/*
 * Keeps a per-volume media catalogue in step with the files on disk. Public entry points post an
 * IntValueEvent, start a shared status timer and hand a task object to the TaskManager queue;
 * those tasks call back into the package-private methods here. scanPath first prunes stale
 * database rows with pruneStaleEntries, then walks the volume with processDir, which sends each
 * file to processFile to insert image, audio, video, apk or gpk records and, for single-file
 * requests, to write thumbnails. Thumbnails live beside the database under db.getThumbDirName(),
 * and every record deletion also deletes the matching thumbnail file. The timer is created on the
 * first request and stays until stopTimer is called.
 */
package com.obdevo.tv.business.scan;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.obdevo.tv.util.AppUtils;
import com.obdevo.tv.util.BitmapUtils;
import com.obdevo.tv.util.CleanLog;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.util.PathUtils;
import com.obdevo.tv.util.StorageUtils;
import com.obdevo.tv.bean.InfoBean;
import com.obdevo.tv.bean.category.ApkFileBean;
import com.obdevo.tv.bean.category.AudioFileBean;
import com.obdevo.tv.bean.category.GpkFileBean;
import com.obdevo.tv.bean.category.ImageFileBean;
import com.obdevo.tv.bean.category.VideoFileBean;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.category.PathTypes;
import com.obdevo.tv.business.fileopen.filter.BucketInfo;
import com.obdevo.tv.business.gpk.GpkLoader;
import com.obdevo.tv.business.fileopen.filter.FileEntry;
import com.obdevo.tv.business.fileopen.filter.MediaDao;
import com.obdevo.tv.business.event.EventPoster;
import com.obdevo.tv.business.event.IntValueEvent;
import com.obdevo.tv.db.CategoryDatabase;
import com.obdevo.tv.db.DatabasePaths;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * 扫描管理器
 */
public class MediaScanner extends TaskManager {
    private static final String TAG = MediaScanner.class.getSimpleName();

    /**
     * Eager singleton built at class load; every caller shares this instance and its timer.
     */
    private static MediaScanner INSTANCE = new MediaScanner();
    /**
     * Shared by startTimer and stopTimer; null means no status task is scheduled.
     */
    private Timer timer;

    public static MediaScanner getInstance() {
        return INSTANCE;
    }

    /**
     * Selects which record kinds a scan or clear touches; ALL matches every branch, and
     * processFile also lets Apk pick up gpk files.
     */
    public static enum ScanType {
        Video, Audio, Image, Apk, Gpk, ALL
    }

    /**
     * Refuses to start while a task under id 1 is running, so two full scans never overlap; the
     * same guard is in startDirScan, startPathScan and scanVolumes.
     */
    public void startFullScan() {
        try {
            if (isRunning(1)) {
                Log.e(TAG, "has full scan task!");
                return;
            }
            // The event is posted and the timer started before enqueueing, so listeners hear of
            // the scan before the task runs.
            EventPoster.postEvent(new IntValueEvent(3));
            this.startTimer();
            enqueue(new ScanAllVolumesTask(this), null, 1, true);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Same guard and event sequence as startFullScan, but enqueues a ScanPathTask for one
     * directory.
     */
    public void startDirScan(String directory) {
        try {
            if (isRunning(1)) {
                Log.e(TAG, "has full scan task!");
                return;
            }
            EventPoster.postEvent(new IntValueEvent(3));
            this.startTimer();
            enqueue(new ScanPathTask(this, directory), null, 1, true);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Same guard and event sequence, but enqueues a DeleteAndScanTask for the given path.
     */
    public void startPathScan(String path) {
        try {
            if (isRunning(1)) {
                Log.e(TAG, "has full scan task!");
                return;
            }
            EventPoster.postEvent(new IntValueEvent(3));
            this.startTimer();
            enqueue(new DeleteAndScanTask(this, path), null, 1, true);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Works out the storage volume that holds the path; if none is found the request is dropped
     * without posting an event.
     */
    public void scanFile(String path) {
        try {
            String volumePath = StorageUtils.getVolumePath(path);
            if (!TextUtils.isEmpty(volumePath)) {
                scanFileInDir(volumePath, path);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Has no running-task guard and enqueues under id 2, so it can be queued while a full scan is
     * running.
     */
    public void scanFileInDir(String volumePath, String filePath) {
        try {
            // 发送扫描消息
            EventPoster.postEvent(new IntValueEvent(3));
            this.startTimer();
            enqueue(new RenameScanTask(this, volumePath, filePath), null, 2, false);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * A null type returns before any event is posted or the timer is started.
     */
    public void scanVolumes(ScanType type) {

        if (type == null) {
            return;
        }

        try {

            if (isRunning(1)) {
                Log.e(TAG, "has full scan task!");
                return;
            }
            EventPoster.postEvent(new IntValueEvent(3));
            this.startTimer();

            enqueue(new ScanVolumesTask(this, type), null, 1, true);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Enqueues a ClearAllTask under id 1 without checking isRunning(1) first, unlike the other
     * id-1 entry points.
     */
    public void rescanAll() {
        try {
            EventPoster.postEvent(new IntValueEvent(3));
            this.startTimer();
            enqueue(new ClearAllTask(this), null, 1, false);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Same as scanFileInDir but without a try block, so any exception from posting or enqueueing
     * reaches the caller.
     */
    public void scanSingleFile(String volumePath, String filePath) {
        EventPoster.postEvent(new IntValueEvent(3));
        this.startTimer();
        enqueue(new UpdateRecordTask(this, volumePath, filePath), null, 2, false);
    }

    /**
     * Deletes the thumbnails of one record kind, or of all kinds, on a volume and then empties the
     * matching tables; exceptions are logged, not thrown.
     */
    final void clearByType(String volumePath, ScanType type) {
        try {
            // 检查参数
            if (TextUtils.isEmpty(volumePath)) {
                Log.e(TAG, "path is null!");
                return;
            }
            File rootDir = new File(volumePath);
            if (!rootDir.exists()) {
                Log.e(TAG, "path not exist!");
                return;
            }
            // 打开数据库
            CategoryDatabase db = CategoryDatabase.open(volumePath);
            if (db == null) {
                Log.e(TAG, "cannot get Db!");
                return;
            }

            // 删除缩略图
            if (type == ScanType.ALL || type == ScanType.Apk) {
                List<ApkFileBean> apkFiles = db.getApkDao().queryAll();
                if (apkFiles != null) {
                    for (ApkFileBean file : apkFiles) {
                        this.deleteThumbFile(file);
                    }
                }
            }

            if (type == ScanType.ALL || type == ScanType.Gpk) {
                List<GpkFileBean> gpkFiles = db.getGpkDao().queryAll();
                if (gpkFiles != null) {
                    for (GpkFileBean file : gpkFiles) {
                        this.deleteThumbFile(file);
                    }
                }
            }

            if (type == ScanType.ALL || type == ScanType.Video) {
                List<VideoFileBean> videoFiles = db.getVideoDao().queryAll();
                if (videoFiles != null) {
                    for (VideoFileBean file : videoFiles) {
                        this.deleteThumbFile(file);
                    }
                }
            }

            if (type == ScanType.ALL || type == ScanType.Image) {
                List<ImageFileBean> imageFiles = db.getImageDao().queryAll();
                if (imageFiles != null) {
                    for (ImageFileBean file : imageFiles) {
                        this.deleteThumbFile(file);
                    }
                }
            }

            // ALL wipes the whole database through db.clear(); any other type clears only its own
            // table.
            if (type == ScanType.ALL) {
                db.clear();
            } else if (type == ScanType.Apk) {
                db.clearTable(ApkFileBean.class);
            } else if (type == ScanType.Gpk) {
                db.clearTable(GpkFileBean.class);
            } else if (type == ScanType.Video) {
                db.clearTable(VideoFileBean.class);
            } else if (type == ScanType.Image) {
                db.clearTable(ImageFileBean.class);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * 与数据库中的记录同步
     *
     * @param volumePath
     * @param filePath
     */
    final void syncFileRecord(String volumePath, String filePath, ScanType type) throws SQLException {

        // 检查参数
        if (TextUtils.isEmpty(volumePath)) {
            Log.e(TAG, "path is null!");
            return;
        }
        File rootDir = new File(volumePath);
        if (!rootDir.exists()) {
            Log.e(TAG, "path not exist!");
            return;
        }
        // 打开数据库
        CategoryDatabase db = CategoryDatabase.open(volumePath);
        if (db == null) {
            Log.e(TAG, "cannot get Db!");
            return;
        }

        // 删除数据库记录
        if (type == ScanType.ALL || type == ScanType.Apk) {
            MediaDao<ApkFileBean, Integer> apkDao = db.getApkDao();
            List<ApkFileBean> savedFiles = apkDao.query("file_path", filePath);
            if (savedFiles != null && savedFiles.size() > 0) {
                ApkFileBean savedFile = savedFiles.get(0);
                File file = new File(savedFile.getFilePath());
                // Example: a row stored with dateModify 1000 for a file now modified at 2000 is
                // deleted along with its thumbnail, so a later scan re-inserts it with fresh data.
                if (!file.exists() || file.lastModified() != savedFile.getDateModify()) {
                    apkDao.deleteById(savedFile.getId());
                    this.deleteThumbFile(savedFile);
                }
            }
        }

        if (type == ScanType.ALL || type == ScanType.Gpk) {
            MediaDao<GpkFileBean, Integer> apkDao = db.getGpkDao();
            List<GpkFileBean> savedFiles = apkDao.query("file_path", filePath);
            if (savedFiles != null && savedFiles.size() > 0) {
                GpkFileBean savedFile = savedFiles.get(0);
                File file = new File(savedFile.getFilePath());
                if (!file.exists() || file.lastModified() != savedFile.getDateModify()) {
                    apkDao.deleteById(savedFile.getId());
                    this.deleteThumbFile(savedFile);
                }
            }
        }

        if (type == ScanType.ALL || type == ScanType.Video) {
            MediaDao<VideoFileBean, Integer> videoDao = db.getVideoDao();
            List<VideoFileBean> savedFiles = videoDao.query("file_path", filePath);
            if (savedFiles != null && savedFiles.size() > 0) {
                VideoFileBean savedFile = savedFiles.get(0);
                File file = new File(savedFile.getFilePath());
                if (!file.exists() || file.lastModified() != savedFile.getDateModify()) {
                    videoDao.deleteById(savedFile.getId());
                    this.deleteThumbFile(savedFile);
                }
            }
        }

        if (type == ScanType.ALL || type == ScanType.Audio) {
            MediaDao<AudioFileBean, Integer> audioDao = db.getAudioDao();
            List<AudioFileBean> savedFiles = audioDao.query("file_path", filePath);
            if (savedFiles != null && savedFiles.size() > 0) {
                AudioFileBean savedFile = savedFiles.get(0);
                File file = new File(savedFile.getFilePath());
                // Audio rows carry no thumbnail, so only the database row is removed.
                if (!file.exists() || file.lastModified() != savedFile.getDateModify()) {
                    audioDao.deleteById(savedFile.getId());
                }
            }
        }

        if (type == ScanType.ALL || type == ScanType.Image) {
            MediaDao<ImageFileBean, Integer> imageDao = db.getImageDao();
            List<ImageFileBean> savedFiles = imageDao.query("file_path", filePath);
            if (savedFiles != null && savedFiles.size() > 0) {
                ImageFileBean savedFile = savedFiles.get(0);
                File file = new File(savedFile.getFilePath());
                if (!file.exists() || file.lastModified() != savedFile.getDateModify()) {
                    imageDao.deleteById(savedFile.getId());
                    this.deleteThumbFile(savedFile);
                }
            }
        }
    }

    /**
     * Prunes stale rows of every kind in incremental mode and does not walk the directory, so it
     * removes entries but never adds new ones.
     */
    final void scanAndSync(String volumePath) {
        // 检查参数
        if (TextUtils.isEmpty(volumePath)) {
            Log.e(TAG, "path is null!");
            return;
        }
        File rootDir = new File(volumePath);
        if (!rootDir.exists()) {
            Log.e(TAG, "path not exist!");
            return;
        }
        // 打开数据库
        CategoryDatabase db = CategoryDatabase.open(volumePath);
        if (db == null) {
            Log.e(TAG, "cannot get Db!");
            return;
        }

        try {
            // 删除数据库记录
            pruneStaleEntries(db, ScanType.ALL, true);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

    }

    /**
     * 删除指定目录的数据库
     *
     * @param path 要删除数据库的目录
     */
    public void removeDatabase(String path) {
        // Calls cancel on both ids that isScanning checks before the database files are removed.
        try {
            cancel(1);
            cancel(2);
            CategoryDatabase.remove(path);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * If the database cannot be opened, the exception is logged and the thumbnails are left in
     * place.
     */
    final void clearDatabase(String volumePath) {
        try {
            CategoryDatabase db = CategoryDatabase.open(volumePath);
            db.clear();
            this.deleteThumbnails(volumePath);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * True while a task under either id, 1 or 2, is running.
     */
    public boolean isScanning() {
        return isRunning(1) || isRunning(2);
    }

    /**
     * 检测磁盘所有文件
     *
     * @param volumePath
     * @param isIncremental
     */
    final void scanPath(String volumePath, boolean isIncremental, ScanType type) {
        try {
            // 检查参数
            if (TextUtils.isEmpty(volumePath)) {
                Log.e(TAG, "path is null!");
                return;
            }
            File rootDir = new File(volumePath);
            if (!rootDir.exists()) {
                Log.e(TAG, "path not exist!");
                return;
            }
            // 打开数据库
            CategoryDatabase db = CategoryDatabase.open(volumePath);
            if (db == null) {
                Log.e(TAG, "cannot get Db!");
                return;
            }

            // Three timestamps split the work into prune time (preScanTime - startTime) and walk
            // time (scanTime - preScanTime).
            long startTime = System.currentTimeMillis();
            long preScanTime;
            long scanTime;
            try {
                // 删除数据库记录
                pruneStaleEntries(db, type, isIncremental);

                preScanTime = System.currentTimeMillis();
                // 扫描并插入数据库
                this.processDir(rootDir, db, type, isIncremental, 0);

                scanTime = System.currentTimeMillis();
            } catch (Exception ex) {
                LogUtils.logException(ex);
                // A failure in pruning or walking returns here, so the scan time is not saved and
                // no timings are recorded.
                return;
            }

            // 日志并保存扫描结果
            this.saveScanTime(volumePath, startTime, type);
            long endTime = System.currentTimeMillis();

            // Elapsed milliseconds are cast to int before being recorded.
            CleanLog.record(this, "scan", "pre_scan_time", 100, 10 * 1000, 500, (int)(preScanTime - startTime), TimeUnit.MILLISECONDS);
            CleanLog.record(this, "scan", "scan_time", 1000, 30 * 1000, 1000, (int)(scanTime - preScanTime), TimeUnit.MILLISECONDS);
            CleanLog.record(this, "scan", "total_time", 1000, 30 * 1000, 1000, (int)(endTime - startTime), TimeUnit.MILLISECONDS);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Scans one directory or file inside a volume without pruning anything first. A directory is
     * walked with overwrite true; a single media file goes to processFile with isSingleFile false,
     * so no thumbnail is generated.
     */
    final void scanPath(String volumePath, String scanPath, ScanType scanType) {

        try {
            // 检查参数
            if (TextUtils.isEmpty(volumePath) || TextUtils.isEmpty(scanPath)) {
                Log.e(TAG, "path is null!");
                return;
            }
            File rootDir = new File(volumePath);
            if (!rootDir.exists()) {
                Log.e(TAG, "path not exist!");
                return;
            }
            // 打开数据库
            CategoryDatabase db = CategoryDatabase.open(volumePath);
            if (db == null) {
                Log.e(TAG, "cannot get Db!");
                return;
            }
            long startTime = System.currentTimeMillis();
            // 扫描并插入数据库
            File rootFile = new File(scanPath);
            if (rootFile.isDirectory()) {
                this.processDir(rootFile, db, scanType, true, 0);
            } else if (PathTypes.isMediaPath(rootFile.getPath())) {
                try {
                    this.processFile(rootFile, db, scanType, false, true);
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }
            long endTime = System.currentTimeMillis();
            Log.e(TAG, scanPath + " scanPath time: " + (endTime - startTime) + "ms\n");
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Builds the thumbnail for one media file and returns true only when the thumbnail file exists
     * afterwards. It returns false for bad paths, directories and non-media paths, and also when
     * the thumbnail already existed before the call, so a true result means it was created by this
     * call.
     */
    public boolean scanThumb(String volumePath, String scanPath, ScanType scanType) {
        boolean isFinish = false;
        try {
            // 检查参数
            if (TextUtils.isEmpty(volumePath) || TextUtils.isEmpty(scanPath)) {
                Log.e(TAG, "path is null!");
                return false;
            }
            File rootDir = new File(volumePath);
            if (!rootDir.exists()) {
                Log.e(TAG, "path not exist!");
                return false;
            }

            File sourceFile = new File(scanPath);
            if (sourceFile.isDirectory()) {
                Log.e(TAG, "cannot be dir!");
                return false;
            }
            if (!PathTypes.isMediaPath(sourceFile.getPath())) {
                return false;
            }

            // 打开数据库
            CategoryDatabase db = CategoryDatabase.open(volumePath);
            if (db == null) {
                Log.e(TAG, "cannot get Db!");
                return false;
            }

            // The thumbnail path is derived from the source path and the database's thumbnail
            // directory name; processFile derives the same path, so the before and after checks
            // look at the same file.
            if (new File(DatabasePaths.getThumbPath(sourceFile.getPath(), db.getThumbDirName())).exists())
            {
                return false;
            }

            long startTime = System.currentTimeMillis();

            // isSingleFile true creates the thumbnail; overwrite true limits regeneration to
            // missing thumbnails.
            this.processFile(sourceFile, db, scanType, true, true);

            File targetFile = new File(DatabasePaths.getThumbPath(sourceFile.getPath(), db.getThumbDirName()));
            isFinish = targetFile.exists();

            long endTime = System.currentTimeMillis();
            Log.e(TAG, scanPath + " scanThumb time: " + (endTime - startTime) + "ms\n");
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        return isFinish;
    }


    /**
     * External volumes keep thumbnails in the storage cache path; other volumes keep them under
     * .xbfile/.thumbnails at the volume root. The whole directory is deleted recursively.
     */
    private void deleteThumbnails(String volumePath) {
        try {
            if (StorageUtils.isExternal(volumePath)) {
                org.apache.commons.io.FileUtils.deleteDirectory(new File(StorageUtils.getCachePath(volumePath)));
            } else {
                org.apache.commons.io.FileUtils.deleteDirectory(new File(PathUtils.join(volumePath, "/.xbfile/.thumbnails")));
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * 处理目录
     *
     * @param dir
     * @param db
     * @param overwrite
     * @param depth
     */
    private void processDir(File dir, CategoryDatabase db, ScanType scanType, boolean overwrite, int depth) {
        if (!dir.isDirectory()) {
            Log.e(TAG, "processDir path is file!");
            return;
        }

        // Matching is by substring on the path, so any directory whose path contains one of these
        // fragments is skipped along with everything below it.
        for (String thumbDirName : THUMB_DIRS) {
            if (dir.getPath().contains(thumbDirName)) {
                return;
            }
        }

        try {
            // A path whose absolute and canonical forms differ is treated as a link and skipped.
            // If getCanonicalPath fails, the error is logged and the walk continues into the
            // directory.
            boolean isLinkFile = !dir.getAbsolutePath().equals(dir.getCanonicalPath());

            if (isLinkFile) {

                return;
            }
        } catch (IOException e) {
            Log.e(TAG, "processDir error path = " + dir.getPath());
        }

        // Depth is incremented before the check. The top call passes 0, so the root is level 1 and
        // a directory at level 21 returns without being listed.
        if ((depth = depth + 1) > 20) {
            Log.e(TAG, "processDir 递归太多了");
            return;
        }

        // listFiles returns null for unreadable directories; in that case nothing is scanned.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Directories must also pass PathTypes.isMediaPath, so a subdirectory that fails
                // it is not descended into.
                if (!PathTypes.isMediaPath(file.getPath())) {
                    continue;
                }

                if (file.isDirectory()) {
                    this.processDir(file, db, scanType, overwrite, depth);
                } else {
                    try {
                        this.processFile(file, db, scanType, false, overwrite);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        }
    }

    /**
     * Path fragments shared by processDir and processFile to keep thumbnail and download folders
     * out of the catalogue.
     */
    public static String[] THUMB_DIRS = new String[]{"/files/xbfile/thumbnails",
            "/.xbfile/.thumbnails",
            PathUtils.join("/xbfile/down", "smb")};

    /**
     * 扫描指定文件，并更新数据库
     *
     * @param file
     * @param db
     * @param isSingleFile
     * @throws SQLException
     */
    private void processFile(File file, CategoryDatabase db, ScanType scanType, boolean isSingleFile, boolean overwrite) throws SQLException {
        MediaTypes.MediaType fileType = MediaTypes.getMediaTypeByPath(file.getPath());
        // Unknown types and hidden names return before any database access.
        if (fileType == null || PathUtils.isHidden(file.getName())) {
            return;
        }

        for (String thumbDirName : THUMB_DIRS) {
            if (file.getPath().contains(thumbDirName)) {
                return;
            }
        }

        FileEntry item = null;
        // Example: a scanType of Video with an image file makes this condition true, so the image
        // branch is skipped and the file goes on to the audio, video, apk and gpk checks.
        if ((scanType != ScanType.ALL && scanType != ScanType.Image) || !MediaTypes.isImage(fileType.typeId)) {

        } else {
            MediaDao imageDao = db.getImageDao();
            if (imageDao != null) {
                boolean exists = existsInDb(file.getPath(), imageDao);
                // When the row exists and this is a bulk scan, item stays null and no image header
                // is read. When it is a single-file request, the bean is still built so its
                // thumbnail path is available below.
                if (exists && !isSingleFile) {

                } else {
                    item = new ImageFileBean();
                    this.fillFileInfo(file, item);
                    ImageFileBean itemPicture = ((ImageFileBean) item);
                    itemPicture.setBucketName(DatabasePaths.getBucketName(file));
                    itemPicture.setThumbPath(DatabasePaths.getThumbPath(file.getPath(), db.getThumbDirName()));
                    // 加载图片大小
                    Point pt = BitmapUtils.getImageSize(file.getPath());
                    itemPicture.setWidth(pt.x);
                    itemPicture.setHeight(pt.y);
                }

                if (!exists) {
                    imageDao.create(item);
                }

                // Thumbnails are only made for single-file requests, and with overwrite true only
                // when the thumbnail file is missing.
                if (isSingleFile && (!overwrite || !new File(((ImageFileBean) item).getThumbPath()).exists())) {
                    this.generateThumbnail((ImageFileBean) item);
                }

            }
            return;
        }

        if ((scanType != ScanType.ALL && scanType != ScanType.Audio) || !MediaTypes.isAudio(fileType.typeId)) {

        } else {
            MediaDao audioDao = db.getAudioDao();
            if (audioDao != null) {
                boolean exists = existsInDb(file.getPath(), audioDao);

                // As for images, the bean is built for new rows or single-file requests, but only
                // a new row is written.
                if (!exists || isSingleFile) {
                    item = new AudioFileBean();
                    this.fillFileInfo(file, item);
                }

                if (!exists) {
                    audioDao.create(item);
                }
            }
            return;
        }

        if ((scanType != ScanType.ALL && scanType != ScanType.Video) || !MediaTypes.isVideo(fileType.typeId)) {

        } else {
            MediaDao videoDao = db.getVideoDao();
            if (videoDao != null) {
                boolean exists = existsInDb(file.getPath(), videoDao);

                // The thumbnail path is stored in the row, but a video thumbnail is only written
                // through generateThumbnail, which this branch does not call.
                if (!exists || isSingleFile) {
                    item = new VideoFileBean();
                    this.fillFileInfo(file, item);
                    ((VideoFileBean) item).setBucketName(DatabasePaths.getBucketName(file));
                    ((VideoFileBean) item).setThumbPath(DatabasePaths.getThumbPath(file.getPath(), db.getThumbDirName()));
                }

                if (!exists) {
                    videoDao.create(item);
                }
            }
            return;
        }

        if ((scanType != ScanType.ALL && scanType != ScanType.Apk) || !MediaTypes.isApk(fileType.typeId)) {

        } else {
            MediaDao apkDao = db.getApkDao();
            if (apkDao != null) {
                boolean exists = existsInDb(file.getPath(), apkDao);

                ApkFileBean apkItem = null;
                if (!exists || isSingleFile) {
                    apkItem = new ApkFileBean();
                    item = apkItem;
                    this.fillFileInfo(file, item);
                    apkItem.setThumbPath(DatabasePaths.getThumbPath(file.getPath(), db.getThumbDirName()));
                }

                // apkItem is always built on this path because !exists also triggers construction
                // above. Name, package and version come from the archive when Android can parse
                // it; otherwise the row is saved without them.
                if (!exists) {
                    PackageInfo pi = AppUtils.getArchivePackageInfo(apkItem.getFilePath());
                    if (pi != null) {
                        apkItem.setAppName(AppUtils.getAppName(AppUtils.loadLabel(apkItem.getFilePath(), pi)));
                        apkItem.setPackageName(pi.packageName);
                        apkItem.setVersionCode(pi.versionCode);
                    }
                    apkDao.create(item);
                }

                // isSingleFile is tested first, so apkItem is read only when it was built above.
                if (isSingleFile && (!overwrite || !new File(apkItem.getThumbPath()).exists())) {
                    this.generateThumbnail(apkItem);
                }
            }
            return;
        }

        // Gpk files are also taken when scanType is Apk, so an Apk scan covers both package
        // formats.
        if ((scanType != ScanType.ALL && scanType != ScanType.Gpk && scanType != ScanType.Apk) || !MediaTypes.isGpk(fileType.typeId)) {

        } else {
            MediaDao<GpkFileBean, Integer> gpkDao = db.getGpkDao();
            if (gpkDao != null) {
                boolean exists = existsInDb(file.getPath(), gpkDao);
                if (!exists) {
                    // If the gpk cannot be opened, no row is written, so later scans will try the
                    // file again.
                    app.model.ApkInfo gpkInfo = GpkLoader.openGpk(file);
                    if (gpkInfo != null) {
                        GpkFileBean gpkItem = new GpkFileBean();
                        this.fillFileInfo(file, gpkItem);
                        gpkItem.setAppName(gpkInfo.getAppName());
                        gpkItem.setPackageName(gpkInfo.getPackageName());
                        gpkItem.setVersionCode(gpkInfo.getVersionCode());
                        gpkDao.create(gpkItem);
                    }
                }
            }
            return;
        }
    }

    /**
     * 判断路径是否存在数据库记录
     *
     * @param path
     * @param dao
     * @return
     */
    private boolean existsInDb(String path, MediaDao dao) throws SQLException {
        return dao.count("file_path", path) > 0 ? true : false;
    }

    /**
     * 填充文件信息
     *
     * @param file
     * @param item
     */
    private void fillFileInfo(File file, FileEntry item) {
        item.setDateModify(file.lastModified());
        item.setFileName(file.getName());
        item.setFilePath(file.getPath());
        item.setFileSize(file.length());
    }

    /**
     * 修改原始记录。 该函数根据最后一次修改时间正确性判断是否删除
     */
    private void pruneStaleEntries(CategoryDatabase db, ScanType scanType, boolean isIncremental) throws SQLException {
        if (scanType == ScanType.ALL || scanType == ScanType.Apk) {
            MediaDao<ApkFileBean, Integer> apkDao = db.getApkDao();
            List<ApkFileBean> files = apkDao.queryAll();
            if (files != null) {
                for (ApkFileBean file : files) {
                    File rawFile = new File(file.getFilePath());
                    if (isIncremental && rawFile.exists() && rawFile.lastModified() == file.getDateModify()) {
                        continue;
                    }

                    apkDao.deleteById(file.getId());
                    this.deleteThumbFile(file);
                }
            }
        }

        if (scanType == ScanType.ALL || scanType == ScanType.Gpk) {
            MediaDao<GpkFileBean, Integer> gpkDao = db.getGpkDao();
            List<GpkFileBean> files = gpkDao.queryAll();
            if (files != null) {
                for (GpkFileBean file : files) {
                    File rawFile = new File(file.getFilePath());
                    if (isIncremental && rawFile.exists() && rawFile.lastModified() == file.getDateModify()) {
                        continue;
                    }

                    gpkDao.deleteById(file.getId());
                    this.deleteThumbFile(file);
                }
            }
        }
        if (scanType == ScanType.ALL || scanType == ScanType.Video) {
            MediaDao<VideoFileBean, Integer> videoDao = db.getVideoDao();
            List<VideoFileBean> files = videoDao.queryAll();
            if (files != null) {
                for (VideoFileBean file : files) {
                    File rawFile = new File(file.getFilePath());
                    if (isIncremental && rawFile.exists() && rawFile.lastModified() == file.getDateModify()) {
                        continue;
                    }
                    videoDao.deleteById(file.getId());
                    this.deleteThumbFile(file);
                }
            }
        }

        if (scanType == ScanType.ALL || scanType == ScanType.Audio) {
            MediaDao<AudioFileBean, Integer> audioDao = db.getAudioDao();
            List<AudioFileBean> files = audioDao.queryAll();
            if (files != null) {
                for (AudioFileBean file : files) {
                    File rawFile = new File(file.getFilePath());
                    if (isIncremental && rawFile.exists() && rawFile.lastModified() == file.getDateModify()) {
                        continue;
                    }
                    // Audio rows have no thumbnail to delete.
                    audioDao.deleteById(file.getId());
                }
            }
        }

        if (scanType == ScanType.ALL || scanType == ScanType.Image) {
            MediaDao<ImageFileBean, Integer> imageDao = db.getImageDao();
            List<ImageFileBean> files = imageDao.queryAll();
            if (files != null) {

                for (ImageFileBean file : files) {
                    File rawFile = new File(file.getFilePath());
                    if (isIncremental && rawFile.exists() && rawFile.lastModified() == file.getDateModify()) {

                        continue;
                    }
                    imageDao.deleteById(file.getId());
                    this.deleteThumbFile(file);
                }

            }
        }
    }

    /**
     * 根据文件类型生成缩略图
     *
     * @param fileInfo
     */
    private void generateThumbnail(BucketInfo fileInfo) {
        this.ensureParentDir(fileInfo.getThumbPath());
        if (fileInfo instanceof ApkFileBean) {
            BitmapUtils.saveApkIcon(fileInfo.getFilePath(), fileInfo.getThumbPath());
            // 清除旧的缓存
            clearImageCache(fileInfo.getThumbPath());

        } else if (fileInfo instanceof ImageFileBean) {
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            // The output format follows the thumbnail path's extension: PNG when it is recognised
            // as PNG, JPEG for everything else.
            MediaTypes.MediaType type = MediaTypes.getMediaTypeByPath(fileInfo.getThumbPath());
            if (type != null && type.typeId == MediaTypes.PNG) {
                format = Bitmap.CompressFormat.PNG;
            }
            BitmapUtils.saveThumb(format, fileInfo.getFilePath(), fileInfo.getThumbPath());
            // 清除旧的缓存
            clearImageCache(fileInfo.getThumbPath());

        } else if (fileInfo instanceof VideoFileBean) {
            BitmapUtils.saveVideoThumb(Bitmap.CompressFormat.JPEG, fileInfo.getFilePath(), fileInfo.getThumbPath());
            // 清除旧的缓存
            clearImageCache(fileInfo.getThumbPath());

        } else if (fileInfo instanceof GpkFileBean) {
            ;
        }
    }

    /**
     * The return value of delete is ignored, so a thumbnail that was never created or is already
     * gone causes no error.
     */
    private void deleteThumbFile(BucketInfo fileInfo) {
        try {
            File file = new File(fileInfo.getThumbPath());
            file.delete();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * 确保目录存在, 没有便创建目录
     *
     * @param path
     */
    private void ensureParentDir(String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir.exists() == false) {
            dir.mkdirs();
        }
    }

    /** Drops the cached bitmaps of a rebuilt thumbnail, once the image loader is set up. */
    private void clearImageCache(String thumbPath) {
        ImageLoader loader = ImageLoader.getInstance();
        if (loader.isInited()) {
            // The image loader's memory and disk caches are keyed by this file URI, so both
            // entries are removed.
            String uri = "file://" + thumbPath;
            MemoryCacheUtils.removeFromCache(uri, loader.getMemoryCache());
            DiskCacheUtils.removeFromCache(uri, loader.getDiskCache());
        }
    }

    /**
     * Writes the scan start time into the info table under key 2. createOrUpdate inserts the row
     * or replaces an existing one with the same id.
     */
    private void saveScanTime(String volumePath, long startTime, ScanType scanType) throws SQLException {
        Dao<InfoBean, Integer> infoDao = CategoryDatabase.open(volumePath).getInfoDao();
        InfoBean saved = new InfoBean();
        saved.setKey(2);
        saved.setlValue(startTime);
        infoDao.createOrUpdate(saved);
    }

    /**
     * Starts the status timer only once: ScanStatusTask first runs 200 ms after scheduling and
     * then every second until stopTimer.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new ScanStatusTask(this), 200L, 1000L);
        }
    }

    /**
     * A cancelled Timer cannot be reused, so the field is cleared and the next startTimer creates
     * a new one.
     */
    final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


}
