/*
 * Serves the bundled upload page. handle turns the request URI into a path under the assets folder
 * "web", opens that asset, and streams it back with a MIME type taken from MediaTypes by
 * extension.
 */
package com.obdevo.tv.business.http.handler;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.business.scan.MediaTypes;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * Every other path: the phone's upload page and its files, from the assets folder "web"
 * ("/" is web/index.html); 404 when there is no such asset.
 */
public class DefaultRequestHandler implements HttpRequestHandler {

	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		String path = request.getRequestLine().getUri();
		// The query string is dropped, so "/app.js?v=2" opens web/app.js.
		int q = path.indexOf('?');
		if (q != -1) {
			path = path.substring(0, q);
		}
		// A folder path such as "/" or "/img/" gets index.html added.
		if (path.endsWith("/")) {
			path += "index.html";
		}
		InputStream in;
		try {
			// A path containing ".." is treated as a miss and gets the same 404 as an absent
			// asset.
			if (path.contains("..")) {
				throw new IOException(path);
			}
			in = GlobalApplication.context.getAssets().open("web" + path);
		} catch (IOException e) {
			CacheDirResolver.reply(response, 404, "{\"code\":1,\"msg\":\"not found\"}");
			return;
		}
		MediaTypes.MediaType type = MediaTypes.getMediaTypeByPath(path);
		// An extension MediaTypes doesn't know falls back to a generic binary type.
		String mime = type == null ? "application/octet-stream" : type.mimeType;
		response.setStatusCode(200);
		// A length of -1 means unknown, so the body goes out without a Content-Length.
		response.setEntity(new InputStreamEntity(in, -1, ContentType.create(mime, "utf-8")));
	}
}
