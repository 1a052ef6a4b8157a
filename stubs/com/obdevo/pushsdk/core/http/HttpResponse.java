/*
 * Stand-in for the maker's push SDK (not available anywhere): a reply to send with
 * HttpRequest.sendResponse. Only what SmbServer and SmbService call.
 */
package com.obdevo.pushsdk.core.http;

import java.io.InputStream;

public class HttpResponse {
	String mimeType;
	int status = 200;
	long contentLength;
	InputStream body;

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public void setBody(InputStream body) {
		this.body = body;
	}

	public InputStream getContentStream() {
		return body;
	}
}
