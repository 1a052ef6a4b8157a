/*
 * Answers one HTTP request by matching its URI prefix, listing the upload folder through
 * UploadService and writing the JSON body with CacheDirResolver.reply, which also supplies the
 * folder.
 */
package com.obdevo.tv.business.http.handler;

import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.category.UploadService;
import com.obdevo.tv.business.file.FileSorter;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * "/action/...": what the phone page asks of the TV. "/action/list" gives the uploaded files,
 * newest first, as a JSON array of {name, size, time}; any other action gets 404.
 */
public class ActionRequestHandler implements HttpRequestHandler {

	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		String uri = request.getRequestLine().getUri();
		// This is a prefix match, so "/action/list?x=1" and also "/action/listing" take the list
		// branch.
		if (!uri.startsWith("/action/list")) {
			CacheDirResolver.reply(response, 404, "{\"code\":1,\"msg\":\"unknown action\"}");
			return;
		}
		List<FileInfo> files = UploadService.getInstance().listFiles(CacheDirResolver.getUploadDir(),
				FileSorter.FileFilterType.date, null);
		JsonArray list = new JsonArray();
		for (FileInfo f : files) {
			// Folders are left out, so an upload folder holding no files still answers 200 with
			// the body "[]".
			if (!f.directory) {
				JsonObject o = new JsonObject();
				o.addProperty("name", f.name);
				o.addProperty("size", f.size);
				// time carries FileInfo.lastModified as stored, without conversion.
				o.addProperty("time", f.lastModified);
				list.add(o);
			}
		}
		CacheDirResolver.reply(response, 200, list.toString());
	}
}
