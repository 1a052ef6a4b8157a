/*
 * Stand-in for the maker's push SDK (not available anywhere): the host the SDK's HTTP servers bind
 * to. Only what SmbServer calls.
 */
package com.obdevo.pushsdk.core.net;

public class HostConfig {
	private static String host = "0.0.0.0";

	public static void setHost(String h) {
		host = h;
	}

	public static String getHost() {
		return host;
	}
}
