/*
 * Stand-in for the XML database server that can't be had, written for this project's tests and
 * tries. It speaks the HTTP protocol the client library, the mass loader and the tools use
 * (see the project's server spec), keeps everything in memory and listens on localhost only.
 *
 *   java -cp "target/classes:target/lib/*" stubs.server.StandInServer [port | -port N]
 *
 * System properties: standin.apiVersion (default 1.1), standin.version (default 4.4.1.1);
 * standin.keyStore and standin.keyStorePassword make it serve HTTPS with that key store.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import stubs.server.Wire.Reply;
import stubs.server.Wire.Request;

public final class StandInServer {
	static final String PREFIX = "/tamino";

	private final HttpServer server;
	private final ExecutorService pool;
	private final Store store = new Store();
	private final Commands commands = new Commands(store);
	private volatile boolean online = true;

	private StandInServer(int port, String keyStore, String password) throws IOException {
		InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port);
		if (keyStore == null)
			server = HttpServer.create(address, 0);
		else {
			HttpsServer https = HttpsServer.create(address, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls(keyStore, password)));
			server = https;
		}
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server on localhost; port 0 takes a free port. */
	public static StandInServer start(int port) throws IOException {
		return new StandInServer(port, null, null);
	}

	/** Starts a server that speaks HTTPS with the key of the given key store (of the JDK's default type). */
	public static StandInServer start(int port, String keyStore, String password) throws IOException {
		return new StandInServer(port, keyStore, password);
	}

	private static SSLContext tls(String keyStore, String password) throws IOException {
		try (InputStream in = new FileInputStream(keyStore)) {
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(in, password.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException("key store " + keyStore + ": " + e, e);
		}
	}

	/**
	 * While offline, every request is answered 503, as the web server answers for a database
	 * server that is not running.
	 */
	public void setOnline(boolean online) {
		this.online = online;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int port = 80;
		for (int i = 0; i < args.length; i++)
			if (args[i].equals("-port") && i + 1 < args.length)
				port = Integer.parseInt(args[++i]);
			else
				port = Integer.parseInt(args[i]);
		String keyStore = System.getProperty("standin.keyStore");
		StandInServer s = start(port, keyStore, System.getProperty("standin.keyStorePassword", ""));
		System.out.println("Stand-in XML database server listening on http" + (keyStore == null ? "" : "s") + "://localhost:"
				+ s.getPort() + PREFIX);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			if (!path.equals(PREFIX) && !path.startsWith(PREFIX + "/")) {
				send(ex, 404, "text/plain", "not found: " + path);
				return;
			}
			if (!online) {
				send(ex, 503, "text/plain", "database server not running");
				return;
			}
			Request r = parse(ex, path.substring(PREFIX.length()));
			Reply reply;
			long start = System.nanoTime();
			synchronized (store) {
				reply = commands.run(r);
			}
			if (r.param("_duration") != null)
				reply.time((System.nanoTime() - start) / 1000000);
			String enc = r.value("_encoding");
			enc = enc != null && Charset.isSupported(enc.trim()) ? enc.trim() : "UTF-8";
			for (Map.Entry<String, String> h : reply.headers.entrySet())
				ex.getResponseHeaders().set(h.getKey(), h.getValue());
			ex.getResponseHeaders().set("X-INO-Version", Commands.VERSION);
			if (reply.raw != null)
				send(ex, reply.status, reply.rawType, reply.raw, r.method);
			else {
				ex.getResponseHeaders().set("X-INO-ReturnValue", reply.returnValue());
				send(ex, reply.status, "text/xml; charset=" + enc, Xml.serialize(reply.doc, enc, true), r.method);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			send(ex, 500, "text/plain", "stand-in server failure: " + t);
		} finally {
			ex.close();
		}
	}

	private static Request parse(HttpExchange ex, String path) throws IOException {
		Request r = new Request();
		r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
		for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
			r.headers.put(h.getKey(), h.getValue().get(0));
		r.remoteAddress = ex.getRemoteAddress().getAddress().getHostAddress();
		r.remoteHost = ex.getRemoteAddress().getHostName();
		r.localHost = r.header("Host") != null ? r.header("Host") : ex.getLocalAddress().getHostName();
		String[] seg = path.split("/");
		String[] parts = new String[4];
		int n = 0;
		for (String s : seg)
			if (!s.isEmpty() && n < 4)
				parts[n++] = Wire.percent(s);
		if ("list=databases".equals(parts[0]))
			r.listDatabases = true;
		else {
			r.db = parts[0];
			r.coll = parts[1];
			r.doctype = parts[2];
			r.docname = parts[3];
		}
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			Wire.pairs(query, r, true);
		byte[] body = read(ex.getRequestBody());
		String type = r.header("Content-Type");
		if (body.length > 0 && type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/"))
			Wire.multipart(body, type, r);
		else if (body.length > 0)
			Wire.pairs(new String(body, Charset.forName("UTF-8")), r, false);
		return r;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		send(ex, status, type + "; charset=UTF-8", text.getBytes(Charset.forName("UTF-8")), ex.getRequestMethod());
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body, String method) throws IOException {
		if (type != null)
			ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equalsIgnoreCase(method);
		ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.flush();
		}
	}
}
