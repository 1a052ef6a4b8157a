/*
 * Sends one blocking POST whose body is the query serialised by Gson as UTF-8 JSON, and parses the
 * whole reply with Gson into the given type. A status other than 200 and any I/O or parse failure
 * come out as HttpException, and the stream and connection are released in every case. Because it
 * blocks, it has to run off the main thread.
 */
package com.obdevo.tv.util.http;

import com.google.gson.Gson;
import com.obdevo.tv.util.FileUtils;

import org.apache.http.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a query object as JSON and reads the JSON reply as T.
 */
public class JsonHttpClient<T> {
    /**
     * Applies both to connecting and to each read, so a silent server is dropped after 15 seconds.
     */
    static final int TIMEOUT_MS = 15000;
    private final Gson gson = new Gson();

    public T request(String url, Object query, Type type) throws HttpException {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(gson.toJson(query).getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new HttpException("HTTP " + code + " from " + url);
            }
            in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            return gson.fromJson(body.toString("UTF-8"), type);
        } catch (HttpException e) {
            // Rethrown as it is, so the status message is not wrapped again by the next catch.
            throw e;
        } catch (Exception e) {
            throw new HttpException(e.toString(), e);
        } finally {
            FileUtils.closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
