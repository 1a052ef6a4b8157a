/*
 * Runs a small HTTP/1.1 server on Apache HttpCore. start builds a RequestListener, whose
 * constructor binds a server socket on the first free port in an 11-port range and builds an
 * HttpService from a map of path patterns to handlers. The listener thread accepts each socket,
 * binds it to a DefaultHttpServerConnection and hands it to a ConnectionWorker on a cached thread
 * pool, which serves requests on that connection until it ends. stop closes the server socket,
 * which ends the accept loop, and shuts the pool down. ByteRange parses and formats HTTP
 * byte-range values.
 */
package com.obdevo.tv.business.http;

import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class ApacheHttpServer {
	/**
	 * Null before start and after stop. Each start call replaces it, and while it is set its bound
	 * port is what getPort reports.
	 */
	private RequestListener listener;

	private final Map<String, HttpRequestHandler> handlers;

	private String host;
	private int port;

	public ApacheHttpServer(String host, int port,
			Map<String, HttpRequestHandler> handlers) {
		this.host = host;
		this.port = port;
		this.handlers = handlers;
	}

	public int getPort() {
		// Once started, this is the port actually bound, which may be above the requested one if
		// that was taken; for example, asking for 56789 while it is busy can report 56790.
		return listener == null ? port : listener.getPort();
	}

	public final boolean isListening() {
		// False when start found no port to bind, because the listener then holds a null socket
		// and is never started.
		return listener != null && listener.serverSocket != null;
	}

	public final boolean isActive() {
		// Also requires the listener thread to be running and the socket open, so it turns false
		// once accept fails and the loop exits.
		return isListening() && listener.isAlive()
				&& !listener.serverSocket.isClosed();
	}

	public void stop() {
		if (listener != null) {
			try {
				// Closing the socket makes a blocked accept throw, which breaks the listener's
				// loop.
				closeQuietly(listener.serverSocket);
				// Ends the connection threads too, keep-alive ones after their current request.
				listener.workers.shutdownNow();
			} catch (Exception e) {
				Log.e("stop http server", "Could not stop ServerSocket", e);
			}
			// Cleared even if closing failed, so getPort falls back to the configured port and a
			// later start binds afresh.
			listener = null;
		}
	}

	public void start() {
		// Binding happens inside this constructor, so a port clash is known before the thread
		// starts.
		listener = new RequestListener(host, port, handlers);

		if (listener.isListening()) {
			// Non-daemon, so the accept thread keeps the process alive while it listens.
			listener.setDaemon(false);
			listener.start();
		}
	}

	/**
	 * Anything that is not a Closeable, Socket or ServerSocket raises IllegalArgumentException,
	 * which is not caught here; an IOException from close is only logged.
	 */
	private static final void closeQuietly(Object instance) {
		if (instance == null) {
			return;
		}
		try {
			if (instance instanceof Closeable) {
				((Closeable) instance).close();
			} else if (instance instanceof Socket) {
				((Socket) instance).close();
			} else if (instance instanceof ServerSocket) {
				((ServerSocket) instance).close();
			} else {
				throw new IllegalArgumentException("Unknown object to close");
			}
		} catch (IOException e) {
			Log.e("关闭socket失败", "Could not close", e);
		}
	}

	/**
	 * end stays -1 and total stays 0 when absent, and parsed tells whether any number was read.
	 */
	public static final class ByteRange {
		public long start;
		public long end = -1;
		public long total;

		private boolean parsed;

		public boolean isParsed() {
			return parsed;
		}

		public ByteRange(String range) {
			if (!TextUtils.isEmpty(range)) {
				try {
					// Splits on space, '=', '-' and '/', so "bytes=100-199/1000" gives [bytes,
					// 100, 199, 1000], and "bytes=100-" gives [bytes, 100], which leaves end at
					// -1.
					String[] r = range.split(" |=|-|/");
					if (2 <= r.length && !TextUtils.isEmpty(r[1])) {
						start = Long.parseLong(r[1]);
						parsed = true;
					}
					if (3 <= r.length && !TextUtils.isEmpty(r[2])) {
						end = Long.parseLong(r[2]);
						parsed = true;
					}
					if (4 <= r.length && !TextUtils.isEmpty(r[3])) {
						total = Long.parseLong(r[3]);
						parsed = true;
					}
				} catch (NumberFormatException nfe) {
					// A non-numeric part stops parsing there and keeps the fields already set.
					nfe.printStackTrace();
				}
			}
		}

		public String buildContentRange() {
			if ((end == 0) || (total == 0)) {
				return "bytes 0-0/*";
			} else {
				String t;
				if (total > 0) {
					t = Long.toString(total);
				} else {
					t = "*";
				}
				if (end == -1) {
					return "bytes " + start + "-"
							+ Long.toString(total - 1) + "/" + t;
				} else {
					return "bytes " + start + "-" + end + "/" + t;
				}
			}
		}

	}

	/**
	 * Serves one accepted connection: each handleRequest reads one request, dispatches it and
	 * writes the response, and the loop repeats this for keep-alive clients.
	 */
	static class ConnectionWorker extends Thread {
		private final HttpService service;
		private final HttpServerConnection connection;

		public ConnectionWorker(final HttpService service,
				final HttpServerConnection connection) {
			super();
			this.service = service;
			this.connection = connection;
		}

		@Override
		public void run() {
			// One context is shared by all requests on this connection.
			final BasicHttpContext context = new BasicHttpContext(null);
			try {
				// Ends when the pool's shutdownNow interrupts it, when the reuse strategy closes
				// the connection, or when a read times out after the 15-second SO_TIMEOUT, which
				// arrives as an IOException.
				while (!Thread.interrupted() && this.connection.isOpen()) {
					this.service.handleRequest(this.connection, context);
				}
			} catch (final ConnectionClosedException e) {
				System.err.println("Client closed connection");
			} catch (final IOException ex) {
				System.err.println("I/O error: " + ex.getMessage());
			} catch (final HttpException ex) {
				System.err.println("Unrecoverable HTTP protocol violation: "
						+ ex.getMessage());
			} finally {
				try {
					// Runs on every exit path and drops the socket without a graceful close.
					this.connection.shutdown();
				} catch (final IOException ignore) {
				}
			}
		}

	}

	/**
	 * Binding and HttpService setup both happen in the constructor, so run only accepts
	 * connections.
	 */
	static class RequestListener extends Thread { 
		/**
		 * A cached pool gives one thread per live connection, reuses idle threads and has no upper
		 * bound.
		 */
		private ExecutorService workers = Executors.newCachedThreadPool();
		private boolean listening;
		private int port;
		private final ServerSocket serverSocket;
		private HttpService service;
		private HttpParams params;

		public int getPort() {
			return port;
		}

		// Tries each port from port to maxPort and returns the first socket that binds.
		private ServerSocket bindSocket(final String host, final int port,
				int maxPort) {
			for (int p = port; p <= maxPort; p++) {
				try {
					InetAddress address = InetAddress.getByName(host);
					return new ServerSocket(p, 0, address);
				} catch (IOException e) {
					Log.e("", "createServerSocket failed,port:" + p);
				}
			}
			return null;
		}

		public RequestListener(final String host, int port,
				final Map<String, HttpRequestHandler> handlers) {
			this.port = port;
		 // Tries the requested port and the ten above it, for example 56789 through 56799.
		 serverSocket = bindSocket(host, port, port + 10);

			listening = serverSocket != null;

			if (serverSocket != null) {
				// Records the port actually bound so getPort reports it.
				this.port = serverSocket.getLocalPort();

				// These interceptors add the Date, Server, Connection and content-length or
				// transfer-encoding headers to each response.
				final BasicHttpProcessor httpproc = new BasicHttpProcessor();
				httpproc.addInterceptor(new ResponseDate());
				httpproc.addInterceptor(new ResponseServer());
				httpproc.addInterceptor(new ResponseConnControl());
				httpproc.addInterceptor(new ResponseContent());

				this.params = new BasicHttpParams();
				// Sets a 15-second read timeout per connection, 8 KB socket buffers, Nagle off,
				// and UTF-8 for headers and bodies.
				this.params
						.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 15000)
						.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE,
								8 * 1024).setBooleanParameter(
								CoreConnectionPNames.STALE_CONNECTION_CHECK,
								false).setBooleanParameter(
								CoreConnectionPNames.TCP_NODELAY, true)
						.setParameter(CoreProtocolPNames.ORIGIN_SERVER,
								"DemoServer/1.1")
						.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET,
								"utf-8")
						.setParameter(CoreProtocolPNames.HTTP_ELEMENT_CHARSET,
								"utf-8");

				HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();

				if (handlers != null && handlers.size() > 0) {
					for (Map.Entry<String, HttpRequestHandler> h : handlers
							.entrySet()) {
						// Keys are URI patterns. On lookup the registry prefers an exact match,
						// and otherwise the longest matching pattern, so "/smb*" beats "*".
						registry.register(h.getKey(), h.getValue());
					}
				}

				this.service = new HttpService(httpproc,
						new DefaultConnectionReuseStrategy(),
						new DefaultHttpResponseFactory());

				this.service.setParams(this.params);

				this.service.setHandlerResolver(registry);
			}
		}

		public boolean isListening() {
			return listening;
		}

		@Override
		public void run() {
			Log.i("RequestListenerThread", "Listening on port "
					+ this.serverSocket.getLocalPort());
			Log.i("RequestListenerThread", "Thread.interrupted = "
					+ Thread.interrupted());
			if (this.serverSocket == null)
				return;
			// Stops on interruption or on the first accept or bind failure; closing the socket
			// from stop lands in the IOException branch.
			while (!Thread.interrupted()) {
				try {

					final Socket socket = this.serverSocket.accept();
					DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
					Log.i("RequestListenerThread", "Incoming connection from "
							+ socket.getInetAddress());

					// Binding applies the socket parameters, including the 15-second timeout, to
					// this connection.
					conn.bind(socket, this.params);

					Thread t = new ConnectionWorker(this.service, conn);
					t.setDaemon(true);
					// The pool runs this Thread object only as a Runnable on one of its own
					// threads.
					this.workers.execute(t);
				} catch (InterruptedIOException ex) {
					Log.e("ApacheServer", "异常:InterruptedIOException");
					break;
				} catch (IOException e) {
					Log.e("ApacheServer", "I/O error initialising connection thread: "
							+ e.getMessage());
					break;
				}
			}
		}
	}

}
