/*
 * Stand-in for the XML database server that can't be had, written for this project's tests and
 * tries. Wire forms: the parsed request (path parts and ordered parameters from a multipart body,
 * a loader form body or a query string) and the response envelope being built.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.w3c.dom.*;

final class Wire {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	private static final Pattern CHARSET = Pattern.compile("charset\\s*=\\s*\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern SPLIT = Pattern.compile("&(?=[_$][^&=]*=)");

	/** Command and parameter names that end a raw query value. */
	private static final Set<String> KNOWN = new HashSet<String>(Arrays.asList("_connect", "_disconnect", "_commit",
			"_rollback", "_cursor", "_process", "_delete", "_xql", "_xquery", "_define", "_undefine", "_admin", "_diagnose",
			"_encoding", "_sessionid", "_sessionkey", "_isolation", "_lockwait", "_isolationlevel", "_lockmode", "_doctype",
			"_document", "_mode", "_scroll", "_handle", "_sensitive", "_position", "_quantity", "_count", "_duration"));

	private Wire() {
	}

	/** One named value: text, or bytes with the part's own content type. */
	static final class Param {
		final String name;
		final String contentType;
		final byte[] data;
		private String text;

		Param(String name, String contentType, byte[] data, String text) {
			this.name = name;
			this.contentType = contentType;
			this.data = data;
			this.text = text;
		}

		String charset() {
			Matcher m = contentType == null ? null : CHARSET.matcher(contentType);
			return m != null && m.find() ? m.group(1) : null;
		}

		String text() {
			if (text == null)
				text = Xml.decode(data, charset());
			return text;
		}

		/** A document part: XML if its type says so, or if it is a text value that looks like XML. */
		boolean isXml() {
			if (data == null || contentType == null)
				return true;
			String t = contentType.toLowerCase(Locale.ROOT);
			return t.contains("xml") || charset() != null && text().trim().startsWith("<");
		}
	}

	static final class Request {
		String method;
		String db, coll, doctype, docname;
		boolean listDatabases;
		final List<Param> params = new ArrayList<Param>();
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		String remoteAddress, remoteHost, localHost;

		Param param(String name) {
			for (Param p : params)
				if (p.name.equalsIgnoreCase(name))
					return p;
			return null;
		}

		String value(String name) {
			Param p = param(name);
			return p == null ? null : p.text();
		}

		String header(String name) {
			for (Map.Entry<String, String> e : headers.entrySet())
				if (e.getKey().equalsIgnoreCase(name))
					return e.getValue();
			return null;
		}
	}

	/** The response: an ino:response envelope, or raw bytes for a retrieved document. */
	static final class Reply {
		int status = 200;
		final Document doc = Xml.newDocument();
		final Element root = doc.createElementNS(Xml.INO, "ino:response");
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		byte[] raw;
		String rawType;

		Reply() {
			root.setAttributeNS(Xml.XMLNS, "xmlns:ino", Xml.INO);
			doc.appendChild(root);
		}

		Element add(String qname) {
			String prefix = qname.substring(0, qname.indexOf(':'));
			if (!"ino".equals(prefix))
				root.setAttributeNS(Xml.XMLNS, "xmlns:" + prefix, Xml.uriOf(prefix));
			Element e = doc.createElementNS(Xml.uriOf(prefix), qname);
			root.appendChild(e);
			return e;
		}

		static Element text(Element parent, String qname, String text, Object... attributes) {
			Element e = Xml.child(parent, qname, attributes);
			e.setTextContent(text);
			return e;
		}

		Element ok(String line) {
			Element m = Xml.child(root, "ino:message", "returnvalue", 0);
			if (line != null)
				text(m, "ino:messageline", line);
			return m;
		}

		void error(int rv, String code, String text) {
			Element m = Xml.child(root, "ino:message", "returnvalue", rv);
			text(m, "ino:messagetext", text == null || text.isEmpty() ? "error " + rv : text, "code", code);
			text(m, "ino:messageline", code);
		}

		/** The processing time the client asks for with _duration: ino:time, duration in ms. */
		void time(long millis) {
			Date now = new Date();
			Xml.child(root, "ino:time", "date", new SimpleDateFormat("yyyy-MM-dd").format(now), "time",
					new SimpleDateFormat("HH:mm:ss").format(now), "duration", millis);
		}

		/** The client's rule: the first message if it failed, else the second if any, else "0". */
		String returnValue() {
			List<String> values = new ArrayList<String>();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element && "message".equals(n.getLocalName()) && Xml.INO.equals(n.getNamespaceURI()))
					values.add(((Element) n).getAttributeNS(Xml.INO, "returnvalue"));
			if (values.isEmpty())
				return "0";
			return !"0".equals(values.get(0)) || values.size() < 2 ? values.get(0) : values.get(1);
		}
	}

	/** Splits a multipart/form-data body into its parts, in order. */
	static void multipart(byte[] body, String contentType, Request r) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
		if (!m.find())
			return;
		byte[] delim = ("--" + m.group(1)).getBytes(LATIN1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(LATIN1), start);
			if (headEnd < 0)
				break;
			int next = indexOf(body, ("\r\n--" + m.group(1)).getBytes(LATIN1), headEnd + 4);
			int end = next < 0 ? body.length : next;
			String name = null, type = null;
			for (String line : new String(body, start, headEnd - start, UTF8).split("\r\n")) {
				String l = line.toLowerCase(Locale.ROOT);
				if (l.startsWith("content-disposition:")) {
					Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(line);
					if (n.find())
						name = n.group(1);
				} else if (l.startsWith("content-type:"))
					type = line.substring(13).trim();
			}
			byte[] data = new byte[end - headEnd - 4];
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			if (name != null)
				r.params.add(new Param(name, type == null ? "text/plain; charset=utf-8" : type, data, null));
			pos = next < 0 ? -1 : next + 2;
		}
	}

	/**
	 * A raw form body or query string: a leading '?' is dropped, pairs split only at '&' before
	 * "_name=" or "$name="; a raw _xql/_xquery value runs on up to the next known name. _process and _define values are
	 * unescaped ('+', %XX, %uXXXX); with percentDecode all other values are %XX-decoded as UTF-8.
	 */
	static void pairs(String body, Request r, boolean percentDecode) {
		String s = body.startsWith("?") ? body.substring(1) : body;
		if (s.isEmpty())
			return;
		String[] pieces = SPLIT.split(s);
		for (int i = 0; i < pieces.length; i++) {
			int eq = pieces[i].indexOf('=');
			String key = eq < 0 ? pieces[i] : pieces[i].substring(0, eq);
			String value = eq < 0 ? "" : pieces[i].substring(eq + 1);
			if (key.equalsIgnoreCase("_xql") || key.equalsIgnoreCase("_xquery")) {
				StringBuilder b = new StringBuilder(value);
				while (i + 1 < pieces.length && !KNOWN.contains(pieces[i + 1].substring(0, pieces[i + 1].indexOf('=')).toLowerCase(Locale.ROOT)))
					b.append('&').append(pieces[++i]);
				value = b.toString();
			}
			if (key.equalsIgnoreCase("_process") || key.equalsIgnoreCase("_define"))
				value = unescape(value);
			else if (percentDecode)
				value = percent(value);
			r.params.add(new Param(key, null, null, value));
		}
	}

	/** The loader's escapes: '+' is a space, %XX a character code, %uXXXX a UTF-16 unit. */
	static String unescape(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+')
				b.append(' ');
			else if (c == '%' && i + 1 < s.length() && (s.charAt(i + 1) == 'u' || s.charAt(i + 1) == 'U')
					&& hex(s, i + 2, 4) >= 0) {
				b.append((char) hex(s, i + 2, 4));
				i += 5;
			} else if (c == '%' && hex(s, i + 1, 2) >= 0) {
				b.append((char) hex(s, i + 1, 2));
				i += 2;
			} else
				b.append(c);
		}
		return b.toString();
	}

	/** %XX sequences as UTF-8 bytes (URL paths and curl-made query strings). */
	static String percent(String s) {
		if (s.indexOf('%') < 0)
			return s;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && hex(s, i + 1, 2) >= 0) {
				out.write(hex(s, i + 1, 2));
				i += 2;
			} else {
				byte[] b = String.valueOf(c).getBytes(UTF8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), UTF8);
	}

	private static int hex(String s, int from, int len) {
		if (from + len > s.length())
			return -1;
		try {
			String h = s.substring(from, from + len);
			return h.startsWith("+") || h.startsWith("-") ? -1 : Integer.parseInt(h, 16);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
