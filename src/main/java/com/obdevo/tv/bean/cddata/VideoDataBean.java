package com.obdevo.tv.bean.cddata;

/**
 * One item of the recommended video list; data is the JSON text of a WxIntentData.
 */
public class VideoDataBean {
	public String data;

	public String getData() {
		return data;
	}
}
