package com.obdevo.tv.business.smb;

import com.obdevo.tv.bean.smb.SmbDeviceBean;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.db.DatabaseHelper;
import com.obdevo.tv.util.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The saved LAN devices, by host, kept in the database and read once.
 */
public class DeviceStore extends TaskManager {
	private static DeviceStore instance;
	final Map<String, SmbDeviceBean> devices = new ConcurrentHashMap<String, SmbDeviceBean>();
	private boolean loaded;

	public static synchronized DeviceStore getInstance() {
		if (instance == null) {
			instance = new DeviceStore();
		}
		return instance;
	}

	/** The saved device for host, or null for an unknown host. */
	public SmbDeviceBean getDevice(String host) {
		load();
		return host == null ? null : devices.get(host);
	}

	public void saveDevice(SmbDeviceBean device) {
		load();
		devices.put(device.getIp(), device);
		try {
			DatabaseHelper.getInstance().getDao(SmbDeviceBean.class).createOrUpdate(device);
		} catch (SQLException e) {
			LogUtils.logException(e);
		}
	}

	public List<SmbDeviceBean> getDevices() {
		load();
		return new ArrayList<SmbDeviceBean>(devices.values());
	}

	private synchronized void load() {
		if (loaded) {
			return;
		}
		loaded = true;
		try {
			for (SmbDeviceBean device : DatabaseHelper.getInstance().getDao(SmbDeviceBean.class).queryForAll()) {
				devices.put(device.getIp(), device);
			}
		} catch (SQLException e) {
			LogUtils.logException(e);
		}
	}

	/** Loads the saved devices off the UI thread and hands them to callback. */
	public void loadDevices(TaskManager.Callback<List<SmbDeviceBean>> callback) {
		execute(new TaskManager.Task<List<SmbDeviceBean>>() {
			@Override
			public List<SmbDeviceBean> call() {
				return getDevices();
			}
		}, callback);
	}
}
