/*
 * Sits between the Aria engine and the screens. Status queries go through DownloadManager's lookup
 * by URL and read the entity it wraps. The listener callbacks turn each Aria task change into a
 * DownloadEvent on the event bus. The single instance is the listener that DownloadManager.init
 * registers, so events only arrive once the engine has been started, by restore or by any
 * DownloadManager call.
 */
package com.obdevo.tv.business.download;

import android.os.Environment;

import com.arialyy.aria.core.download.DownloadTaskListener;
import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.business.download.aria.DownloadManager;
import com.obdevo.tv.business.event.DownloadEvent;
import com.obdevo.tv.business.event.EventPoster;

import java.io.File;

/**
 * Answers whether a URL is downloaded or downloading, and posts a DownloadEvent each time Aria
 * reports a change of a task.
 */
public class DownloadStatusManager implements DownloadTaskListener {

	private static final DownloadStatusManager instance = new DownloadStatusManager();

	public static DownloadStatusManager getInstance() {
		return instance;
	}

	/** Brings back the saved tasks: starts the engine, which reads them from its database. */
	public static void restore() {
		DownloadManager.getInstance().init();
	}

	public DownloadTask getTask(String url) {
		return DownloadManager.getInstance().getTask(url);
	}

	/** True when the task finished and its file is still there. */
	public boolean isDownloaded(String url) {
		DownloadTask task = getTask(url);
		// Success alone is not enough: a completed task whose file was deleted elsewhere still
		// reports Success, so the file is checked on disk.
		return task != null && task.getState() == DownloadState.Success
				&& new File(task.getPath()).exists();
	}

	public boolean isDownloading(String url) {
		DownloadTask task = getTask(url);
		// Pending covers waiting and preparing, so a queued task already counts as downloading.
		return task != null && (task.getState() == DownloadState.Running
				|| task.getState() == DownloadState.Pending);
	}

	public String getDownloadDir() {
		// getExternalFilesDir gives null when external storage is unavailable; downloads then go
		// to a download folder in internal storage.
		File dir = GlobalApplication.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = new File(GlobalApplication.context.getFilesDir(), "download");
		}
		return dir.getPath();
	}

	private void post(com.arialyy.aria.core.task.DownloadTask task) {
		// Subscribers receive the URL and a DownloadTask over the callback's entity, from which
		// they read state, progress and speed.
		EventPoster.postEvent(new DownloadEvent(task.getDownloadUrl(),
				new DownloadTask(task.getDownloadEntity()), false));
	}

	@Override
	public void onWait(com.arialyy.aria.core.task.DownloadTask task) {
		post(task);
	}

	@Override
	public void onPre(com.arialyy.aria.core.task.DownloadTask task) {
	}

	@Override
	public void onTaskPre(com.arialyy.aria.core.task.DownloadTask task) {
		post(task);
	}

	@Override
	public void onTaskResume(com.arialyy.aria.core.task.DownloadTask task) {
		post(task);
	}

	@Override
	public void onTaskStart(com.arialyy.aria.core.task.DownloadTask task) {
		post(task);
	}

	@Override
	public void onTaskStop(com.arialyy.aria.core.task.DownloadTask task) {
		post(task);
	}

	@Override
	public void onTaskCancel(com.arialyy.aria.core.task.DownloadTask task) {
		post(task);
	}

	@Override
	public void onTaskFail(com.arialyy.aria.core.task.DownloadTask task, Exception e) {
		post(task);
	}

	@Override
	public void onTaskComplete(com.arialyy.aria.core.task.DownloadTask task) {
		post(task);
	}

	@Override
	public void onTaskRunning(com.arialyy.aria.core.task.DownloadTask task) {
		// Aria calls this repeatedly while bytes arrive, so progress views refresh through these
		// events.
		post(task);
	}

	@Override
	public void onNoSupportBreakPoint(com.arialyy.aria.core.task.DownloadTask task) {
	}
}
