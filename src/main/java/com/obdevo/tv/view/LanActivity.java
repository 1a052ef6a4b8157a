package com.obdevo.tv.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.obdevo.tv.R;
import com.obdevo.tv.bean.smb.SmbDeviceBean;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.http.LocalServerManager;
import com.obdevo.tv.business.smb.DeviceStore;
import com.obdevo.tv.business.smb.SmbService;
import com.obdevo.tv.view.adapter.SmbAdapter;
import com.obdevo.tv.view.dialog.SmbLoginDialog;
import com.obdevo.tv.view.fileop.FileOperateActivity;
import com.obdevo.tv.view.model.FileCategory;
import com.obdevo.tv.view.model.SmbItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The LAN entry: the saved SMB devices (a lock on those that need a login) and an "add device"
 * tile. A device opens in the file screen once it is logged in, with the saved login or the login
 * dialog.
 */
public class LanActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		TaskManager.Callback<List<SmbDeviceBean>> {
	SmbAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_lan;
	}

	@Override
	protected void initViews() {
		setTopTitle(R.string.lan_category);
		// LAN videos and pictures play through the local server's /smb URLs
		LocalServerManager.getInstance().start();
		adapter = new SmbAdapter(this);
		GridView grid = (GridView) findViewById(R.id.smb_grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DeviceStore.getInstance().loadDevices(this);
	}

	@Override
	public void onResult(List<SmbDeviceBean> devices) {
		List<SmbItem> items = new ArrayList<SmbItem>();
		for (SmbDeviceBean device : devices) {
			SmbItem item = new SmbItem();
			item.ip = device.getIp();
			item.name = TextUtils.isEmpty(device.getName()) ? device.getIp() : device.getName();
			item.locked = device.isNeedAuth();
			items.add(item);
		}
		SmbItem add = new SmbItem();
		add.name = getString(R.string.smb_add_device);
		add.isAddDevice = true;
		items.add(add);
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SmbItem item = (SmbItem) adapter.getItem(position);
		if (item.isAddDevice) {
			showAddDialog();
		} else if (!item.locked) {
			openDevice(item.ip);
		} else {
			final String ip = item.ip;
			SmbService.getInstance().connectAsync(ip, new TaskManager.Callback<Boolean>() {
				@Override
				public void onResult(Boolean ok) {
					if (ok != null && ok) {
						openDevice(ip);
					} else {
						showLogin(ip);
					}
				}
			});
		}
	}

	void showLogin(final String ip) {
		new SmbLoginDialog(this, ip, new Runnable() {
			@Override
			public void run() {
				openDevice(ip);
			}
		}).show();
	}

	/** Asks for an address, saves the device and tries it without a login (a lock if that fails). */
	void showAddDialog() {
		final EditText input = new EditText(this);
		input.setHint(R.string.smb_add_hint);
		input.setSingleLine();
		new AlertDialog.Builder(this).setTitle(R.string.smb_add_device).setView(input)
				.setPositiveButton(R.string.smb_login_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						addDevice(input.getText().toString().trim());
					}
				}).show();
	}

	void addDevice(String ip) {
		if (TextUtils.isEmpty(ip)) {
			return;
		}
		SmbDeviceBean device = new SmbDeviceBean();
		device.setIp(ip);
		device.setName(ip);
		DeviceStore.getInstance().saveDevice(device);
		SmbService.getInstance().loginAsync("", "", ip, new TaskManager.Callback<Boolean>() {
			@Override
			public void onResult(Boolean ok) {
				DeviceStore.getInstance().loadDevices(LanActivity.this);
			}
		});
	}

	/** The device's shares in the file screen. */
	void openDevice(String ip) {
		FileOperateActivity.start(this, FileCategory.Lan, "smb://" + ip + "/");
	}
}
