package com.obdevo.tv.business.cache.remote;

/**
 * The query posted as JSON to the resource endpoints; sid is the version of the open-file table
 * the app holds.
 */
public class OpenFileQuery {
	public String sid;

	public void setSid(String sid) {
		this.sid = sid;
	}
}
