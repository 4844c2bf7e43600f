/*
 * Java half of the stand-in for the native "modwsl" library, which can't be had; its C half,
 * stubs/src/main/c/modwsl.c, is built into libmodwsl.so and hands each native method of WSL to
 * the static method of the same name here. submit sends the request that the WSL object holds
 * (uri "/host:port/path" as TWSLInvocation builds it from a wsl:// database URI, method, query
 * string, X-INO headers, body) to the database server over HTTP and keeps the answer for the
 * property getters. A server that can't be reached gives status 502, as a gateway does.
 */
package stubs.wsl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.zallador.tamino.db.api.invocation.wsl.WSL;

public final class ModWsl {

	/** Request and response state of one WSL handle. */
	private static final class Conn {
		final Map<String, Integer> num = new HashMap<>();
		final Map<String, String> text = new HashMap<>();
		byte[] response = new byte[0];
	}

	private static final Map<Integer, Conn> conns = new HashMap<>();
	private static int lastHandle = 0;

	private ModWsl() {
	}

	public static synchronized void startup(WSL wsl) {
		conns.clear();
	}

	/** Drops the state of every handle. */
	public static synchronized void cleanup(WSL wsl) {
		conns.clear();
	}

	public static synchronized void init(WSL wsl) {
		wsl.handle = ++lastHandle;
		conns.put(wsl.handle, new Conn());
	}

	public static synchronized void end(WSL wsl) {
		conns.remove(wsl.handle);
		wsl.handle = -1;
	}

	public static int submit(WSL wsl) {
		return request(wsl, wsl.getRequestMethod(), wsl.getUri(), wsl.getQueryString());
	}

	/** Sends GET <uri>?key=value. */
	public static int diagnose(WSL wsl, String key, String value) {
		return request(wsl, "GET", wsl.getUri(), key + "=" + value);
	}

	/** Sends GET <uri><collection>?_xql=xql; the server has one result form, so aResult is not sent. */
	public static int xql(WSL wsl, String collection, String xql, String aResult) {
		return request(wsl, "GET", wsl.getUri() + collection, "_xql=" + xql);
	}

	public static void setNumProperty(WSL wsl, String name, int value) {
		conn(wsl).num.put(name.toLowerCase(), value);
	}

	/** A number set or received under the name, or the received text of that name as a number, else 0. */
	public static int getNumProperty(WSL wsl, String name) {
		Conn c = conn(wsl);
		Integer n = c.num.get(name.toLowerCase());
		if (n != null)
			return n;
		try {
			return Integer.parseInt(c.text.get(name.toLowerCase()).trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** A response header by name (any case), or response_type / response_encoding from Content-Type. */
	public static String getTextProperty(WSL wsl, String name) {
		return conn(wsl).text.get(name.toLowerCase());
	}

	public static byte[] getResponse(WSL wsl) {
		return conn(wsl).response;
	}

	private static synchronized Conn conn(WSL wsl) {
		Conn c = conns.get(wsl.handle);
		if (c == null)
			throw new IllegalStateException("modwsl: handle " + wsl.handle + " is not open");
		return c;
	}

	/** Returns 0 when the server answered, -1 when it could not be reached. */
	private static int request(WSL wsl, String method, String uri, String query) {
		Conn c = conn(wsl);
		c.num.clear();
		c.text.clear();
		c.response = new byte[0];
		try {
			// uri is "/host:port/path": the database URI without "wsl:/"
			int slash = uri.indexOf('/', 1);
			URI target = new URI("http", uri.substring(1, slash), uri.substring(slash), query, null);
			HttpURLConnection http = (HttpURLConnection) target.toURL().openConnection();
			http.setRequestMethod(method == null ? "GET" : method);
			if (wsl.getAcceptCharset() != null)
				http.setRequestProperty("Accept-Charset", wsl.getAcceptCharset());
			if (wsl.getUserId() != null && wsl.getUserId().length() > 0)
				http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
						(wsl.getUserId() + ":" + wsl.getPassword()).getBytes(StandardCharsets.UTF_8)));
			// X-INO headers come as "name\027value\027" pairs, the names without "X-INO-"
			String[] xino = wsl.getXIno() == null ? new String[0] : wsl.getXIno().split("\027");
			for (int i = 0; i + 1 < xino.length; i += 2)
				http.setRequestProperty("X-INO-" + xino[i], xino[i + 1]);
			if (wsl.getBodyContent() != null) {
				http.setRequestProperty("Content-Type", wsl.getContentType());
				http.setDoOutput(true);
				try (OutputStream out = http.getOutputStream()) {
					out.write(wsl.getBodyContent(), 0, (int) wsl.getBodyLength());
				}
			}
			int status = http.getResponseCode();
			for (Map.Entry<String, List<String>> h : http.getHeaderFields().entrySet())
				if (h.getKey() != null)
					c.text.put(h.getKey().toLowerCase(), h.getValue().get(0));
			InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream();
			c.response = in == null ? new byte[0] : readAll(in);
			String type = c.text.getOrDefault("content-type", "");
			int semi = type.indexOf(';');
			c.text.put("response_type", (semi < 0 ? type : type.substring(0, semi)).trim());
			int cs = type.toLowerCase().indexOf("charset=");
			c.text.put("response_encoding", cs < 0 ? "" : type.substring(cs + 8).replace("\"", "").trim());
			c.num.put("status_code", status);
			c.num.put("response_length", c.response.length);
			return 0;
		} catch (IOException | URISyntaxException e) {
			c.num.put("status_code", HttpURLConnection.HTTP_BAD_GATEWAY);
			c.num.put("response_length", 0);
			return -1;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream i = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = i.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		}
	}
}
