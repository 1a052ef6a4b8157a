/*
 * Stand-in for the maker's push SDK (not available anywhere): a list of blocking HTTP servers, one
 * per opened port, reading requests with httpcore and handing each to the listeners. Only what
 * SmbServer calls.
 */
package com.obdevo.pushsdk.core.http;

import com.obdevo.pushsdk.core.net.HostConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.impl.DefaultBHttpServerConnection;

public class HttpServerList extends Vector<HttpServerList.Server> {
	final List<HttpRequestListener> listeners = new CopyOnWriteArrayList<HttpRequestListener>();

	/** Binds one more server on HostConfig's host; false when the port is taken. */
	public boolean open(int port) {
		try {
			add(new Server(new ServerSocket(port, 0, InetAddress.getByName(HostConfig.getHost()))));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void addRequestListener(HttpRequestListener listener) {
		listeners.add(listener);
	}

	public Server getServer(int n) {
		return get(n);
	}

	public void start() {
		for (Server s : this) {
			s.start();
		}
	}

	public void stop() {
		for (Server s : this) {
			s.interrupt();
		}
	}

	public void close() {
		for (Server s : this) {
			try {
				s.socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	public class Server extends Thread {
		final ServerSocket socket;

		Server(ServerSocket socket) {
			this.socket = socket;
			setDaemon(true);
		}

		public int getPort() {
			return socket.getLocalPort();
		}

		@Override
		public void run() {
			while (!isInterrupted()) {
				final Socket client;
				try {
					client = socket.accept();
				} catch (IOException e) {
					return;
				}
				Thread t = new Thread() {
					@Override
					public void run() {
						serve(client);
					}
				};
				t.setDaemon(true);
				t.start();
			}
		}
	}

	/** One request a connection: read it, hand it to the listeners, close. */
	void serve(Socket client) {
		DefaultBHttpServerConnection conn = new DefaultBHttpServerConnection(8 * 1024);
		try {
			conn.bind(client);
			org.apache.http.HttpRequest request = conn.receiveRequestHeader();
			if (request instanceof HttpEntityEnclosingRequest) {
				conn.receiveRequestEntity((HttpEntityEnclosingRequest) request);
			}
			HttpRequest r = new HttpRequest(conn, request);
			for (HttpRequestListener l : listeners) {
				l.handleRequest(r);
			}
		} catch (Exception e) {
			// a broken request only ends its connection
		} finally {
			try {
				conn.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
