package com.obdevo.tv.view;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdevo.tv.R;
import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.event.TextEvent;
import com.obdevo.tv.business.http.LocalServerManager;
import com.obdevo.tv.view.adapter.UploadAdapter;
import com.obdevo.tv.view.fileop.UploadedFiles;

import java.util.List;

/**
 * The files sent from a phone: the address to open on the phone, then the uploaded files, newest
 * first, each with Open and Delete. A new upload (TextEvent) lists them again.
 */
public class AirDropUploadActivity extends BaseActivity implements UploadedFiles.UploadCallback {
	UploadedFiles fileHandler;
	private UploadAdapter adapter;
	private View emptyView;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_air_drop_upload;
	}

	@Override
	protected void initViews() {
		setTopTitle(R.string.upload_title);
		LocalServerManager.getInstance().start();
		((TextView) findViewById(R.id.upload_address)).setText(
				getString(R.string.upload_address, LocalServerManager.getInstance().getLanUrl()));
		emptyView = findViewById(R.id.upload_empty);
		adapter = new UploadAdapter(this, new UploadListener(this));
		ListView list = (ListView) findViewById(R.id.upload_list);
		// the rows' Open and Delete buttons take the D-pad focus
		list.setItemsCanFocus(true);
		list.setAdapter(adapter);
		fileHandler = new UploadedFiles(this);
		fileHandler.listUploadedFiles();
	}

	@Override
	public void onResult(List<FileInfo> results) {
		adapter.setItems(results);
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(results == null || results.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@com.squareup.otto.Subscribe
	public void onEvent(TextEvent e) {
		fileHandler.listUploadedFiles();
	}
}
