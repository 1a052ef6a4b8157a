package appstore;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the maker's app store server, which can't be had: answers the endpoints the app
 * calls from the files it keeps in one folder, on 127.0.0.1 only. The app's URLs name the host
 * appstore.example:9082; the hosts file stubs/hosts points that name at this machine.
 * - appstore/getResConfig.action: res_config.json (resource table: resName, resUrl, resTime)
 * - appstore/getResKv.action: res_kv.json (key/values and switches)
 * - appCata/getAppList.action: the catalogs of catalog.json whose "type" is the request's type and
 *   whose "channel", when set, is the request's channel, from "offset", at most "limit" (-1: all)
 * - files/NAME: the file NAME of the folder (resources, images, APKs), for GET and POST alike
 * Run: java appstore.AppStoreServer FOLDER [PORT]
 */
public class AppStoreServer {

	private final File root;
	private final HttpServer server;

	public AppStoreServer(File root, int port) throws Exception {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			byte[] body;
			if (name.equals("getResConfig.action")) {
				body = read("res_config.json");
			} else if (name.equals("getResKv.action")) {
				body = read("res_kv.json");
			} else if (name.equals("getAppList.action")) {
				body = catalogs(JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject());
			} else if (path.contains("/files/")) {
				body = read(name);
			} else {
				body = null;
			}
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	private byte[] read(String name) throws Exception {
		File file = new File(root, name);
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	private byte[] catalogs(JsonObject request) throws Exception {
		byte[] data = read("catalog.json");
		if (data == null) {
			return null;
		}
		int type = request.has("type") ? request.get("type").getAsInt() : 0;
		int limit = request.has("limit") ? request.get("limit").getAsInt() : -1;
		int offset = request.has("offset") ? request.get("offset").getAsInt() : 0;
		String channel = request.has("channel") ? request.get("channel").getAsString() : null;
		JsonArray result = new JsonArray();
		int index = 0;
		for (JsonElement element : JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonArray()) {
			JsonObject catalog = element.getAsJsonObject();
			if (catalog.has("type") && catalog.get("type").getAsInt() != type) {
				continue;
			}
			if (catalog.has("channel") && !catalog.get("channel").getAsString().equals(channel)) {
				continue;
			}
			if (index++ >= offset && (limit < 0 || result.size() < limit)) {
				result.add(catalog);
			}
		}
		return new Gson().toJson(result).getBytes(StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 9082;
		new AppStoreServer(new File(args[0]), port).start();
		System.out.println("app store stand-in on 127.0.0.1:" + port + " serving " + args[0]);
	}
}
