/*
 * Runs the cleaning flow in three ordered steps: a scan, a normal clean of every category except
 * large outdated files, and a deep clean of only that large-file group. A single WorkState field
 * records progress, and it changes only through onStateChanged, which notifies a weakly held
 * listener. The scan runs in ScanPhase. The clean steps copy the pending, selected items of the
 * scan groups into fresh CleaningPhase tasks. The phase callbacks come back through
 * onChildChanged, which adds up freed sizes and stores the lifetime total in Prefs, and through
 * onPhaseFinished, which moves the state to Scanned, Cleaned or Finish.
 */
package com.obdevo.tv.business.clean;

import android.util.Log;

import com.obdevo.tv.business.clean.CleanTypes.CleanCategory;
import com.obdevo.tv.business.clean.CleanTypes.CleanStep;
import com.obdevo.tv.business.clean.CleanTypes.ItemState;
import com.obdevo.tv.business.clean.CleanTypes.WorkState;
import com.obdevo.tv.business.clean.group.ApkFileTask;
import com.obdevo.tv.business.clean.group.CleanTask;
import com.obdevo.tv.business.clean.group.TaskGroup;
import com.obdevo.tv.umeng.CleanDef;
import com.obdevo.tv.util.CleanLog;
import com.obdevo.tv.util.Prefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 清理控制器
 *         ->[ScanTask]                        ->[  Scanned       ->  Cleaned  ]
 * Waiting ->              Scanning            ->                              -> Finish
 *         ->[CleaningTask(NormalClean)]       ->[  Cleaning      ->  Cleaned  ]
 *         ->[CleaningTask(DeeplyClean)]       ->[  Cleaning      ->  Cleaned  ]
 */
public class CleanController {
	/**
	 * 清理进度回调接口
	 */
	public interface CleanListener {
		/**
		 * 任务组状态改变回调
		 * @param group 状态改变的任务组
		 */
		void onGroupChanged(CleanTask group);

		/**
		 * 状态改变回调
		 * @param newState 新的状态
		 */
		void onStateChanged(WorkState newState);
	}

	//当前状态
	private WorkState state = WorkState.Waiting;

	//扫描阶段管理器
	private ScanPhase scanPhase = new ScanPhase();

	//清理阶段管理器
	private CleaningPhase cleanPhase = new CleaningPhase();

	//回调接口
	private WeakReference<CleanListener> listener;

	//已处理完的不可选择任务组的总大小
	private long cleanedSize;

	//已释放的大小（已完成的可选择任务组中选中的大小）
	private long freedSize;

	//历史总共清理文件大小
	private long totalCleanedSize = Prefs.getLong("s_clean_file_size", 0L);

	//region misc

	/**
	 * 设置监听器
	 */
	public void setListener(CleanListener listener) {
		// Held through a WeakReference so the controller does not keep the listener alive; once it
		// is collected, notifications are skipped.
		this.listener = new WeakReference<CleanListener>(listener);
	}

	/**
	 * 获取当前状态
	 */
	public WorkState getState() {
		return state;
	}

	/**
	 * 是否正在做事儿
	 */
	public boolean isBusy() {
		return scanPhase.isBusy() || cleanPhase.isBusy();
	}

	/**
	 * Returns false while either phase is busy; otherwise each step needs exactly one prior state:
	 * Scan needs Waiting, NormalClean needs Scanned, and DeeplyClean needs Cleaned.
	 */
	public boolean canStart(CleanStep step) {
		if (isBusy()) {
			return false;
		}

		switch (step) {
			case Scan:
				return state == WorkState.Waiting;
			case NormalClean:
				return state == WorkState.Scanned;
			case DeeplyClean:
				return state == WorkState.Cleaned;
		}

		throw new UnsupportedOperationException();
	}

	/**
	 * Running work is cancelled before both phase managers are cleaned up.
	 */
	public void reset() {
		cancel();
		scanPhase.cleanup();
		cleanPhase.cleanup();
	}

	/**
	 * 获得选中的可清理项目数
	 */
	public int getItemCount() {
		// Which groups are counted depends on getCurrentGroups: the non-large groups while
		// Scanned, and the large-file group in every other state.
		int count = 0;
		List<CleanTask> groups = getCurrentGroups();

		if (groups != null) {
			for (CleanTask task : groups) {
				count += task.getSelectedCount();
			}
		}
		return count;
	}

	public int getFileCount() {
		int count = 0;
		List<CleanTask> groups = getCurrentGroups();

		if (groups != null) {
			for (CleanTask task : groups) {
				count += task.getItems().size();
			}
		}
		return count;
	}

	/**
	 * 获得历史总共清理的文件大小
	 */
	public long getSavedSize() {
		return totalCleanedSize;
	}

	/**
	 * 获得总共可删除的缓存
	 */
	public long getTotalSize() {
		// Adds up getSelectedSize for each group, whereas getFoundSize adds up getTotalSize, which
		// ignores selection.
		return sumSize(getCurrentGroups());
	}

	/**
	 * 获得已经扫描到等待清理的缓存大小
	 */
	public long getFoundSize() {
		List<CleanTask> groups = getCurrentGroups();
		long total = 0;

		if (groups != null && groups.size() > 0) {
			total = 0;
			for (CleanTask task : groups) {
				total += task.getTotalSize();
			}
		}

		return total;
	}

	/**
	 * 获得指定组的未清理的缓存文件大小
	 * @param type 要获得的组类型
	 * @return 未清理的缓存文件大小
	 */
	public long getPendingSize(CleanCategory type) {
		// Looks only at the scan tasks and counts every item that is not Done, whether or not it
		// is selected; a missing group gives 0.
		long total = 0;
		CleanTask task = scanPhase.findTask(type);

		if (task != null) {
			for (TaskSet item : task.getItems()) {
				if (item.state != ItemState.Done) {
					total += item.totalSize;
				}
			}
		}

		return total;
	}

	/**
	 * 获得实际可用的清理的缓存
	 */
	public long getFreedSize() {
		return freedSize;
	}

	//endregion

	//region do task

	/**
	 * 开始清理任务（可根据清理阶段自由决定进行的工作）
	 * @param step	清理阶段
	 * @return		是否开始了相应阶段的工作
	 */
	public boolean start(CleanStep step) {
		if (!canStart(step)) {
			return false;
		}

		switch (step) {
			case Scan:
				//扫描
				if (scanPhase.createAllGroups() <= 0) {
					break;
				}

				// The state becomes Scanning only after start reports at least one task started.
				if (scanPhase.start(new ScanCallback(this)) <= 0) {
					break;
				}

				onStateChanged(WorkState.Scanning);
				return true;

			case NormalClean:
				//标准清理，不清理大文件
				List<CleanTask> scanGroups = scanPhase.getTasks();

				if (scanGroups.size() <= 0) {
					break;
				}

				// Earlier clean tasks are dropped so that only this run's groups are executed.
				cleanPhase.removeAll();

				for (CleanTask group : scanGroups) {
					CleanCategory type = group.getType();
					int unselectCount = 0, inUseNotSelectCount = 0;

					//大文件不自动进行清理
					if (type != CleanCategory.BigOutdated) {
						List<TaskSet> items = group.getItems();

						// Keeps the items that are not Done and are enabled; for example, from
						// three items where one is Done and one is disabled, only one is copied.
						items = filterPending(items);
						items = filterSelected(items, true);

						if (items.size() > 0) {
							// A clean task is created only when at least one item is left, so
							// empty groups get no task.
							cleanPhase.getOrCreateTask(group.getType(), items);
						}
					}

					//统计APK文件的用户选择情况
					if (type == CleanCategory.ApkFile) {
						List<TaskSet> items = group.getItems();

						if (items != null) {
							for (TaskSet item : items) {
								// The cast throws ClassCastException if an item in the ApkFile
								// group is not an ApkItem.
								ApkFileTask.ApkItem apkItem = (ApkFileTask.ApkItem) item;

								// Counts deselected items whose isDefaultSelected call returns true, and
								// selected items whose call returns false. Both counts are logged.
								if (apkItem.isDefaultSelected(apkItem.type)) {
									if (!apkItem.isEnabled()) {
										unselectCount++;
									}
								} else {
									if (apkItem.isEnabled()) {
										inUseNotSelectCount++;
									}
								}
							}
							// The first call logs inUseNotSelectCount under ApkFileUserSelect; the
							// second logs unselectCount under ApkFileUserCancelSelect.
							CleanLog.record(this, "clean1",
									"SelectCount",
									CleanDef.SelectCount.ApkFileUserSelect.name(),
									0, 1000, 1, inUseNotSelectCount);
							CleanLog.record(this, "clean1",
									"SelectCount",
									CleanDef.SelectCount.ApkFileUserCancelSelect.name(),
									0, 1000, 1, unselectCount);
						}
					}
				}

				// If no group had a pending, selected item, the method returns false and the state
				// stays Scanned.
				if (cleanPhase.getTasks().size() <= 0) {
					break;
				}

				// Cleaning is set before start; if start reports no task started, the state moves
				// straight to Cleaned and false is returned.
				onStateChanged(WorkState.Cleaning);

				if (cleanPhase.start(new NormalCleanCallback(this)) <= 0) {
					onStateChanged(WorkState.Cleaned);
					break;
				}

				return true;

			case DeeplyClean:
				//专注清理，只针对大文件组
				CleanTask bigOutdatedGroup = scanPhase.findTask(CleanCategory.BigOutdated);

				// Only the large-file group's pending, selected items are cleaned; a missing group
				// returns false.
				if (bigOutdatedGroup != null) {
					List<TaskSet> items = bigOutdatedGroup.getItems();

					items = filterPending(items);
					items = filterSelected(items, true);

					// No selected big file: state stays Cleaned and false is returned.
					if (items.size() <= 0) {
						break;
					}
					// The tasks from the normal clean are replaced by a single task for the
					// large-file group.
					cleanPhase.removeAll();
					cleanPhase.getOrCreateTask(bigOutdatedGroup.getType(), items);

					onStateChanged(WorkState.Cleaning);

					if (cleanPhase.start(new DeeplyCleanCallback(this)) <= 0) {
						onStateChanged(WorkState.Cleaned);
						break;
					}

					return true;
				}

				break;
		}

		return false;
	}

	/**
	 * Searches getGroups, which depends on the state, so in Waiting or Finish this returns null.
	 */
	public CleanTask getGroup(CleanCategory type) {
		List<CleanTask> groups = getGroups();

		if (groups != null) {
			for (CleanTask task : groups) {
				if (task.getType() == type) {
					return task;
				}
			}
		}
		return null;
	}

	/**
	 * 查找指定类型任务中未清理完的条目
	 */
	public List<TaskSet> getItems(CleanCategory type) {
		TaskGroup task = (TaskGroup) scanPhase.findTask(type);
		List<TaskSet> items = new ArrayList<TaskSet>();

		if (task != null) {
			for (TaskSet item : task.getItems()) {
				// Skips only items that are both Done and enabled, so Done items the user left
				// unselected are still returned.
				if (item.state == ItemState.Done && item.isEnabled()) {
					continue;
				}

				items.add(item);
			}
		}

		return items;
	}

	/**
	 * 取消所有任务
	 */
	public void cancel() {
		if (scanPhase.isBusy()) {
			scanPhase.cancelAll();
		}

		if (cleanPhase.isBusy()) {
			cleanPhase.cancelAll();
		}
	}

	//endregion

	//region protected methods

	public List<CleanTask> getGroups() {
		// Scanning and Scanned give the non-large groups, Cleaned gives the large-file group,
		// Cleaning gives the clean tasks, and any other state gives null.
		switch (state) {
			case Scanning:
			case Scanned:
				return getScannedGroups();

			case Cleaned:
				return getBigOutdatedGroups();

			case Cleaning:
				return cleanPhase.getTasks();
		}

		return null;
	}

	private void onStateChanged(WorkState newState) {
		// Setting the same state again is ignored, so the listener hears of each transition once.
		if (state == newState) {
			return;
		}

		state = newState;

		if (listener != null) {
			CleanListener l = listener.get();
			if (l != null) {
				l.onStateChanged(newState);
			}
		}

		Log.e("WorkState", newState.toString());
	}

	/**
	 * 阶段完成的回调，可能来自扫描阶段，也可能来自清理阶段
	 */
	void onPhaseFinished(CleanTaskManager phase) {
		//清理阶段完成，检查是否还有未清理的大文件
		if (phase instanceof CleaningPhase) {
			// When cleaning ends, the state becomes Cleaned, then Finish if no large file is
			// pending; an unselected large file that is not Done still counts, so the state stays
			// Cleaned.
			onStateChanged(WorkState.Cleaned);

			if (getPendingSize(CleanCategory.BigOutdated) == 0L) {
				onStateChanged(WorkState.Finish);
			}

			return;
		}

		//扫描阶段完成
		onStateChanged(WorkState.Scanned);

		//只有明确在扫描阶段才搞组的总计
		if (state == WorkState.Scanned) {
			// Sums the pending size of the non-large groups; for example, AppCache at 10 MB and
			// BigOutdated at 500 MB give 10 MB.
			long scanedSize = 0;
			for (CleanTask group : scanPhase.getTasks()) {
				//获取可清理的缓存总大小，不含大文件大小
				long groupSize = getPendingSize(group.getType());
				CleanCategory type = group.getType();

				if (type != CleanCategory.BigOutdated) {
					scanedSize += groupSize;
				}

				//对不同类型做特殊处理
				String eventName = null;
				// Only AppCache, ApkFile and BigOutdated get an item-count event; for other
				// categories eventName stays null and nothing is logged.
				switch (type) {
					case AppCache:
						eventName = CleanDef.TotalCount.AppCacheTotal.name();
						break;
					case ApkFile:
						eventName = CleanDef.TotalCount.ApkFileTotal.name();
						break;
					case BigOutdated:
						eventName = CleanDef.TotalCount.BigFileTotal.name();
						break;
				}
				if (eventName != null) {
					CleanLog.record(this, "clean1",
							"TotalCount",
							eventName,
							1, 1000, 5, group.getItems().size());
				}
			}

			//如果扫描阶段没有任何垃圾，那转到完成阶段，或直接转换到完全完成（取决于是否有过大缓存）
			if (scanedSize == 0) {
				// With nothing pending outside the large-file group, the normal clean is skipped:
				// the state goes to Cleaned, and on to Finish if the large-file group is empty
				// too.
				onStateChanged(WorkState.Cleaned);

				if (getPendingSize(CleanCategory.BigOutdated) == 0L) {
					onStateChanged(WorkState.Finish);
				}
			}
		}
	}

	/**
	 * 任务组状态改变的回调
	 * 输出：总进度的改变
	 */
	void onChildChanged(CleanTask task) {
		// Totals change only when a group reaches Done: a group that cannot be selected adds its
		// whole size to cleanedSize, and a selectable one adds only its selected size.
		if (task.getState() == ItemState.Done ) {
			if (!task.isSelectable()) {
				//当前项目不可选择，那就代表是直接完全清理删除了
				cleanedSize += task.getTotalSize();
			} else {
				long selectedSize = task.getSelectedSize();

				freedSize += selectedSize;

				// The stored value is read with the in-memory total as the default, and the new
				// total is written only if it is larger; for example, stored 100 plus 20 selected
				// writes 120, while 0 selected writes nothing.
				long originalSize = Prefs.getLong("s_clean_file_size", totalCleanedSize);

				totalCleanedSize += selectedSize;

				if (totalCleanedSize > originalSize) {
					Prefs.putLong("s_clean_file_size", totalCleanedSize);
				}
			}
		}


		// The listener is told of every group change, not only of groups that are Done.
		if (listener != null) {
			CleanListener l = listener.get();
			if (l != null) {
				l.onGroupChanged(task);
			}
		}
	}

	//endregion

	private List<TaskSet> filterPending(List<TaskSet> list) {
		// Returns a new list without the Done items; the input list is not changed.
		List<TaskSet> filteredList = new ArrayList<TaskSet>();

		for (TaskSet i : list) {
			if (i.state == ItemState.Done) {
				continue;
			}

			filteredList.add(i);
		}

		return filteredList;
	}

	/**
	 * Returns a new list of the items whose isEnabled equals enable.
	 */
	private List<TaskSet> filterSelected(List<TaskSet> list, boolean enable) {
		List<TaskSet> filteredList = new ArrayList<TaskSet>();

		for (TaskSet i : list) {
			if (i.isEnabled() == enable) {
				filteredList.add(i);
			}
		}

		return filteredList;
	}

	private List<CleanTask> getCurrentGroups() {
		// Only Scanned uses the scan groups; Scanning and Cleaning fall back to the large-file
		// group here, which differs from getGroups.
		return state == WorkState.Scanned
				? getScannedGroups()
				: getBigOutdatedGroups();
	}

	/**
	 * Returns a new list; a null task list is treated as empty.
	 */
	private List<CleanTask> getScannedGroups() {
		List<CleanTask> list = scanPhase.getTasks();

		if (list == null) {
			return new ArrayList<CleanTask>();
		}

		List<CleanTask> filteredList = new ArrayList<CleanTask>();

		for (CleanTask group : list) {
			if (group.getType() != CleanCategory.BigOutdated) {
				filteredList.add(group);
			}
		}

		return filteredList;
	}

	/**
	 * Holds zero or one group: the large-file scan task, if one exists.
	 */
	private List<CleanTask> getBigOutdatedGroups() {
		List<CleanTask> list = new ArrayList<CleanTask>();
		CleanTask task = scanPhase.findTask(CleanCategory.BigOutdated);

		if (task != null) {
			list.add(task);
		}

		return list;
	}

	/**
	 * A null or empty list gives 0; otherwise the selected sizes are added up.
	 */
	private long sumSize(List<CleanTask> list) {
		long totalSize = 0;

		if (list != null) {
			if (list != null && list.size() > 0) {
				totalSize = 0;

				for (CleanTask task : list) {
					totalSize += task.getSelectedSize();
				}
			}
		}

		return totalSize;
	}
}
