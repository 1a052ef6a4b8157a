package com.obdevo.tv.bean.cddata;

/**
 * One row of the server's resource table (getResConfig.action): a resource's name, its URL and
 * its refresh period in seconds.
 */
public class ResBean {
	public String resName;
	public String resUrl;
	public long resTime;
}
