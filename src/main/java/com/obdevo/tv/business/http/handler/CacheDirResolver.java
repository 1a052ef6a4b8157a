/*
 * Takes file uploads sent to the app's local HTTP server. handle first checks that the request
 * carries a body, chooses the destination folder once through getUploadDir, then reads the
 * multipart parts in order through commons-fileupload's streaming iterator and copies each file
 * straight to disk. EntityContext lets FileUpload read an HttpCore entity. reply sets a status and
 * a JSON body, and DefaultRequestHandler also uses it for its 404.
 */
package com.obdevo.tv.business.http.handler;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.business.event.EventPoster;
import com.obdevo.tv.business.event.TextEvent;
import com.obdevo.tv.util.FileUtils;
import com.obdevo.tv.util.PathUtils;
import com.obdevo.tv.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.UploadContext;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * "/upload": the phone page's multipart POST. Each file part is written into the upload folder
 * (the first mounted volume's xbfile/upload, else resolve(cache dir)) under a name not yet taken,
 * and a TextEvent with its path is posted. A request without a file part gets 400.
 */
public class CacheDirResolver implements HttpRequestHandler {

	/** The upload folder inside a cache folder. */
	public static String resolve(String cacheRoot) {
		return PathUtils.join(cacheRoot, "upload");
	}

	/** Where uploads go: the first mounted volume's xbfile/upload, or the cache one. */
	public static String getUploadDir() {
		// Volumes are tried in the order StorageUtils returns them, and the first usable one wins.
		for (StorageUtils.StoragePath p : StorageUtils.getStoragePaths()) {
			File dir = new File(p.root, "xbfile/upload");
			// The short-circuit means mkdirs runs only on a mounted volume. A failed mkdirs moves
			// on to the next volume.
			if (p.isMounted() && (dir.isDirectory() || dir.mkdirs())) {
				return dir.getPath();
			}
		}
		// No volume qualified, so the upload folder under the app's private cache dir is used
		// instead.
		File dir = new File(resolve(GlobalApplication.context.getCacheDir().getAbsolutePath()));
		dir.mkdirs();
		return dir.getPath();
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		// Only an entity-enclosing request, such as a POST, can carry a multipart form. Anything
		// else gets 405.
		if (!(request instanceof HttpEntityEnclosingRequest)) {
			reply(response, 405, "{\"code\":1,\"msg\":\"POST a multipart form\"}");
			return;
		}
		final HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
		int saved = 0;
		try {
			// The folder is chosen once per request, so every part of one upload lands together.
			String dir = getUploadDir();
			FileItemIterator items = new FileUpload().getItemIterator(new EntityContext(entity));
			while (items.hasNext()) {
				FileItemStream item = items.next();
				// Form fields get a null name, so they take the skip branch below.
				String name = item.isFormField() ? null : PathUtils.getFileName(item.getName());
				InputStream in = item.openStream();
				// Form fields and unnamed file parts are read to their end and dropped. They don't
				// count toward saved.
				if (name == null || name.length() == 0) {
					IOUtils.consume(in);
					continue;
				}
				File target = new File(dir, FileUtils.getUniqueName(dir, name, false));
				OutputStream out = new FileOutputStream(target);
				// The finally closes the file even when the copy fails partway. The IOException
				// then leaves handle.
				try {
					IOUtils.copy(in, out);
				} finally {
					out.close();
				}
				saved++;
				// The event is posted after the file is closed, one per saved file.
				EventPoster.postEvent(new TextEvent(target.getPath()));
			}
		} catch (FileUploadException e) {
			// A body that is not multipart, or that fails to parse, gets 400. Files already
			// written stay on disk.
			reply(response, 400, "{\"code\":1,\"msg\":\"not a multipart form\"}");
			return;
		}
		// A form with only text fields saves nothing and gets 400. Two files give
		// {"code":0,"count":2}.
		if (saved == 0) {
			reply(response, 400, "{\"code\":1,\"msg\":\"no file\"}");
		} else {
			reply(response, 200, "{\"code\":0,\"count\":" + saved + "}");
		}
	}

	static void reply(HttpResponse response, int status, String json) {
		response.setStatusCode(status);
		response.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
	}

	/** The request body as commons-fileupload reads it. */
	static class EntityContext implements UploadContext {
		final HttpEntity entity;

		EntityContext(HttpEntity entity) {
			this.entity = entity;
		}

		@Override
		public String getCharacterEncoding() {
			// FileUpload uses this to decode part headers, such as file names, that name no
			// charset.
			return "UTF-8";
		}

		@Override
		public String getContentType() {
			// With no entity or no Content-Type header this is null, and FileUpload then rejects
			// the request as not multipart.
			return entity == null || entity.getContentType() == null ? null : entity.getContentType().getValue();
		}

		@Override
		public int getContentLength() {
			return (int) contentLength();
		}

		@Override
		public long contentLength() {
			// Returns 0 without an entity. Otherwise it is the entity's length, which HttpCore
			// gives as -1 when unknown, as in chunked bodies.
			return entity == null ? 0 : entity.getContentLength();
		}

		@Override
		public InputStream getInputStream() throws IOException {
			return entity.getContent();
		}
	}
}
