/*
 * Stand-in for the app's backend, which cannot be had here. A small HTTP server (JDK
 * com.sun.net.httpserver + Gson) that serves every *.ashx endpoint the app calls, from the data
 * file named by the system property "stubserver.data" (default stubs/stubserver/data.json), and
 * the files the data names: generated PNG pictures, uploaded files and generated .apk packages
 * (with Content-Length and Range). The app reaches it as an HTTP proxy (http.proxyHost /
 * http.proxyPort), so requests carry the full URL; routing uses only the path, whatever the host.
 * It binds to the loopback address and never contacts any other address.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	/** Size of every generated .apk package. */
	public static final int APK_SIZE = 200 * 1024;

	/** The endpoint logic and what users sent (getters for tests). */
	public final Backend backend;

	private final HttpServer server;
	private ExecutorService pool;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	/** A server on the loopback address; port 0 takes any free port. */
	public StubServer(int port) {
		try {
			String path = System.getProperty("stubserver.data", "stubs/stubserver/data.json");
			String json = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
			backend = new Backend(JsonParser.parseString(json).getAsJsonObject());
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", this::handle);
	}

	public void start() {
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.start();
	}

	public void stop() {
		server.stop(0);
		if (pool != null)
			pool.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) {
		StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		s.start();
		System.out.println("StubServer listening on 127.0.0.1:" + s.getPort());
	}

	// ---------------------------------------------------------------- routing

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			byte[] body = readAll(ex.getRequestBody());
			if (path.endsWith(".ashx"))
				handleAshx(ex, path.substring(path.lastIndexOf('/') + 1, path.length() - 5), body);
			else
				handleFile(ex, path);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void handleAshx(HttpExchange ex, String endpoint, byte[] body) throws IOException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Map<String, byte[]> fields = new HashMap<>();
		Map<String, String> fileNames = new HashMap<>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("multipart/") && b.find())
			parseMultipart(body, b.group(1), fields, fileNames);
		else
			parseForm(new String(body, StandardCharsets.UTF_8) + "&" + ex.getRequestURI().getRawQuery(), fields);
		String req = fields.containsKey("req") ? new String(fields.get("req"), StandardCharsets.UTF_8).trim() : "";
		JsonObject reqJson = req.startsWith("{") ? JsonParser.parseString(req).getAsJsonObject() : new JsonObject();
		if (endpoint.equals("UpLoadFile")) {
			String url = backend.upload(reqJson, fileNames.get("UserIcon"), fields.getOrDefault("UserIcon", new byte[0]));
			send(ex, 200, "text/plain; charset=utf-8", url.getBytes(StandardCharsets.UTF_8));
			return;
		}
		JsonObject out = backend.handle(endpoint, reqJson);
		send(ex, out == null ? 404 : 200, "application/json; charset=utf-8",
				gson.toJson(out == null ? Backend.obj("Result", "0") : out).getBytes(StandardCharsets.UTF_8));
	}

	/** Uploaded files, generated pictures and packages, and small pages / playlists for the other URLs. */
	private void handleFile(HttpExchange ex, String path) throws IOException {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		byte[] uploaded = backend.uploads.get(path);
		if (uploaded != null)
			sendRange(ex, ext.equals("png") ? "image/png" : "image/" + ext, uploaded);
		else if (ext.equals("png") || ext.equals("jpg"))
			sendRange(ex, "image/png", png(path, 64, 48));
		else if (ext.equals("apk"))
			sendRange(ex, "application/vnd.android.package-archive", apk(path));
		else if (ext.equals("html"))
			send(ex, 200, "text/html; charset=utf-8", ("<html><body><p>" + path + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
		else if (ext.equals("m3u8"))
			send(ex, 200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-ENDLIST\n".getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- sending

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		if (head)
			ex.getResponseHeaders().set("Content-Length", "" + bytes.length);
		ex.sendResponseHeaders(code, head ? -1 : bytes.length);
		if (!head) {
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}

	/** Answers "Range: bytes=N-" or "bytes=N-M" with 206 and Content-Range; else the whole file. */
	private static void sendRange(HttpExchange ex, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
		if (!m.find()) {
			send(ex, 200, type, bytes);
			return;
		}
		long from = Long.parseLong(m.group(1));
		long to = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Long.parseLong(m.group(2)));
		if (from >= bytes.length || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
			send(ex, 416, type, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
		send(ex, 206, type, Arrays.copyOfRange(bytes, (int) from, (int) to + 1));
	}

	// ---------------------------------------------------------------- request bodies

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void parseForm(String form, Map<String, byte[]> fields) {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && !fields.containsKey(decode(pair.substring(0, eq))))
				fields.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/** multipart/form-data: each part's bytes by field name, and the file names given. */
	private static void parseMultipart(byte[] b, String boundary, Map<String, byte[]> fields, Map<String, String> fileNames) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2, next = indexOf(b, delim, start), headEnd = indexOf(b, crlf2, start);
			if (next < 0 || headEnd < 0 || headEnd > next)
				break;
			String headers = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
			String name = attribute(headers, "name");
			if (name != null) {
				fields.put(name, Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2)));
				if (attribute(headers, "filename") != null)
					fileNames.put(name, attribute(headers, "filename"));
			}
			pos = next;
		}
	}

	private static String attribute(String headers, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= b.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (b[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- generated files

	/** A plain PNG of one colour derived from the path, so different pictures differ. */
	public static byte[] png(String path, int w, int h) {
		int rgb = path.hashCode() & 0xFFFFFF | 0x404040;
		byte[] raw = new byte[h * (1 + 3 * w)];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				for (int c = 0; c < 3; c++)
					raw[y * (1 + 3 * w) + 1 + 3 * x + c] = (byte) (rgb >> (16 - 8 * c));
		try {
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
				d.write(raw);
			}
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream hd = new DataOutputStream(header);
			hd.writeInt(w);
			hd.writeInt(h);
			hd.write(new byte[] { 8, 2, 0, 0, 0 }); // 8-bit RGB, no interlace
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
			chunk(out, "IHDR", header.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	/** A package of APK_SIZE deterministic bytes (starting "PK"), varying with the path. */
	public static byte[] apk(String path) {
		byte[] b = new byte[APK_SIZE];
		int seed = path.hashCode();
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) (i * 31 + seed + (i >> 8));
		// Only these first two bytes resemble a ZIP header and the rest is patterned filler, so
		// the package is not a valid archive, unlike a real .apk, which is a ZIP file that package
		// tools and installers can open.
		b[0] = 'P';
		b[1] = 'K';
		return b;
	}
}
