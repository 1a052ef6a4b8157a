/*
 * Views are built in onCreate rather than the constructor, so they exist only once the dialog is
 * shown. The saved credentials are fetched asynchronously after the layout is set. OK sends the
 * typed pair to SmbService.loginAsync with this dialog as the callback, and onResult decides
 * between closing and retrying.
 */
package com.obdevo.tv.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.obdevo.tv.R;
import com.obdevo.tv.bean.smb.SmbUserBean;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.smb.SmbService;

/**
 * Asks for the user and password of a LAN host (the saved ones filled in). A wrong login shows
 * the auth error and asks again; a good one is saved by SmbService and runs onLogin.
 */
public class SmbLoginDialog extends Dialog implements View.OnClickListener, TaskManager.Callback<Boolean> {
	final String host;
	final Runnable onLogin;
	EditText userView;
	EditText passwordView;
	TextView errorView;

	public SmbLoginDialog(Context context, String host, Runnable onLogin) {
		super(context);
		this.host = host;
		this.onLogin = onLogin;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the title feature to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_smb_login);
		((TextView) findViewById(R.id.smb_login_title)).setText(getContext().getString(R.string.smb_login_title, host));
		userView = (EditText) findViewById(R.id.smb_login_user);
		passwordView = (EditText) findViewById(R.id.smb_login_password);
		errorView = (TextView) findViewById(R.id.smb_login_error);
		findViewById(R.id.smb_login_ok).setOnClickListener(this);
		// The saved user may arrive after the dialog is already visible.
		SmbService.getInstance().loadUserAsync(host, new TaskManager.Callback<SmbUserBean>() {
			@Override
			public void onResult(SmbUserBean user) {
				// Fills the fields only if the user has not typed a name yet, so a late result
				// never overwrites input. A null result leaves both fields empty.
				if (user != null && userView.length() == 0) {
					userView.setText(user.getUser());
					passwordView.setText(user.getPassword());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Hides the error from an earlier failed attempt before retrying.
		errorView.setVisibility(View.GONE);
		SmbService.getInstance().loginAsync(userView.getText().toString(), passwordView.getText().toString(), host, this);
	}

	@Override
	public void onResult(Boolean ok) {
		// A null result counts as a failure, just like false.
		if (ok != null && ok) {
			dismiss();
			onLogin.run();
		} else {
			errorView.setVisibility(View.VISIBLE);
			// Only the password is cleared and refocused, so the user can retype it while keeping
			// the name.
			passwordView.setText("");
			passwordView.requestFocus();
		}
	}
}
