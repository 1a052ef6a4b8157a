package com.obdevo.tv.bean.smb;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A LAN (SMB) device the user has opened: its host address and whether it needs a login.
 */
@DatabaseTable(tableName = "smb_device")
public class SmbDeviceBean {
	@DatabaseField(id = true, columnName = "ip")
	private String ip;
	@DatabaseField(columnName = "name")
	private String name;
	@DatabaseField(columnName = "need_auth")
	private boolean needAuth;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isNeedAuth() {
		return needAuth;
	}

	public void setNeedAuth(boolean needAuth) {
		this.needAuth = needAuth;
	}
}
