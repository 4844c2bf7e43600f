/*
 * Stand-in for the XML database server that can't be had, written for this project's tests and
 * tries. The commands: _process, _delete, _xql, _xquery, _cursor, _define, _undefine, _admin,
 * _diagnose, the session commands, the database list and document retrieval.
 */
package stubs.server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.w3c.dom.*;
import stubs.server.Query.Failure;
import stubs.server.Query.View;
import stubs.server.Store.*;
import stubs.server.Wire.*;

final class Commands {
	/**
	 * Unless the standin.version system property is set, every version answer (_diagnose version
	 * and full, and the Server Software line of echo) reports this fixed text rather than a
	 * version read from a running server.
	 */
	static final String VERSION = System.getProperty("standin.version", "4.4.1.1");
	private static final String[] MAIN = { "_connect", "_disconnect", "_commit", "_rollback", "_cursor", "_process",
			"_delete", "_xql", "_xquery", "_define", "_undefine", "_admin", "_diagnose", "_enlist2pc" };
	private static final Pattern ADMIN_ID = Pattern.compile("\\s*ino:EnableInsertWithInoID\\s*\\(\\s*\"?(ON|OFF)\"?\\s*\\)\\s*",
			Pattern.CASE_INSENSITIVE);
	private static final String SCHEMAS = "ino:collection";

	private final Store store;
	private final Query query;

	Commands(Store store) {
		this.store = store;
		this.query = new Query(store);
	}

	static String apiVersion() {
		return System.getProperty("standin.apiVersion", "1.1");
	}

	/** The first parameter that names a command, lower-cased. */
	private static String command(Request r) {
		for (Param p : r.params)
			if (Arrays.asList(MAIN).contains(p.name.toLowerCase(Locale.ROOT)))
				return p.name.toLowerCase(Locale.ROOT);
		return null;
	}

	Reply run(Request r) {
		Reply reply = new Reply();
		if (r.listDatabases) {
			reply.ok("database list");
			for (String db : store.dbs.keySet())
				reply.add("ino:database").setTextContent(db);
			return reply;
		}
		String cmd = command(r);
		Session s = null;
		try {
			if (r.db == null)
				throw new Failure(8599, "INOXHE8599", "no database in the URL");
			store.db(r.db);
			if ("_connect".equals(cmd))
				s = store.connect();
			else if (r.value("_sessionid") != null) {
				s = store.sessions.get(Integer.valueOf(number(r.value("_sessionid"), "_sessionid")));
				if (s == null)
					throw new Failure(8597, "INOXHE8597", "no session " + r.value("_sessionid"));
			}
			dispatch(cmd, r, s, reply);
		} catch (Failure f) {
			reply.error(f.returnValue, f.code, f.getMessage());
		}
		if (s != null) {
			int key = store.rotate(s);
			reply.headers.put("X-INO-Sessionid", String.valueOf(s.id));
			reply.headers.put("X-INO-Sessionkey", String.valueOf(key));
			reply.root.setAttributeNS(Xml.INO, "ino:sessionid", String.valueOf(s.id));
			reply.root.setAttributeNS(Xml.INO, "ino:sessionkey", String.valueOf(key));
			if ("_disconnect".equals(cmd))
				store.end(s);
		}
		return reply;
	}

	private void dispatch(String cmd, Request r, Session s, Reply reply) throws Failure {
		if (cmd == null) {
			if (r.docname != null && r.doctype != null && ("GET".equals(r.method) || "HEAD".equals(r.method)))
				retrieve(r, s, reply);
			else
				throw new Failure(8599, "INOXHE8599", "no command in the request");
		} else if (cmd.equals("_diagnose"))
			diagnose(r, reply);
		else if (cmd.equals("_connect"))
			reply.ok("session " + s.id + " opened");
		else if (cmd.equals("_commit")) {
			if (s != null)
				store.commit(s);
			reply.ok("committed");
		} else if (cmd.equals("_rollback") || cmd.equals("_disconnect")) {
			if (s != null)
				store.rollback(s);
			reply.ok(cmd.equals("_rollback") ? "rolled back" : "session ended");
		} else if (cmd.equals("_enlist2pc"))
			reply.ok("enlisted");
		else if (cmd.equals("_admin"))
			admin(r, s, reply);
		else if (cmd.equals("_define"))
			define(r, s, reply);
		else if (cmd.equals("_undefine"))
			undefine(r, s, reply);
		else {
			if (r.coll == null)
				throw new Failure(8598, "INOXHE8598", "no collection in the URL");
			if (cmd.equals("_process"))
				process(r, s, reply);
			else if (cmd.equals("_delete"))
				delete(r, s, reply);
			else if (cmd.equals("_cursor"))
				cursor(r, s, reply);
			else
				query(r, s, reply, cmd.equals("_xql"), r.value(cmd));
		}
	}

	private List<Node> evaluate(Request r, Session s, boolean xql, String q) throws Failure {
		if (q == null || q.trim().isEmpty())
			throw new Failure(6460, "INOXQE6460", "empty query");
		// An unprotected read outside a session also sees what open sessions have not committed.
		if (s == null && "unprotected".equalsIgnoreCase(r.value("_isolation")))
			s = store.uncommitted();
		return xql ? query.xql(query.view(r.db, r.coll, s), q) : query.xquery(r.db, r.coll, s, q, r.params);
	}

	private void query(Request r, Session s, Reply reply, boolean xql, String q) throws Failure {
		reply.add(xql ? "xql:query" : "xq:query").setTextContent(q);
		List<Node> rows = evaluate(r, s, xql, q);
		reply.ok((xql ? "XQL" : "XQuery") + " request processing");
		Element result = reply.add(xql ? "xql:result" : "xq:result");
		for (Node n : rows)
			result.appendChild(reply.doc.importNode(n, true));
		reply.ok((xql ? "XQL" : "XQuery") + " request processed");
	}

	private void cursor(Request r, Session s, Reply reply) throws Failure {
		String op = r.value("_cursor").trim().toLowerCase(Locale.ROOT);
		Cursor c;
		if (op.equals("open")) {
			boolean xql = r.param("_xql") != null;
			String q = r.value(xql ? "_xql" : "_xquery");
			reply.add(xql ? "xql:query" : "xq:query").setTextContent(q == null ? "" : q);
			c = store.openCursor(s, !xql, q, evaluate(r, s, xql, q));
		} else {
			c = store.cursors.get(Integer.valueOf(number(r.value("_handle"), "_handle")));
			if (c == null)
				throw new Failure(8307, "INOXYE8307", "no cursor " + r.value("_handle"));
			if (op.equals("close")) {
				store.cursors.remove(Integer.valueOf(c.handle));
				reply.ok("cursor closed");
				return;
			} else if (!op.equals("fetch"))
				throw new Failure(8308, "INOXYE8308", "unknown cursor command " + op);
			reply.add(c.xquery ? "xq:query" : "xql:query").setTextContent(c.query);
		}
		int p = r.value("_position") == null ? 1 : number(r.value("_position"), "_position");
		int q = r.value("_quantity") == null ? 10 : number(r.value("_quantity"), "_quantity");
		int count = c.rows.size();
		if (p < 1 || p > count)
			reply.error(8306, "INOXYE8306", "position " + p + " is outside the " + count + " results of the cursor");
		else {
			Element result = reply.add(c.xquery ? "xq:result" : "xql:result");
			for (int i = p - 1; i < Math.min(count, p - 1 + q); i++)
				result.appendChild(reply.doc.importNode(c.rows.get(i), true));
			reply.ok("cursor " + op);
		}
		Element e = Xml.child(reply.root, "ino:cursor", "handle", c.handle, "count", count);
		Xml.child(e, "ino:current", "position", p, "quantity", q);
		if (q > 0 && p + q <= count)
			Xml.child(e, "ino:next", "position", p + q);
		if (p > 1)
			Xml.child(e, "ino:prev", "position", Math.max(1, p - q));
	}

	private void process(Request r, Session s, Reply reply) throws Failure {
		Param p = r.param("_process");
		boolean withId = s != null ? s.insertWithId : store.insertWithId;
		Integer urlId = null;
		String urlName = null;
		if (r.doctype != null && r.docname != null) {
			if (r.docname.startsWith("@"))
				urlId = Integer.valueOf(number(r.docname.substring(1), "ino:id"));
			else
				urlName = r.docname;
		}
		List<Object[]> undo = new ArrayList<Object[]>();
		List<Doc> done = new ArrayList<Doc>();
		try {
			if (!p.isXml()) {
				if (r.doctype == null)
					throw new Failure(7701, "INOXDE7701", "a non-XML document needs a doctype in the URL");
				done.add(store(r, s, r.doctype, urlId, urlName, false, null, p.data, p.contentType, withId, undo));
			} else {
				List<Element> roots;
				try {
					roots = Xml.parseForest(p.text());
				} catch (Exception e) {
					throw new Failure(7730, "INOXDE7730", "document is not well-formed: " + e.getMessage());
				}
				if (roots.isEmpty())
					throw new Failure(7730, "INOXDE7730", "no document in _process");
				for (Element e : roots) {
					String id = Xml.ino(e, "id");
					String name = Xml.ino(e, "docname");
					Document d = Xml.own(e);
					Integer docId = id != null && !id.trim().isEmpty() ? Integer.valueOf(number(id, "ino:id")) : roots.size() == 1 ? urlId : null;
					boolean fromBody = urlName == null || roots.size() > 1;
					done.add(store(r, s, e.getTagName(), docId, fromBody ? name : urlName, fromBody, d, null, "text/xml", withId, undo));
				}
			}
		} catch (Failure f) {
			for (int i = undo.size() - 1; i >= 0; i--)
				store.put(r.db, r.coll, ((Integer) undo.get(i)[0]).intValue(), (Doc) undo.get(i)[1], s);
			throw f;
		}
		for (Doc d : done)
			Xml.child(reply.root, "ino:object", "collection", r.coll, "doctype", d.doctype, "id", d.id);
		reply.ok(done.size() + " document(s) processed");
		reply.headers.put("X-INO-ID", String.valueOf(done.get(0).id));
		reply.headers.put("X-INO-Collection", r.coll);
		reply.headers.put("X-INO-Doctype", done.get(0).doctype);
	}

	/**
	 * Inserts or replaces one document. An id replaces that document (or, when insert with ino:id
	 * is on, inserts under it); a docname replaces the document of that name, unless the name came
	 * in the document itself (strict), where an existing name is a duplicate.
	 */
	private Doc store(Request r, Session s, String doctype, Integer id, String name, boolean strict, Document xml,
			byte[] bytes, String type, boolean withId, List<Object[]> undo) throws Failure {
		Doc old = null;
		if (id != null) {
			old = store.get(r.db, r.coll, id.intValue(), s);
			if (old == null && !withId)
				throw new Failure(8547, "INOXDE8547", "no document with ino:id " + id + " in " + r.coll);
		} else if (name != null) {
			old = store.byName(r.db, r.coll, doctype, name, s);
			if (old != null && strict)
				throw new Failure(8548, "INOXDE8548", "duplicate docname " + name + " in " + r.coll);
		}
		if (name == null && old != null)
			name = old.docname;
		Doc other = name == null ? null : store.byName(r.db, r.coll, doctype, name, s);
		if (other != null && (old == null || other.id != old.id))
			throw new Failure(8548, "INOXDE8548", "duplicate docname " + name + " in " + r.coll);
		int newId = old != null ? old.id : id != null ? id.intValue() : store.newId(r.db, r.coll);
		store.reserveId(r.db, r.coll, newId);
		if (xml != null) {
			Element root = xml.getDocumentElement();
			root.setAttributeNS(Xml.INO, "ino:id", String.valueOf(newId));
			if (name != null)
				root.setAttributeNS(Xml.INO, "ino:docname", name);
			else
				root.removeAttributeNS(Xml.INO, "docname");
		}
		Doc d = new Doc(newId, doctype, name, xml, bytes, type);
		undo.add(new Object[] { Integer.valueOf(newId), store.put(r.db, r.coll, newId, d, s) });
		return d;
	}

	private void delete(Request r, Session s, Reply reply) throws Failure {
		Set<Doc> gone = new LinkedHashSet<Doc>();
		if (r.doctype != null && r.docname != null) {
			Doc d = locate(r, s);
			if (d == null)
				throw new Failure(8547, "INOXDE8547", "no document " + r.doctype + "/" + r.docname + " in " + r.coll);
			gone.add(d);
		} else {
			String q = r.value("_delete");
			if (q == null || q.trim().isEmpty())
				throw new Failure(6460, "INOXQE6460", "empty query");
			View v = query.view(r.db, r.coll, s);
			for (Node n : query.xql(v, q)) {
				if (n.getNodeType() != Node.ELEMENT_NODE)
					throw new Failure(6461, "INOXQE6461", "_delete needs a query that selects nodes: " + q);
				if (v.ownerOf(n) != null)
					gone.add(v.ownerOf(n));
			}
		}
		for (Doc d : gone)
			store.put(r.db, r.coll, d.id, null, s);
		reply.ok(gone.size() + " document(s) deleted");
	}

	private Doc locate(Request r, Session s) {
		if (r.docname.startsWith("@")) {
			try {
				return store.get(r.db, r.coll, Integer.parseInt(r.docname.substring(1)), s);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return store.byName(r.db, r.coll, r.doctype, r.docname, s);
	}

	private void retrieve(Request r, Session s, Reply reply) throws Failure {
		Doc d = r.coll == null ? null : locate(r, s);
		if (d == null) {
			reply.status = 404;
			throw new Failure(8547, "INOXDE8547", "no document " + r.doctype + "/" + r.docname);
		}
		String enc = r.value("_encoding") != null && java.nio.charset.Charset.isSupported(r.value("_encoding").trim())
				? r.value("_encoding").trim() : "UTF-8";
		reply.raw = d.xml != null ? Xml.serialize(d.xml, enc, true) : d.bytes;
		reply.rawType = d.xml != null ? "text/xml; charset=" + enc : d.contentType;
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		reply.headers.put("Last-Modified", f.format(new Date(d.lastModified)));
	}

	private void admin(Request r, Session s, Reply reply) throws Failure {
		Matcher m = ADMIN_ID.matcher(r.value("_admin"));
		if (!m.matches())
			throw new Failure(8599, "INOXHE8599", "unknown admin command " + r.value("_admin"));
		boolean on = m.group(1).equalsIgnoreCase("ON");
		if (s != null)
			s.insertWithId = on;
		else
			store.insertWithId = on;
		reply.ok("EnableInsertWithInoID " + (on ? "ON" : "OFF"));
	}

	private void diagnose(Request r, Reply reply) throws Failure {
		String v = r.value("_diagnose").trim().toLowerCase(Locale.ROOT);
		if (v.equals("ping"))
			line(reply.ok(null), "Server", "is alive");
		else if (v.equals("version"))
			line(reply.ok(null), "Version", VERSION);
		else if (v.equals("apiversion"))
			line(reply.ok(null), "apiVersion", apiVersion());
		else if (v.contains("full"))
			line(reply.ok(null), "Full Version", VERSION + " API " + apiVersion());
		else if (v.equals("time")) {
			ThreadMXBean t = ManagementFactory.getThreadMXBean();
			long cpu = t.getCurrentThreadCpuTime(), user = t.getCurrentThreadUserTime();
			Element m = reply.ok(null);
			line(m, "User Time", String.valueOf(user / 1000000)).setAttributeNS(Xml.INO, "ino:unit", "ms");
			line(m, "Kernel Time", String.valueOf((cpu - user) / 1000000)).setAttributeNS(Xml.INO, "ino:unit", "ms");
		} else if (v.equals("echo")) {
			String auth = r.header("Authorization");
			String user = "anonymous";
			if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
				try {
					String plain = new String(Base64.getDecoder().decode(auth.substring(6).trim()), "UTF-8");
					user = plain.indexOf(':') < 0 ? plain : plain.substring(0, plain.indexOf(':'));
				} catch (Exception e) {
					user = "unreadable";
				}
			}
			Element m = reply.ok(null);
			line(m, "Authenticated User ID", user);
			line(m, "Authentication Type", auth == null ? "none" : auth.split(" ")[0]);
			line(m, "Request Method", r.method);
			line(m, "Client's IP address", r.remoteAddress);
			line(m, "Client's DNS name", r.remoteHost);
			line(m, "Webserver's hostname", r.localHost);
			// The server software name is fixed text built from VERSION, not a name reported by
			// the software actually answering the request.
			line(m, "Server Software", "stand-in XML database server " + VERSION);
			line(m, "Accept-Charset", r.header("Accept-Charset") == null ? "none" : r.header("Accept-Charset"));
			line(m, "Accept-Language", r.header("Accept-Language") == null ? "none" : r.header("Accept-Language"));
		} else
			throw new Failure(8596, "INOXHE8596", "unknown _diagnose value " + v);
	}

	private static Element line(Element message, String subject, String text) {
		Element l = Xml.child(message, "ino:messageline", "subject", subject);
		l.setTextContent(text);
		return l;
	}

	/** _define: one schema document, or "$s1,$s2" naming parts; _mode with "test" only checks. */
	private void define(Request r, Session s, Reply reply) throws Failure {
		Param p = r.param("_define");
		List<Param> parts = new ArrayList<Param>();
		if (p.data == null && p.text().trim().startsWith("$") || p.data != null && !p.text().trim().startsWith("<")) {
			for (String name : p.text().split(",")) {
				Param part = r.param(name.trim());
				if (part == null)
					throw new Failure(8540, "INOXSE8540", "no schema part " + name.trim());
				parts.add(part);
			}
		} else
			parts.add(p);
		List<Element> schemas = new ArrayList<Element>();
		for (Param part : parts) {
			try {
				schemas.addAll(Xml.parseForest(part.text()));
			} catch (Exception e) {
				throw new Failure(7730, "INOXDE7730", "schema is not well-formed: " + e.getMessage());
			}
		}
		if (schemas.isEmpty())
			throw new Failure(8540, "INOXSE8540", "no schema in _define");
		for (Element e : schemas)
			if (collections(e).isEmpty())
				throw new Failure(8541, "INOXSE8541", "schema " + e.getTagName() + " names no collection");
		String mode = r.value("_mode");
		if (mode != null && mode.toLowerCase(Locale.ROOT).contains("test")) {
			reply.ok(schemas.size() + " schema(s) checked");
			return;
		}
		Request at = new Request();
		at.db = r.db;
		at.coll = SCHEMAS;
		List<Object[]> undo = new ArrayList<Object[]>();
		for (Element e : schemas) {
			Document d = Xml.own(e);
			Doc same = null;
			for (Doc old : store.docs(r.db, SCHEMAS, s))
				if (old.xml != null && key(old.xml.getDocumentElement()).equals(key(e)))
					same = old;
			store(at, s, e.getTagName(), same == null ? null : Integer.valueOf(same.id), null, false, d, null, "text/xml", false, undo);
			for (String c : collections(e))
				store.coll(r.db, c);
		}
		reply.ok(schemas.size() + " schema(s) defined");
	}

	/** The collections a schema defines: tsd:collection/@name, or @ino:name of an ino:collection root. */
	private static List<String> collections(Element schema) {
		List<String> out = new ArrayList<String>();
		if ("collection".equals(schema.getLocalName()) && Xml.ino(schema, "name") != null)
			out.add(Xml.ino(schema, "name"));
		NodeList l = schema.getElementsByTagNameNS("*", "collection");
		for (int i = 0; i < l.getLength(); i++)
			if (!((Element) l.item(i)).getAttribute("name").isEmpty())
				out.add(((Element) l.item(i)).getAttribute("name"));
		return out;
	}

	private static String schemaName(Element schema) {
		NodeList l = schema.getElementsByTagNameNS("*", "schemaInfo");
		if (l.getLength() > 0)
			return ((Element) l.item(0)).getAttribute("name");
		return Xml.ino(schema, "name") != null ? Xml.ino(schema, "name") : "";
	}

	private static String key(Element schema) {
		return collections(schema) + "/" + schemaName(schema);
	}

	/** _undefine: comma-separated coll[/schema[/doctype]]; a bare collection goes with its documents. */
	private void undefine(Request r, Session s, Reply reply) throws Failure {
		int removed = 0;
		for (String item : r.value("_undefine").split(",")) {
			String[] parts = item.trim().split("/");
			String coll = parts[0];
			String schema = parts.length > 1 ? parts[1] : null;
			int before = removed;
			for (Doc d : store.docs(r.db, SCHEMAS, s)) {
				Element e = d.xml == null ? null : d.xml.getDocumentElement();
				if (e != null && collections(e).contains(coll) && (schema == null || schema.equals(schemaName(e)))) {
					store.put(r.db, SCHEMAS, d.id, null, s);
					removed++;
				}
			}
			if (schema == null && !coll.startsWith("ino:") && store.db(r.db).containsKey(coll)) {
				for (Doc d : store.docs(r.db, coll, s))
					store.put(r.db, coll, d.id, null, s);
				if (s == null)
					store.db(r.db).remove(coll);
				removed++;
			}
			if (removed == before)
				throw new Failure(8542, "INOXSE8542", "nothing defined for " + item.trim());
		}
		reply.ok("undefined");
	}

	private static int number(String value, String what) throws Failure {
		try {
			return Integer.parseInt(value == null ? "" : value.trim());
		} catch (NumberFormatException e) {
			throw new Failure(8595, "INOXHE8595", "not a number for " + what + ": " + value);
		}
	}
}
