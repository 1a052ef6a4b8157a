/*
 * Serves SMB content over a second HTTP server built on the push SDK's HttpServerList, separate
 * from LocalServerManager's. startServer spawns a ServerStartThread that opens the first free port
 * from 57888 up, registers this object as the request listener and starts the list. handleRequest
 * then answers only /smb paths, with responses built by SmbService. stopServer interrupts the
 * thread, stops, closes and clears the list and releases the Wi-Fi lock, after which startServer
 * can run again.
 */
package com.obdevo.tv.business.http;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.obdevo.pushsdk.core.http.HttpRequest;
import com.obdevo.pushsdk.core.http.HttpRequestListener;
import com.obdevo.pushsdk.core.http.HttpResponse;
import com.obdevo.pushsdk.core.http.HttpServerList;
import com.obdevo.pushsdk.core.net.HostConfig;
import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.util.NetworkUtils;
import com.obdevo.tv.business.smb.SmbService;

public class SmbServer implements HttpRequestListener {
	private static SmbServer instance = new SmbServer();
	private static WifiManager.WifiLock wifiLock = null;

	private HttpServerList registry = new HttpServerList();
	private ServerStartThread server;
	/**
	 * The start thread advances this on each failed open and keeps it, so getPort reports the
	 * bound port and a later start resumes from it.
	 */
	private int port = 57888;
	private boolean ready;

	public static SmbServer getInstance() {
		return instance;
	}

	public String getBaseUrl() {
		// Reads the port from the first server in the list, so it needs a successful open.
		return "http://127.0.0.1:"
				+ registry.getServer(0).getPort();
	}

	public HttpServerList getRegistry() {
		return this.registry;

	}

	public int getPort() {
		return this.port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public synchronized void stopServer() {
		try {
			if (this.server != null) {
				this.server.interrupt();
				this.server = null;
			}
			HttpServerList localServerSocketRegistry = getRegistry();
			localServerSocketRegistry.stop();
			localServerSocketRegistry.close();
			localServerSocketRegistry.clear();
			releaseWifiLock();
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	public synchronized boolean startServer() {
		boolean result = false;
		// Allows only one start thread at a time; stopServer clears the field so another can run.
		if (this.server == null) {
			server = new ServerStartThread();
			server.start();
			acquireWifiLock();
			result = true;
		}
		return result;
	}

	public synchronized void restart() {
		stopServer();
		startServer();
	}

	@Override
	public void handleRequest(HttpRequest request) {
		HttpResponse response;
		response = null;
		try {
			String path = request.getPath();
			Log.e("Server", "request " + path);
			// Any path outside /smb is rejected before SmbService is reached.
			if (!path.startsWith("/smb")) {
				request.rejectRequest();
				return;
			}
			response = SmbService.getInstance().buildSmbResponse(path);

			if (response != null) {
				request.sendResponse(response);
			} else {
				// A null response from SmbService is sent as a failure.
				request.returnFailure();
			}

		} catch (Throwable t) {
			request.returnFailure();
			LogUtils.logException(t);
		} finally {
			try {
				// Both content streams are closed on every path, including after a failure.
				if ((response != null) && (response.getContentStream() != null)) {
					response.getContentStream().close();
				}
				if (request.getContentStream() != null) {
					request.getContentStream().close();
				}
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}

	}

	private synchronized void acquireWifiLock() {
		try {
			if (NetworkUtils.isWifiConnected()) {
				if (wifiLock == null) {
					WifiManager wfm = (WifiManager) GlobalApplication.context
							.getSystemService(Context.WIFI_SERVICE);
					wifiLock = wfm.createWifiLock("xb_http_smb");
					wifiLock.setReferenceCounted(false);
				}
				wifiLock.acquire();
			}
		} catch (Throwable e) {
			LogUtils.logException(e);
		}
	}

	private synchronized void releaseWifiLock() {
		try {
			if (wifiLock != null) {
				wifiLock.release();
				wifiLock = null;
			}
		} catch (Throwable e) {
			LogUtils.logException(e);
		}
	}

	class ServerStartThread extends Thread {
		@Override
		public void run() {
			super.run();
			int failCount = 0;
			try {

				int portInUse = getPort();

				HttpServerList serverSocketRegistry = getRegistry();

				String host = "0.0.0.0";
				HostConfig.setHost(host);

				// Try successive ports, giving up after 100 failures.
				while (!serverSocketRegistry.open(portInUse)) {
					failCount++;
					// Gives up when failCount reaches 101, so starting from 57888 the ports 57888
					// through 57988 are tried.
					if (100 < failCount) {
						return;
					}
					setPort(++portInUse);
					portInUse = getPort();
				}
				serverSocketRegistry.addRequestListener(SmbServer.this);
				serverSocketRegistry.start();

				ready = true;

				return;
			} catch (Exception e) {
				// Runs on this thread, takes the instance lock and tears down a partial start, so
				// startServer can run again.
				stopServer();
				LogUtils.logException(e);
			}
		}
	}
}
