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
	private int port = 57888;
	private boolean ready;

	public static SmbServer getInstance() {
		return instance;
	}

	public String getBaseUrl() {
		String result = "http://127.0.0.1:"
				+ registry.getServer(0).getPort();
		return result;
	}

	public HttpServerList getRegistry() {
		return this.registry;

	}

	public int getPort() {
		return this.port;
	}

	public void setPort(int paramInt) {
		this.port = paramInt;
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
		} catch (Exception localException) {
			LogUtils.logException(localException);
		}
	}

	public synchronized boolean startServer() {
		boolean result = false;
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
	public void handleRequest(HttpRequest paramg) {
		HttpResponse no;
		no = null;
		try {
			String path = paramg.getPath();
			Log.e("Server", "request " + path);
			if (!path.startsWith("/smb")) {
				paramg.rejectRequest();
				return;
			}
			no = SmbService.getInstance().buildSmbResponse(path);

			if (no != null) {
				paramg.sendResponse(no);
			} else {
				paramg.returnFailure();
			}

		} catch (Throwable localThrowable) {
			paramg.returnFailure();
			LogUtils.logException(localThrowable);
		} finally {
			try {
				if ((no != null) && (no.getContentStream() != null)) {
					no.getContentStream().close();
				}
				if (paramg.getContentStream() != null) {
					paramg.getContentStream().close();
				}
			} catch (Exception localException1) {
				LogUtils.logException(localException1);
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
				stopServer();
				LogUtils.logException(e);
			}
		}
	}
}
