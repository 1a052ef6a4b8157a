/*
 * Stand-in for the maker's push SDK (not available anywhere): gets each request a server reads.
 */
package com.obdevo.pushsdk.core.http;

public interface HttpRequestListener {
	void handleRequest(HttpRequest request);
}
