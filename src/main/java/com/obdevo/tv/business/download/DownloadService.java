/*
 * Receives start commands and hands each to the shared download engine by its down_action extra.
 * Any other value does nothing, including the default 0 when the extra is absent. The service
 * keeps no state and refuses binding.
 */
package com.obdevo.tv.business.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obdevo.tv.business.download.aria.DownloadManager;

/**
 * Takes the catalog's download requests: down_action 2 queues down_url into down_path, 3 cancels
 * down_url.
 */
public class DownloadService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String url = intent.getStringExtra("down_url");
			switch (intent.getIntExtra("down_action", 0)) {
			case 2:
				DownloadManager.getInstance().addDownload(url, intent.getStringExtra("down_path"));
				break;
			case 3:
				DownloadManager.getInstance().cancel(url);
				break;
			}
		}
		// With START_NOT_STICKY the system does not recreate the service after killing it, so no
		// request is replayed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
