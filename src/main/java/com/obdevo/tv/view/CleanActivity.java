/*
 * Drives a CleanController through its steps and redraws the whole screen from the controller's
 * state after each change. The controller reports changes from worker threads, and both handlers
 * post refresh to the UI thread, which rebuilds the group list, the detail list of the shown
 * category, the size summary and the button. The button follows the state: Waiting scans, Scanned
 * runs the normal clean, Cleaned the deep clean, and Finish closes the screen.
 */
package com.obdevo.tv.view;

import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obdevo.tv.R;
import com.obdevo.tv.business.clean.CleanController;
import com.obdevo.tv.business.clean.CleanTypes.CleanCategory;
import com.obdevo.tv.business.clean.CleanTypes.CleanStep;
import com.obdevo.tv.business.clean.CleanTypes.WorkState;
import com.obdevo.tv.business.clean.TaskSet;
import com.obdevo.tv.business.clean.group.CleanTask;
import com.obdevo.tv.umeng.CleanDef;
import com.obdevo.tv.util.CleanLog;
import com.obdevo.tv.view.adapter.CleanDetailAdapter;
import com.obdevo.tv.view.adapter.CleanTaskAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Cleaner screen: the scan groups on the left, the items of the chosen group on the right, and
 * one button that runs the next step (scan, normal clean, deep clean of the big files).
 */
public class CleanActivity extends BaseActivity implements CleanController.CleanListener {

	/**
	 * Created in initViews and cancelled in onDestroy, so its work ends with the screen.
	 */
	CleanController controller;
	CleanTaskAdapter groupAdapter;
	CleanDetailAdapter detailAdapter;
	TextView summaryView;
	Button actionButton;
	/**
	 * The category whose items fill the detail list; null means an empty list, and it is reset
	 * whenever a new step starts.
	 */
	CleanCategory shownCategory;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_clean;
	}

	@Override
	protected void initViews() {
		setTopTitle(R.string.clean_title);
		controller = new CleanController();
		controller.setListener(this);

		summaryView = (TextView) findViewById(R.id.clean_summary);
		actionButton = (Button) findViewById(R.id.clean_action);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runNextStep();
			}
		});

		groupAdapter = new CleanTaskAdapter(this, controller);
		ListView groupList = (ListView) findViewById(R.id.clean_groups);
		groupList.setAdapter(groupAdapter);
		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDetails(groupAdapter.getItem(position));
			}
		});

		detailAdapter = new CleanDetailAdapter(this);
		ListView detailList = (ListView) findViewById(R.id.clean_details);
		detailList.setAdapter(detailAdapter);
		detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TaskSet item = detailAdapter.getItem(position);
				// A click flips whether that item takes part in the clean, and refresh then
				// redraws the lists and sizes.
				item.setEnabled(!item.isEnabled());
				refresh();
			}
		});

		// The scan starts as soon as the screen opens, and refresh shows its first state.
		controller.start(CleanStep.Scan);
		refresh();
	}

	@Override
	protected void onDestroy() {
		controller.cancel();
		super.onDestroy();
	}

	void runNextStep() {
		// Other states, such as Scanning and Cleaning, start nothing and only redraw; refresh
		// disables the button in those two.
		switch (controller.getState()) {
			case Waiting:
				controller.start(CleanStep.Scan);
				break;
			case Scanned:
				controller.start(CleanStep.NormalClean);
				break;
			case Cleaned:
				controller.start(CleanStep.DeeplyClean);
				break;
			case Finish:
				finish();
				return;
		}
		shownCategory = null;
		refresh();
	}

	/**
	 * Lists the items of one group, once its scan is over.
	 */
	void showDetails(CleanTask group) {
		WorkState state = controller.getState();
		// Details open only for a group with content, while no step runs, and after a scan or a
		// normal clean; any other click is ignored.
		if (group == null || controller.isBusy() || !group.hasContent()
				|| (state != WorkState.Scanned && state != WorkState.Cleaned)) {
			return;
		}
		shownCategory = group.getType();
		// Only the big-file, app-cache and APK groups log an entry event; other categories open
		// without one.
		CleanDef.Enter enter = null;
		if (shownCategory == CleanCategory.BigOutdated) {
			enter = CleanDef.Enter.BigFileDetail;
		} else if (shownCategory == CleanCategory.AppCache) {
			enter = CleanDef.Enter.AppCacheDetail;
		} else if (shownCategory == CleanCategory.ApkFile) {
			enter = CleanDef.Enter.ApkFileDetail;
		}
		if (enter != null) {
			CleanLog.logEvent(CleanDef.ID, CleanDef.ENTER_ID, enter.name());
		}
		refresh();
	}

	void refresh() {
		List<CleanTask> groups = controller.getGroups();
		// The adapter gets its own copy, so the controller's list changing on a worker thread does
		// not alter the rows it holds.
		groupAdapter.setItems(groups == null ? new ArrayList<CleanTask>() : new ArrayList<CleanTask>(groups));
		groupAdapter.notifyDataSetChanged();

		detailAdapter.setItems(shownCategory == null ? new ArrayList<TaskSet>() : controller.getItems(shownCategory));
		detailAdapter.notifyDataSetChanged();

		WorkState state = controller.getState();
		// The sizes are summed once the scan is over: the groups still fill their lists meanwhile.
		if (state == WorkState.Scanning) {
			summaryView.setText(R.string.clean_state_scanning);
		} else {
			summaryView.setText(getString(R.string.clean_summary,
					Formatter.formatFileSize(this, controller.getTotalSize()),
					Formatter.formatFileSize(this, controller.getFoundSize()),
					Formatter.formatFileSize(this, controller.getFreedSize()),
					Formatter.formatFileSize(this, controller.getSavedSize())));
		}
		// The button is disabled while a step runs, so a second click cannot start another step.
		actionButton.setEnabled(state != WorkState.Scanning && state != WorkState.Cleaning);
		if (state == WorkState.Scanned) {
			actionButton.setText(R.string.clean_action_normal);
		} else if (state == WorkState.Cleaned) {
			actionButton.setText(R.string.clean_action_deep);
		} else if (state == WorkState.Finish) {
			actionButton.setText(R.string.clean_action_done);
		} else {
			actionButton.setText(R.string.clean_action_scan);
		}
	}

	/**
	 * Groups change on the worker threads; the views are updated on the UI thread.
	 */
	@Override
	public void onGroupChanged(CleanTask group) {
		// Several changes may queue several refreshes, and each one redraws everything, so their
		// order does not matter.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
	}

	@Override
	public void onStateChanged(WorkState newState) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
	}
}
