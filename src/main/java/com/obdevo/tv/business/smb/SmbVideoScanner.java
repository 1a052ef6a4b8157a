/*
 * Keeps the SmbVideoBean table in step with the saved LAN devices by walking each host's share
 * tree with jcifs and writing one row per video file. Work runs through execute on TaskManager.
 * The scanning flag blocks a second full scan until scanSavedDevices clears it, and reset cancels
 * any earlier Timer before a new one starts. A full scan replaces a host's rows, while a rescan
 * replaces the rows under one path prefix.
 */
package com.obdevo.tv.business.smb;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.obdevo.tv.bean.smb.SmbDeviceBean;
import com.obdevo.tv.bean.smb.SmbVideoBean;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.scan.MediaTypes;
import com.obdevo.tv.db.DatabaseHelper;
import com.obdevo.tv.util.LogUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Timer;

import jcifs.smb.SmbFile;

/**
 * The LAN video scanner behind the SmbVideoBean table. scanDevices (BackgroundService action 12)
 * walks every saved device through ScanDevicesTask (event 6 at its start) while HeartbeatTask
 * posts event 5 each second, and 7 once the scan is over. rescanPathAsync (action 14) redoes one
 * changed path through RescanPathTask.
 */
public class SmbVideoScanner extends TaskManager {
    private static final String TAG = "SmbVideoScan";
    /**
     * A folder deeper than this is not entered. The host root is depth 0 and a share is depth 1.
     */
    private static final int MAX_DEPTH = 6;
    private static final SmbVideoScanner instance = new SmbVideoScanner();
    private Timer timer;
    /**
     * It is volatile because the scan thread clears it outside the synchronized methods while
     * isScanning may read it from another thread.
     */
    private volatile boolean scanning;

    public static SmbVideoScanner getInstance() {
        return instance;
    }

    /**
     * The check and the set happen under the same lock, so two callers can't both start a scan. A
     * call during a scan does nothing.
     */
    public synchronized void scanDevices() {
        if (scanning) {
            return;
        }
        scanning = true;
        reset();
        timer = new Timer();
        // The first beat comes after 1 s and the next every second after that, on the Timer's own
        // thread.
        timer.schedule(new HeartbeatTask(this), 1000, 1000);
        execute(new ScanDevicesTask(this), null);
    }

    public void rescanPathAsync(String path) {
        execute(new RescanPathTask(this, path), null);
    }

    boolean isScanning() {
        return scanning;
    }

    synchronized void reset() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** Scans each saved device, replacing its rows; returns how many videos were found. */
    Object scanSavedDevices() {
        int found = 0;
        try {
            for (SmbDeviceBean device : DeviceStore.getInstance().getDevices()) {
                String host = device.getIp();
                // A device that needs auth and whose stored login fails is skipped, and its old
                // rows are kept.
                if (device.isNeedAuth() && !SmbService.getInstance().loginStored(host)) {
                    continue;
                }
                LanFile lan = SmbService.getInstance().getDevice("smb://" + host + "/");
                try {
                    // The host's rows are deleted before the walk, so files gone from the share
                    // disappear. An exception midway leaves that host partly filled and moves on
                    // to the next device.
                    DeleteBuilder<SmbVideoBean, ?> delete = dao().deleteBuilder();
                    delete.where().eq("ip", host);
                    delete.delete();
                    found += scan(lan, host, lan.getFile(lan.getPath()), 0);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        } finally {
            // The flag is cleared even if reading the devices throws, so later scanDevices calls
            // still run.
            scanning = false;
        }
        Log.i(TAG, "videos found: " + found);
        return found;
    }

    /** Drops the rows under a changed LAN path, then adds back the videos that are there now. */
    void rescanPath(String path) throws SQLException {
        LanFile lan = SmbService.getInstance().getDevice(path);
        if (lan == null) {
            return;
        }
        DeleteBuilder<SmbVideoBean, ?> delete = dao().deleteBuilder();
        // LIKE with path + "%" removes the rows for the path itself and everything beneath it.
        delete.where().like("file_path", path + "%");
        delete.delete();
        try {
            SmbFile file = lan.getFile(path);
            // A path that no longer exists just loses its rows.
            if (file.exists()) {
                // The host is taken from the path itself and stored as each row's ip.
                scan(lan, LanFile.parseIp(path), file, 0);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private int scan(LanFile lan, String host, SmbFile file, int depth) throws Exception {
        String name = file.getName();
        if (file.isDirectory()) {
            // Folders past MAX_DEPTH and names ending "$/", the hidden shares, are not entered.
            if (depth > MAX_DEPTH || name.endsWith("$/")) {
                return 0;
            }
            int found = 0;
            List<SmbFile> children;
            // A folder that can't be listed counts as 0 instead of aborting the whole device.
            try {
                children = lan.listHandles(file.getPath());
            } catch (Exception e) {
                return 0;
            }
            for (SmbFile child : children) {
                found += scan(lan, host, child, depth + 1);
            }
            return found;
        }
        MediaTypes.MediaType type = MediaTypes.getMediaTypeByPath(name);
        // Only files whose extension maps to a video type are stored.
        if (type == null || !MediaTypes.isVideo(type.typeId)) {
            return 0;
        }
        String parent = file.getParent();
        String bucket = parent.substring(0, parent.length() - 1);
        SmbVideoBean video = new SmbVideoBean();
        video.setFilePath(file.getPath());
        video.setFileName(name);
        video.setBucketName(bucket.substring(bucket.lastIndexOf('/') + 1));
        video.setFileSize(file.length());
        video.setIp(host);
        // Each stored video adds 1 to the total the caller sums.
        dao().createOrUpdate(video);
        return 1;
    }

    private static Dao<SmbVideoBean, ?> dao() throws SQLException {
        return DatabaseHelper.getInstance().getDao(SmbVideoBean.class);
    }
}
