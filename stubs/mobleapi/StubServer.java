/*
 * STAND-IN for the product's own web API, which no longer exists: the ASP.NET service of 海天考研工具箱 at
 * <host>/API/MobleAPI/*.ashx (JSON) and *.aspx (HTML pages). Not app code. It serves the same paths on
 * 127.0.0.1:18080 (the app's url_api points there), reads parameters from the query string and the form body alike,
 * names case-insensitively, as ASP.NET did, and computes every reply from its own data: stubs/seed.json, loaded at
 * start and kept in memory, changed by the requests. Images, videos and e-books under /Upload/ are placeholders
 * built on request. Run alone: mvn -q test-compile exec:java@stub
 */
package mobleapi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	public static final int PORT = 18080;
	public static final int PAGE_SIZE = 20;

	/** One endpoint: takes the request, answers a JsonElement (sent as JSON) or a String (sent as an HTML page). */
	public interface Endpoint {
		Object reply(Request r) throws Exception;
	}

	private static final Map<String, Endpoint> endpoints = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private static HttpServer server;
	/** The state: the seed file's tree, changed in place by the requests. */
	public static JsonObject data;

	public static void main(String[] args) {
		start();
		System.out.println("stand-in web API on http://127.0.0.1:" + PORT + "/API/MobleAPI/");
	}

	/** Starts the server once in this process, on PORT, with fresh data. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		reset();
		Account.register();
		Social.register();
		Reading.register();
		Exams.register();
		Courses.register();
		Answers.register();
		Mood.register();
		Members.register();
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		} catch (BindException e) {
			throw new IllegalStateException("port " + PORT + " is taken: another stand-in runs", e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		server.createContext("/API/MobleAPI/", StubServer::api);
		server.createContext("/Upload/", StubServer::file);
		server.start();
	}

	/** Back to the seed data. */
	public static synchronized void reset() {
		try {
			data = JsonParser.parseString(Files.readString(new File("stubs/seed.json").toPath())).getAsJsonObject();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void on(String name, Endpoint endpoint) {
		endpoints.put(name, endpoint);
	}

	private static void api(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Endpoint endpoint = endpoints.get(path.substring(path.lastIndexOf('/') + 1));
		int status = 200;
		byte[] body;
		String type = "text/plain; charset=utf-8";
		try {
			Object reply;
			if (endpoint == null) {
				status = 404;
				reply = "no such page: " + path;
			} else {
				Request r = new Request(ex);
				synchronized (StubServer.class) {
					reply = endpoint.reply(r);
				}
			}
			if (reply instanceof String) {
				type = "text/html; charset=utf-8";
				body = ((String) reply).getBytes(StandardCharsets.UTF_8);
			} else {
				body = new Gson().toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		send(ex, status, type, body);
	}

	/** Placeholder files: any image is a PNG of one colour, a .zip is a video holding one small .3gp, the rest a small document. */
	private static void file(HttpExchange ex) throws IOException {
		String name = URLDecoder.decode(ex.getRequestURI().getRawPath().replaceAll(".*/", ""), "UTF-8");
		String lower = name.toLowerCase();
		byte[] body;
		String type = "application/octet-stream";
		if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".gif")) {
			body = placeholderPng(name);
			type = "image/png";
		} else if (lower.endsWith(".zip")) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bos)) {
				zip.setLevel(Deflater.BEST_SPEED);
				zip.putNextEntry(new ZipEntry(name.substring(0, name.lastIndexOf('.')) + ".3gp"));
				zip.write(("placeholder video " + name).getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			body = bos.toByteArray();
			type = "application/zip";
		} else {
			body = ("海天考研 " + name + "\n").getBytes(StandardCharsets.UTF_8);
		}
		send(ex, 200, type, body);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
		ex.close();
	}

	/** A 48x48 PNG of one light colour taken from the image's name, so that different images look different. */
	private static byte[] placeholderPng(String name) {
		try {
			int rgb = name.hashCode() | 0x808080;
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < 48; y++) {
				raw.write(0);
				for (int x = 0; x < 48; x++) {
					raw.write(new byte[] { (byte) (rgb >>> 16), (byte) (rgb >>> 8), (byte) rgb });
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(png, "IHDR", new byte[] { 0, 0, 0, 48, 0, 0, 0, 48, 8, 2, 0, 0, 0 });
			ByteArrayOutputStream idat = new ByteArrayOutputStream();
			Deflater deflater = new Deflater();
			deflater.setInput(raw.toByteArray());
			deflater.finish();
			byte[] buf = new byte[1024];
			while (!deflater.finished()) {
				idat.write(buf, 0, deflater.deflate(buf));
			}
			chunk(png, "IDAT", idat.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] d) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		png.write(new byte[] { (byte) (d.length >>> 24), (byte) (d.length >>> 16), (byte) (d.length >>> 8), (byte) d.length });
		png.write(t);
		png.write(d);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(d);
		long c = crc.getValue();
		png.write(new byte[] { (byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c });
	}

	// ---- helpers for the endpoints ----

	/** A top-level list of the data, such as "users". */
	public static JsonArray list(String name) {
		if (!data.has(name)) {
			data.add(name, new JsonArray());
		}
		return data.getAsJsonArray(name);
	}

	/** The objects of a list that match. */
	public static List<JsonObject> where(String name, Predicate<JsonObject> test) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : list(name)) {
			if (test.test(e.getAsJsonObject())) {
				found.add(e.getAsJsonObject());
			}
		}
		return found;
	}

	public static JsonObject first(String name, Predicate<JsonObject> test) {
		List<JsonObject> found = where(name, test);
		return found.isEmpty() ? null : found.get(0);
	}

	/** A field as text ("" when absent). */
	public static String s(JsonObject o, String field) {
		return o == null || !o.has(field) || o.get(field).isJsonNull() ? "" : o.get(field).getAsString();
	}

	public static int i(JsonObject o, String field) {
		String v = s(o, field);
		return v.isEmpty() ? 0 : Integer.parseInt(v);
	}

	/** The next free number for an id field of a list. */
	public static int nextId(String name, String field) {
		int max = 0;
		for (JsonElement e : list(name)) {
			max = Math.max(max, i(e.getAsJsonObject(), field));
		}
		return max + 1;
	}

	public static JsonObject state(Object state) {
		JsonObject o = new JsonObject();
		o.addProperty("State", String.valueOf(state));
		return o;
	}

	/** Page `page` (1-based; 0 or absent is the first) of the items, 20 a page, then the {"PageNum":"N"} trailer (an empty list is one empty page). */
	public static JsonArray page(List<JsonObject> items, int page) {
		JsonArray out = new JsonArray();
		int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
		for (int k = from; k < Math.min(from + PAGE_SIZE, items.size()); k++) {
			out.add(items.get(k));
		}
		JsonObject trailer = new JsonObject();
		trailer.addProperty("PageNum", String.valueOf(Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE)));
		out.add(trailer);
		return out;
	}

	/** The items, largest id first, each cut down to the named fields. */
	public static List<JsonObject> newest(List<JsonObject> items, String id, String... fields) {
		items.sort((a, b) -> i(b, id) - i(a, id));
		List<JsonObject> out = new ArrayList<>();
		items.forEach(o -> out.add(pick(o, fields)));
		return out;
	}

	/** Copies the named fields of an object. */
	public static JsonObject pick(JsonObject from, String... fields) {
		JsonObject o = new JsonObject();
		for (String f : fields) {
			if (from.has(f)) {
				o.add(f, from.get(f));
			}
		}
		return o;
	}

	/** One request: its parameters from the query string and the form body, names case-insensitive. */
	public static class Request {
		public final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		/** http://host:port of this server as the client reached it. */
		public final String base;

		Request(HttpExchange ex) throws IOException {
			String host = ex.getRequestHeaders().getFirst("Host");
			base = "http://" + (host != null ? host : "127.0.0.1:" + PORT);
			parse(ex.getRequestURI().getRawQuery());
			try (InputStream in = ex.getRequestBody()) {
				parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}

		private void parse(String form) throws IOException {
			if (form == null || form.isEmpty()) {
				return;
			}
			for (String pair : form.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				params.putIfAbsent(key, value);
			}
		}

		/** A parameter ("" when absent). */
		public String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}

		public boolean has(String name) {
			return !p(name).isEmpty();
		}

		public int page() {
			return has("page") ? Integer.parseInt(p("page")) : 1;
		}

		/** An absolute URL for a path of this server (data keeps paths such as /Upload/face/a.png). */
		public String url(String path) {
			return path.startsWith("/") ? base + path : path;
		}
	}
}
