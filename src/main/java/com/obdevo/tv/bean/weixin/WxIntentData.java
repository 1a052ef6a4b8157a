package com.obdevo.tv.bean.weixin;

import java.util.Map;

/**
 * An app launch pushed with a video entry (its JSON "data"): the target package, where to get it,
 * its shown name, and the intent to start in it.
 */
public class WxIntentData {
	public String pack;
	public String packUrl;
	public String packName;
	public String action;
	public String className;
	public String uri;
	public Map<String, String> extras;
}
