/*
 * Shows download tasks on two ViewPager pages, active and completed, each a ListView with its own
 * AriaDownAdapter. While the screen is resumed, a timer keeps asking DownloadManager for the task
 * list through DownloadListCallback and redraws the visible page; onPause stops it. Both adapters'
 * refreshing flags are set before each load, and timer ticks skip while either flag is set, so
 * loads do not overlap. No load starts while the task dialog is showing. Row clicks pause, resume
 * or open a task, and the MENU key toggles a dialog for the selected row.
 */
package com.obdevo.tv.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdevo.tv.R;
import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.category.FileOpener;
import com.obdevo.tv.business.download.DownloadTask;
import com.obdevo.tv.business.download.aria.DownloadManager;
import com.obdevo.tv.util.CleanLog;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.view.adapter.AriaDownAdapter;
import com.obdevo.tv.view.dialog.TaskDialog;
import com.obdevo.tv.view.model.AriaDownItem;
import com.obdevo.tv.view.model.FileCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AriaDownActivity extends BaseActivity {

	private ViewPager viewPager;
	private LayoutInflater layoutInflater;
	/**
	 * Page order matters: index 0 is the active list and 1 the completed list, and onMenuKey and
	 * the timer read the pager index with that meaning.
	 */
	private List<ListView> pageLists;
	ListView activeList;
	ListView completedList;
	TextView activeTab;
	TextView completedTab;
	AriaDownAdapter activeAdapter;
	AriaDownAdapter completedAdapter;
	View scanningView;

	/**
	 * Null whenever no timer is running. startRefreshTimer checks it so a second timer is never
	 * created.
	 */
	private Timer refreshTimer;
	/**
	 * The task dialog, or null. While it is showing, refreshIfIdle starts no reload.
	 */
	private TaskDialog taskDialog;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_aria_down;
	}

	@Override
	protected void initViews() {
		setTopTitle(R.string.download_category);
		initLists();
		refreshTopBar();
		CleanLog.logEvent("category_index", "index",
				FileCategory.AriaDown.name().toUpperCase());
		DownloadManager.getInstance().init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startRefreshTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopRefreshTimer();
	}

	/**
	 * On MENU key down, closes an open task dialog, or else opens one for the selected row of the
	 * visible page; with no selected row, nothing opens. It returns true only for MENU down, so
	 * other keys and MENU up are left unconsumed.
	 */
	final boolean onMenuKey(int keyCode, KeyEvent event) {
		boolean bRet = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (taskDialog != null && taskDialog.isShowing()) {
					taskDialog.dismiss();
					taskDialog = null;
				} else {
					if (viewPager.getCurrentItem() == 0) {
						showTaskDialog((AriaDownItem) activeList
								.getSelectedItem());
					} else {
						showTaskDialog((AriaDownItem) completedList
								.getSelectedItem());
					}
				}
				bRet = true;
			}
			break;
		}
		return bRet;
	}

	private void initLists() {
		layoutInflater = getLayoutInflater();
		pageLists = new ArrayList<ListView>();
		activeTab = (TextView) findViewById(R.id.active);
		completedTab = (TextView) findViewById(R.id.completed);
		// Each list is inflated from the same layout without a parent and taken out by id, so
		// ListPagerAdapter can attach it to the pager later.
		activeList = (ListView) layoutInflater.inflate(
				R.layout.layout_down_listview, null).findViewById(
				R.id.list_view);
		activeAdapter = new AriaDownAdapter(this);
		activeList.setAdapter(activeAdapter);
		activeList.setOnItemClickListener(new PendingItemClickListener(this));
		activeList.setOnKeyListener(new PendingKeyListener(this));

		completedList = (ListView) layoutInflater.inflate(R.layout.layout_down_listview,
				null).findViewById(R.id.list_view);
		completedAdapter = new AriaDownAdapter(this);
		completedList.setAdapter(completedAdapter);
		completedList.setOnItemClickListener(new FinishedItemClickListener(
				this));
		completedList.setOnKeyListener(new FinishedKeyListener(this));

		pageLists.add(activeList);
		pageLists.add(completedList);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new ListPagerAdapter(pageLists));
		viewPager.setOnPageChangeListener(new TabPageChangeListener(this));
		viewPager.setCurrentItem(0);
		scanningView = findViewById(R.id.scanning);
		viewPager.requestFocus();
	}

	/**
	 * Sets both refreshing flags before the asynchronous load, and timer ticks return early while
	 * either stays set. Nothing starts before both adapters exist or while the task dialog is
	 * showing.
	 */
	final void refreshIfIdle() {
		if (activeAdapter != null && completedAdapter != null
				&& isDialogClosed()) {
			activeAdapter.setRefreshing(true);
			completedAdapter.setRefreshing(true);
			DownloadManager.getInstance().loadTasks(new DownloadListCallback(this));
		}
	}

	/**
	 * Only one timer runs at a time. It fires at once, then every 1000 ms, and skips a tick while
	 * either adapter is refreshing. Each tick reloads the task list (refreshIfIdle) and redraws the
	 * visible page on the UI thread.
	 */
	private void startRefreshTimer() {
		if (refreshTimer == null) {
			refreshTimer = new Timer();
			refreshTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					// This runs on the timer thread and only reads the flags. All view work is
					// posted to the UI thread below.
					if (activeAdapter != null && activeAdapter.isRefreshing()) {
						return;
					}
					if (completedAdapter != null
							&& completedAdapter.isRefreshing()) {
						return;
					}
					viewPager.post(new Runnable() {

						@Override
						public void run() {
							refreshIfIdle();
							// Only the visible page's adapter is notified; the other list redraws
							// when its page is shown.
							if (viewPager.getCurrentItem() == 0) {
								activeAdapter.notifyDataSetChanged();
							} else {
								completedAdapter.notifyDataSetChanged();
							}
						}
					});
				}
			}, 0, 1000);
		}
	}

	private void stopRefreshTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	/**
	 * Each page is a ListView itself. addPage detaches a list from any earlier parent before
	 * adding it, logs failures and returns the list either way.
	 */
	static class ListPagerAdapter extends PagerAdapter {

		private List<ListView> lists;

		public ListPagerAdapter(List<ListView> lists) {
			this.lists = lists;
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		public View addPage(ViewGroup container, int position) {
			try {
				if (lists.get(position).getParent() == null) {
					container.addView(lists.get(position), 0);
				} else {
					((ViewGroup) lists.get(position).getParent())
							.removeView(lists.get(position));
					container.addView(lists.get(position), 0);
				}
			} catch (Exception e) {
				LogUtils.logException(e);
			}
			return lists.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return addPage(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * A row's action: a running or waiting task pauses, a paused or failed one resumes, and a
	 * finished file opens (an APK installs).
	 */
	public void onItemClick(AriaDownItem item) {
		DownloadTask task = item.task;
		switch (task.getState()) {
		case Running:
		case Pending:
			DownloadManager.getInstance().pause(task);
			break;
		case Paused:
		case Fail:
			DownloadManager.getInstance().resume(task);
			break;
		case Success:
			// The FileInfo carries only the task's name and path for FileOpener.
			FileInfo info = new FileInfo();
			info.name = task.getName();
			info.path = task.getPath();
			FileOpener.openFile(this, info, null);
			break;
		}
	}

	/**
	 * A null item, such as when no row is selected, opens nothing. Otherwise the new dialog is
	 * kept in the field so onMenuKey and isDialogClosed can find it.
	 */
	private void showTaskDialog(AriaDownItem item) {
		if (item == null) {
			return;
		}
		taskDialog = new TaskDialog(this, item);
		taskDialog.show();
	}

	/**
	 * This is also true for a dialog that was dismissed without clearing the field, because
	 * isShowing is checked.
	 */
	private boolean isDialogClosed() {
		return taskDialog == null || !taskDialog.isShowing();
	}

}
