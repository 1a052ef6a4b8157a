/*
 * Carries key and value pairs plus three feature flags, each true unless set otherwise.
 */
package com.obdevo.tv.bean.cddata;

import com.xiaobai.protocol.NotConfusedField;

public class CdKeyBean {
	public KeyValuePair[] urls;
	public boolean isResVideo = true;
	public boolean isWeixin = true;
	public boolean isResEss = true;
	
	public static class KeyValuePair implements NotConfusedField{
		public String key;
		public String value;
	}
	
}
