/*
 * Stand-in for the app's shop server: a small working replacement written from the app's calls.
 * It keeps everything in memory and serves the two bases of src/main/assets/config.properties on
 * this machine: `url` (JSON POSTs answered with {state, message, data}, state 0 = success) and
 * `imagePath` (multipart uploads of parts named `file` on common/upload and goods/upload, and the
 * stored images served back). Each area's endpoints are registered by its own class.
 */
package shopserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ShopServer {

	/** One endpoint: takes the posted JSON, answers the reply's JSON. */
	public interface Endpoint {
		JsonObject handle(JsonObject request);
	}

	/** A reply with a state other than 0: the app toasts its message. */
	public static class Refused extends RuntimeException {
		public Refused(String message) {
			super(message);
		}
	}

	private static ShopServer running;

	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final String apiBase;
	private final String imageBase;
	private HttpServer http;

	ShopServer(String url, String imagePath) throws IOException {
		apiBase = new URL(url).getPath();
		imageBase = new URL(imagePath).getPath();
		Accounts.register(this);
		Goods.register(this);
		Orders.register(this);
		Sales.register(this);
	}

	public void on(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	/** Starts the server of the given config.properties once per JVM, and returns it. */
	public static synchronized ShopServer start(File config) throws IOException {
		if (running == null) {
			Properties p = new Properties();
			Reader in = new java.io.InputStreamReader(new FileInputStream(config), StandardCharsets.UTF_8);
			p.load(in);
			in.close();
			ShopServer server = new ShopServer(p.getProperty("url"), p.getProperty("imagePath"));
			URL url = new URL(p.getProperty("url"));
			server.http = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
			server.http.createContext("/", server::serve);
			server.http.setExecutor(Executors.newCachedThreadPool());
			server.http.start();
			log("listening on " + url + " and " + p.getProperty("imagePath"));
			running = server;
		}
		return running;
	}

	public static ShopServer get() {
		return running;
	}

	public static void main(String[] args) throws IOException {
		start(new File(args.length > 0 ? args[0] : "src/main/assets/config.properties"));
	}

	static void log(String line) {
		System.out.println("[shop server] " + line);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			byte[] body = read(ex.getRequestBody());
			if (path.startsWith(imageBase) && "GET".equals(ex.getRequestMethod())) {
				byte[] image = images.get(path.substring(imageBase.length()));
				send(ex, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
			} else if (path.startsWith(imageBase)) {
				reply(ex, upload(path.substring(imageBase.length()), ex.getRequestHeaders().getFirst("Content-Type"), body));
			} else if (path.startsWith(apiBase)) {
				String name = path.substring(apiBase.length());
				String text = new String(body, StandardCharsets.UTF_8);
				log("POST " + name + " " + text);
				Endpoint endpoint = endpoints.get(name);
				JsonElement json = text.isEmpty() ? new JsonObject() : new JsonParser().parse(text);
				reply(ex, endpoint == null ? fail("未知接口: " + name) : call(endpoint, json.getAsJsonObject()));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, fail(String.valueOf(e.getMessage())));
		}
	}

	private static JsonObject call(Endpoint endpoint, JsonObject request) {
		try {
			synchronized (ShopServer.class) {
				return endpoint.handle(request);
			}
		} catch (Refused e) {
			return fail(e.getMessage());
		}
	}

	/**
	 * Stores the multipart parts named `file`: common/upload answers the first one's path as
	 * commonImage, goods/upload all of their paths (under goods/, maybe none) as goodsImages.
	 */
	private JsonObject upload(String name, String contentType, byte[] body) {
		if (!name.equals("common/upload") && !name.equals("goods/upload") || contentType == null
				|| !contentType.contains("boundary=")) {
			return fail("未知接口: " + name);
		}
		String mark = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim();
		String latin = new String(body, StandardCharsets.ISO_8859_1);
		JsonArray stored = new JsonArray();
		for (int at = latin.indexOf(mark), next; at >= 0; at = next) {
			next = latin.indexOf(mark, at + mark.length());
			if (next < 0) {
				break;
			}
			String part = latin.substring(at + mark.length(), next);
			int split = part.indexOf("\r\n\r\n");
			if (split > 0 && part.substring(0, split).contains("name=\"file\"")) {
				String data = part.substring(split + 4, part.length() - 2);
				synchronized (ShopServer.class) {
					String path = (name.startsWith("goods") ? "goods/" : "upload/") + (images.size() + 1) + ".jpg";
					images.put(path, data.getBytes(StandardCharsets.ISO_8859_1));
					stored.add(path);
				}
			}
		}
		if (stored.size() == 0 && !name.startsWith("goods")) {
			return fail("没有上传文件");
		}
		log("stored uploads " + stored);
		JsonObject reply = new JsonObject();
		if (name.startsWith("goods")) {
			reply.add("goodsImages", stored);
		} else {
			reply.add("commonImage", stored.get(0));
		}
		return ok(reply);
	}

	public static JsonObject ok(JsonElement data) {
		JsonObject reply = new JsonObject();
		reply.addProperty("state", 0);
		reply.addProperty("message", "成功");
		reply.add("data", data == null ? new JsonObject() : data);
		return reply;
	}

	public static JsonObject fail(String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("state", 1);
		reply.addProperty("message", message);
		return reply;
	}

	private static void reply(HttpExchange ex, JsonObject reply) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
