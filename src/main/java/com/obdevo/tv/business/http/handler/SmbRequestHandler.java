/*
 * Streams a LAN file to the local player. SmbService maps the request URI to an smb path and to
 * the LanFile that opens it, and the file's jcifs input stream becomes the response body. A byte
 * range is served by skipping to its start and capping the entity length, which lets players seek.
 */
package com.obdevo.tv.business.http.handler;

import com.obdevo.tv.business.http.ApacheHttpServer.ByteRange;
import com.obdevo.tv.business.scan.MediaTypes;
import com.obdevo.tv.business.smb.SmbService;

import java.io.IOException;
import java.io.InputStream;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * "/smb/host/share/path": streams that LAN file (the video player's and picture viewer's URL from
 * LanFile.toOpenUrl). A "Range: bytes=a-b" request gets 206 with Content-Range; 404 when the
 * file (and the "s_open_file_path" fallback) is missing or has no known media type.
 */
public class SmbRequestHandler implements HttpRequestHandler {

	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		SmbService service = SmbService.getInstance();
		// resolveRequestPath may give null, and that path, like one with an unknown extension,
		// ends in a bare 404 with no body.
		String path = service.resolveRequestPath(request.getRequestLine().getUri());
		MediaTypes.MediaType type = path == null ? null : MediaTypes.getMediaTypeByPath(path);
		if (type == null) {
			response.setStatusCode(404);
			return;
		}
		SmbFile file = service.getDevice(path).getFile(path);
		long total = file.length();
		long length = total;
		// Accept-Ranges is sent on every found file, so clients know they may seek.
		response.setHeader("Accept-Ranges", "bytes");
		Header header = request.getFirstHeader("Range");
		ByteRange range = new ByteRange(header == null ? null : header.getValue());
		if (range.isParsed()) {
			// An open or too-large end is clamped to the last byte. "bytes=100-" on a 1000-byte
			// file becomes 100-999, so length is 900.
			if (range.end < 0 || range.end >= total) {
				range.end = total - 1;
			}
			range.total = total;
			if (range.start > range.end) {
				response.setStatusCode(416);
				response.setHeader("Content-Range", "bytes */" + total);
				return;
			}
			length = range.end - range.start + 1;
			response.setStatusCode(206);
			response.setHeader("Content-Range", range.buildContentRange());
		}
		InputStream in = new SmbFileInputStream(file);
		// The stream is moved to range.start, and the entity then sends length bytes from there.
		in.skip(range.start);
		response.setEntity(new InputStreamEntity(in, length, ContentType.create(type.mimeType)));
	}
}
