package com.obdevo.tv.system.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.obdevo.tv.business.scan.MediaScanner;
import com.obdevo.tv.business.scan.MediaTypes;
import com.obdevo.tv.business.scan.ScanManager;
import com.obdevo.tv.business.http.LocalServerManager;
import com.obdevo.tv.business.smb.SmbVideoScanner;
import com.obdevo.tv.util.StorageUtils;

/**
 * Keeps the media databases current. Intent extras: "action" (int), "scan_path" and, optionally,
 * "scan_volume_path" (the volume root of scan_path).
 */
public class BackgroundService extends Service {
	/** A path was added, changed or renamed: index it. */
	public static final int ACTION_PATH_CHANGED = 4;
	/** After start: scan every mounted volume. */
	public static final int ACTION_FULL_SCAN = 8;
	/** A file shown without a thumbnail: index it and make the thumbnail. */
	public static final int ACTION_THUMBNAIL = 9;
	/** A path was deleted: drop its rows. */
	public static final int ACTION_PATH_DELETED = 11;
	/** After start, with saved LAN devices: serve LAN files locally and scan the devices for videos. */
	public static final int ACTION_LAN_SCAN = 12;
	/** A LAN path was copied to, deleted or renamed: redo its LAN video rows. */
	public static final int ACTION_LAN_PATH_CHANGED = 14;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			handle(intent.getIntExtra("action", 0), intent.getStringExtra("scan_path"),
					intent.getStringExtra("scan_volume_path"));
		}
		return START_NOT_STICKY;
	}

	private void handle(int action, String path, String volumePath) {
		if (TextUtils.isEmpty(volumePath) && path != null) {
			volumePath = StorageUtils.getVolumePath(path);
		}
		switch (action) {
		case ACTION_FULL_SCAN:
			MediaScanner.getInstance().startFullScan();
			break;
		case ACTION_PATH_CHANGED:
			if (!TextUtils.isEmpty(volumePath)) {
				MediaScanner.getInstance().scanFileInDir(volumePath, path);
			}
			break;
		case ACTION_THUMBNAIL:
			if (!TextUtils.isEmpty(path)) {
				ScanManager.getInstance().startScan(path);
			}
			break;
		case ACTION_PATH_DELETED:
			if (TextUtils.isEmpty(volumePath)) {
				break;
			}
			if (MediaTypes.getMediaTypeByPath(path) != null) {
				MediaScanner.getInstance().scanSingleFile(volumePath, path);
			} else {
				// A folder: drop the rows of every file that is gone.
				MediaScanner.getInstance().rescanAll();
			}
			break;
		case ACTION_LAN_SCAN:
			LocalServerManager.getInstance().start();
			SmbVideoScanner.getInstance().scanDevices();
			break;
		case ACTION_LAN_PATH_CHANGED:
			if (!TextUtils.isEmpty(path)) {
				SmbVideoScanner.getInstance().rescanPathAsync(path);
			}
			break;
		default:
			break;
		}
	}
}
