/*
 * The constructor builds the buttons from the task's state at that moment. The action button hands
 * the row back to AriaDownActivity.onItemClick, which carries out the pause, resume or open.
 * Delete goes straight to DownloadManager. Either click closes the dialog.
 */
package com.obdevo.tv.view.dialog;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obdevo.tv.R;
import com.obdevo.tv.business.download.DownloadState;
import com.obdevo.tv.business.download.aria.DownloadManager;
import com.obdevo.tv.view.AriaDownActivity;
import com.obdevo.tv.view.model.AriaDownItem;

/**
 * MENU dialog of a download row: the row's own action (pause, resume or open) and delete. A
 * second MENU closes it.
 */
public class TaskDialog extends Dialog implements View.OnClickListener {

	private final AriaDownActivity activity;
	private final AriaDownItem item;

	public TaskDialog(AriaDownActivity activity, AriaDownItem item) {
		super(activity);
		this.activity = activity;
		this.item = item;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_task);
		((TextView) findViewById(R.id.task_name)).setText(item.task.getName());
		Button action = (Button) findViewById(R.id.task_action);
		DownloadState state = item.task.getState();
		// Success shows open, and Running or Pending show pause. Any other state shows resume.
		action.setText(state == DownloadState.Success ? R.string.task_open
				: state == DownloadState.Running || state == DownloadState.Pending ? R.string.task_pause
				: R.string.task_resume);
		action.setOnClickListener(this);
		findViewById(R.id.task_delete).setOnClickListener(this);
		// Focus starts on the action button, so the D-pad lands there first.
		action.requestFocus();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.task_delete) {
			// Only the delete button has this id; every other click is treated as the row's
			// action.
			DownloadManager.getInstance().delete(item.task);
		} else {
			activity.onItemClick(item);
		}
		dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// MENU is consumed here, so the key that opened the dialog also closes it. Other keys,
		// such as BACK, keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
