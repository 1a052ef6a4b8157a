package com.obdevo.tv.business.download.aria;

import android.net.Uri;
import android.text.TextUtils;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadReceiver;
import com.arialyy.aria.core.download.target.HttpNormalTarget;
import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.download.DownloadState;
import com.obdevo.tv.business.download.DownloadStatusManager;
import com.obdevo.tv.business.download.DownloadTask;
import com.obdevo.tv.view.model.AriaDownItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The download engine over Aria: queues, pauses, resumes and deletes tasks, and lists them with
 * their progress read from Aria's task list.
 */
public class DownloadManager extends TaskManager {

	private static final DownloadManager instance = new DownloadManager();
	private boolean initialized;

	public static DownloadManager getInstance() {
		return instance;
	}

	/** Starts Aria once; later calls do nothing. */
	public synchronized void init() {
		if (!initialized) {
			Aria.init(GlobalApplication.context);
			initialized = true;
			Aria.download(DownloadStatusManager.getInstance()).register();
		}
	}

	private DownloadReceiver receiver() {
		init();
		return Aria.download(this);
	}

	/** The download folder is the app's own, so Aria's storage permission check is skipped. */
	private HttpNormalTarget target(DownloadTask task) {
		return receiver().load(task.getId()).ignoreCheckPermissions();
	}

	/** Lists every task, newest last, on a worker thread. */
	public void loadTasks(Callback<List<AriaDownItem>> callback) {
		execute(new TaskListLoader(this), callback);
	}

	static class TaskListLoader implements Task<List<AriaDownItem>> {
		final DownloadManager manager;

		TaskListLoader(DownloadManager manager) {
			this.manager = manager;
		}

		@Override
		public List<AriaDownItem> call() {
			List<AriaDownItem> items = new ArrayList<AriaDownItem>();
			for (DownloadEntity e : manager.getEntities()) {
				items.add(new AriaDownItem(new DownloadTask(e)));
			}
			return items;
		}
	}

	/** Aria's saved tasks, the running ones as their live entities (the saved ones lag behind). */
	List<DownloadEntity> getEntities() {
		List<DownloadEntity> list = receiver().getTaskList();
		List<DownloadEntity> result = new ArrayList<DownloadEntity>();
		if (list != null) {
			for (DownloadEntity e : list) {
				result.add(live(e));
			}
		}
		return result;
	}

	private DownloadEntity live(DownloadEntity saved) {
		List<DownloadEntity> running = receiver().getDRunningTask();
		if (running != null) {
			for (DownloadEntity e : running) {
				if (e.getId() == saved.getId()) {
					return e;
				}
			}
		}
		return saved;
	}

	/** The task of this URL, or null. */
	public DownloadTask getTask(String url) {
		if (TextUtils.isEmpty(url) || !receiver().taskExists(url)) {
			return null;
		}
		DownloadEntity e = receiver().getFirstDownloadEntity(url);
		return e == null ? null : new DownloadTask(live(e));
	}

	/** Downloads the URL into the download folder under the name the URL ends with. */
	public void addDownload(String url) {
		addDownload(url, null);
	}

	/** Downloads an app under its name (the related-app offer). */
	public void startDownload(String url, String name) {
		addDownload(url, new File(DownloadStatusManager.getInstance().getDownloadDir(), name + ".apk").getPath());
	}

	/**
	 * Queues the URL into path (null: a free name in the download folder). A URL that already has a
	 * task is resumed, restarted when its finished file is gone, and left alone while it runs.
	 */
	public synchronized void addDownload(String url, String path) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		DownloadTask task = getTask(url);
		if (task == null) {
			if (path == null) {
				path = freePath(url);
			}
			new File(path).getParentFile().mkdirs();
			receiver().load(url).setFilePath(path).ignoreCheckPermissions().create();
		} else if (task.getState() == DownloadState.Success) {
			if (!new File(task.getPath()).exists()) {
				target(task).reStart();
			}
		} else if (task.getState() != DownloadState.Running) {
			target(task).resume();
		}
	}

	private String freePath(String url) {
		String name = Uri.parse(url).getLastPathSegment();
		if (TextUtils.isEmpty(name)) {
			name = "download";
		}
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		String dir = DownloadStatusManager.getInstance().getDownloadDir();
		List<String> used = new ArrayList<String>();
		for (DownloadEntity e : getEntities()) {
			used.add(e.getFilePath());
		}
		File file = new File(dir, name);
		for (int i = 1; file.exists() || used.contains(file.getPath()); i++) {
			file = new File(dir, base + "(" + i + ")" + ext);
		}
		return file.getPath();
	}

	public void pause(DownloadTask task) {
		target(task).stop();
	}

	public void resume(DownloadTask task) {
		target(task).resume();
	}

	/** Removes the task and its file. */
	public void delete(DownloadTask task) {
		target(task).cancel(true);
	}

	/** Stops and removes the task of this URL, with its partial file. */
	public void cancel(String url) {
		DownloadTask task = getTask(url);
		if (task != null) {
			delete(task);
		}
	}
}
