package localserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * Stand-in for the download hosts: serves one folder over HTTP on 127.0.0.1 (GET and HEAD, with
 * byte ranges, which the download engine needs to resume), for tests and runs. An optional delay
 * after each 16 KB sent keeps a download running long enough to be watched.
 * Run: java localserver.FileServer FOLDER PORT [DELAY_MS]
 */
public class FileServer extends Thread {

	private final File root;
	private final ServerSocket socket;
	private final int delayMs;

	public FileServer(File root, int port, int delayMs) throws Exception {
		this.root = root;
		this.delayMs = delayMs;
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		setDaemon(true);
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void close() throws Exception {
		socket.close();
	}

	@Override
	public void run() {
		while (!socket.isClosed()) {
			try {
				final Socket s = socket.accept();
				new Thread() {
					public void run() {
						serve(s);
					}
				}.start();
			} catch (Exception e) {
				// closed
			}
		}
	}

	void serve(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String[] request = in.readLine().split(" ");
			String range = null;
			for (String line; (line = in.readLine()) != null && !line.isEmpty();) {
				if (line.toLowerCase().startsWith("range:")) {
					range = line.substring(6).trim();
				}
			}
			String path = URLDecoder.decode(request[1].replaceAll("\\?.*", ""), "UTF-8");
			File file = new File(root, path);
			OutputStream out = s.getOutputStream();
			if (path.contains("..") || !file.isFile()) {
				out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
				return;
			}
			long len = file.length(), from = 0, to = len - 1;
			if (range != null && range.startsWith("bytes=")) {
				String[] ab = range.substring(6).split("-", -1);
				// Unlike HTTP servers that follow the Range standard, a suffix range such as
				// bytes=-500 is not read as the last 500 bytes: parsing the empty start throws and
				// the connection closes with no reply.
				from = Long.parseLong(ab[0]);
				if (!ab[1].isEmpty()) {
					to = Math.min(Long.parseLong(ab[1]), len - 1);
				}
			}
			// Any Range header gets a 206 here, even in a unit other than bytes, where the
			// standard has the header ignored and the whole file sent with 200.
			out.write(((range != null ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + to + "/" + len
					: "HTTP/1.1 200 OK") + "\r\nAccept-Ranges: bytes\r\nContent-Type: application/octet-stream\r\nContent-Length: "
					+ (to - from + 1) + "\r\nConnection: close\r\n\r\n").getBytes());
			if (request[0].equals("HEAD")) {
				return;
			}
			RandomAccessFile f = new RandomAccessFile(file, "r");
			try {
				f.seek(from);
				byte[] buf = new byte[16384];
				for (long left = to - from + 1; left > 0;) {
					int n = f.read(buf, 0, (int) Math.min(buf.length, left));
					out.write(buf, 0, n);
					left -= n;
					if (delayMs > 0) {
						Thread.sleep(delayMs);
					}
				}
			} finally {
				f.close();
			}
		} catch (Exception e) {
			// the client went away
		} finally {
			try {
				s.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	public static void main(String[] args) throws Exception {
		FileServer server = new FileServer(new File(args[0]), Integer.parseInt(args[1]),
				args.length > 2 ? Integer.parseInt(args[2]) : 0);
		System.out.println("serving " + args[0] + " on http://127.0.0.1:" + server.getPort() + "/");
		server.run();
	}
}
