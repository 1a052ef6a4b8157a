/*
 * Stores one saved LAN login. The address is the primary key, so saving again for the same host
 * replaces the user and password kept for it.
 */
package com.obdevo.tv.bean.smb;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The login saved for one LAN host, keyed by its address.
 */
@DatabaseTable(tableName = "smb_user")
public class SmbUserBean {
	@DatabaseField(id = true, columnName = "ip")
	private String ip;
	@DatabaseField(columnName = "user")
	private String user;
	@DatabaseField(columnName = "password")
	private String password;

	/**
	 * Null when the row was saved without a user.
	 */
	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
