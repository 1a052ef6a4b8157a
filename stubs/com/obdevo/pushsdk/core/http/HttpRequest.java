/*
 * Stand-in for the maker's push SDK (not available anywhere): one request read by HttpServerList,
 * with the replies SmbServer sends. sendResponse honours "Range: bytes=a-b" with a 206.
 */
package com.obdevo.pushsdk.core.http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpServerConnection;
import org.apache.http.HttpVersion;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;

public class HttpRequest {
	final HttpServerConnection conn;
	final org.apache.http.HttpRequest request;

	HttpRequest(HttpServerConnection conn, org.apache.http.HttpRequest request) {
		this.conn = conn;
		this.request = request;
	}

	public String getPath() {
		return request.getRequestLine().getUri();
	}

	public InputStream getContentStream() throws IOException {
		HttpEntity entity = request instanceof HttpEntityEnclosingRequest
				? ((HttpEntityEnclosingRequest) request).getEntity() : null;
		return entity == null ? null : entity.getContent();
	}

	public void rejectRequest() {
		reply(400);
	}

	public void returnFailure() {
		reply(404);
	}

	public void sendResponse(HttpResponse r) throws IOException {
		long total = r.contentLength;
		long start = 0;
		long end = total - 1;
		int status = r.status;
		BasicHttpResponse res = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, null);
		Header range = request.getFirstHeader("Range");
		if (range != null && range.getValue().startsWith("bytes=")) {
			String[] se = range.getValue().substring(6).split("-", -1);
			try {
				start = Long.parseLong(se[0].trim());
				if (se.length > 1 && se[1].trim().length() > 0) {
					end = Math.min(end, Long.parseLong(se[1].trim()));
				}
				res.setStatusCode(206);
				res.setHeader("Content-Range", "bytes " + start + "-" + end + "/" + total);
			} catch (NumberFormatException e) {
				start = 0;
			}
		}
		InputStream in = r.body;
		in.skip(start);
		res.setHeader("Content-Type", r.mimeType);
		res.setHeader("Content-Length", Long.toString(end - start + 1));
		res.setHeader("Accept-Ranges", "bytes");
		res.setHeader("Connection", "close");
		res.setEntity(new InputStreamEntity(in, end - start + 1));
		send(res);
	}

	private void reply(int status) {
		BasicHttpResponse res = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, null);
		res.setHeader("Content-Length", "0");
		res.setHeader("Connection", "close");
		try {
			send(res);
		} catch (IOException e) {
			// the client went away
		}
	}

	private void send(BasicHttpResponse res) throws IOException {
		try {
			conn.sendResponseHeader(res);
			if (res.getEntity() != null) {
				conn.sendResponseEntity(res);
			}
			conn.flush();
		} catch (org.apache.http.HttpException e) {
			throw new IOException(e);
		}
	}
}
