/*
 * Owns the app's single HTTP server on port 56789, routing /smb, /upload, /action and all other
 * paths to their handlers, and builds loopback and LAN URLs for it. start, stop and restart run
 * under the instance's lock. Starting takes a Wi-Fi lock while Wi-Fi is connected, and stopping
 * releases it. restart runs a stop, wait and start on a new thread, and a restart called while one
 * is pending becomes a delayed start on the main looper.
 */
package com.obdevo.tv.business.http;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.util.NetworkUtils;
import com.obdevo.tv.business.http.handler.ActionRequestHandler;
import com.obdevo.tv.business.http.handler.CacheDirResolver;
import com.obdevo.tv.business.http.handler.DefaultRequestHandler;
import com.obdevo.tv.business.http.handler.SmbRequestHandler;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.protocol.HttpRequestHandler;

public class LocalServerManager {
	private boolean started;
	/**
	 * This is the preferred port; the bound one may be up to ten higher.
	 */
	private final int port = 56789;

	private static WifiManager.WifiLock wifiLock = null;

	ApacheHttpServer server;

	private static LocalServerManager instance = new LocalServerManager();

	public static LocalServerManager getInstance() {
		return instance;
	}

	private LocalServerManager() {
		Map<String, HttpRequestHandler> map = new HashMap<String, HttpRequestHandler>();
		map.put("/smb*", new SmbRequestHandler());
		map.put("/upload", new CacheDirResolver());
		map.put("/action*", new ActionRequestHandler());
		map.put("*", new DefaultRequestHandler());
		server = new ApacheHttpServer("0.0.0.0", port, map);
	}

	public String getLocalUrl() {
		String url = "http://127.0.0.1:" + getPort();
		Log.e("本地服务器地址", url);
		return url;
	}

	/** The address a phone on the same network opens: this device's LAN IPv4, else 127.0.0.1. */
	public String getLanUrl() {
		String host = "127.0.0.1";
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
						// Each match overwrites the last, so the last site-local IPv4 address
						// found wins.
						host = address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return "http://" + host + ":" + getPort() + "/";
	}

	public int getPort() {
		return server.getPort();
	}

	public synchronized void stop() {
		if (server.isActive()) {
			server.stop();
		}
		started = false;
		// Released even when the server was already down.
		releaseWifiLock();
	}

	/**
	 * Set by restart and cleared by RestartServerTask once its start finishes, always under the
	 * instance lock.
	 */
	boolean restarting;

	public synchronized boolean start() {
		// Shadows the field, and is true only when this call launched the server.
		boolean started = false;
		// 未启动
		if (!server.isActive()) {
			startServer();
			acquireWifiLock();
			started = true;
		}
		return started;
	}

	public synchronized void restart() {
		if (restarting) {
			// A second restart while one is running only queues a start one second later, which
			// does nothing if the server is then active.
			new Handler(Looper.getMainLooper()).postDelayed(new StartServerTask(this), 1000);
		} else {
			restarting = true;
			new Thread(new RestartServerTask(this)).start();
		}
	}


	/**
	 * Not synchronized itself; start and the restart task call it while holding the instance lock.
	 */
	final  void startServer() {
		server.start();
		started = true;
	}

	final synchronized void acquireWifiLock() {
		try {
			if (NetworkUtils.isWifiConnected()) {
				if (wifiLock == null) {
					WifiManager wfm = (WifiManager) GlobalApplication.context
							.getSystemService(Context.WIFI_SERVICE);
					wifiLock = wfm.createWifiLock("xb_http_smb");
					// Not reference-counted, so one release undoes any number of acquires.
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
				// Dropped so that the next acquire creates a fresh lock.
				wifiLock = null;
			}
		} catch (Throwable e) {
			LogUtils.logException(e);
		}
	}

	public synchronized boolean isStarted() {
		return started;
	}
}
