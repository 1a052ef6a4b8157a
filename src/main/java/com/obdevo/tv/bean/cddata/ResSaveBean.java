package com.obdevo.tv.bean.cddata;

/**
 * A resource table row as kept in the file "resList2", with the time of its last request.
 */
public class ResSaveBean {
	public String resName;
	public String resUrl;
	public long resTime;
	public long lastRequestTime;
}
