/*
 * Stand-in for the XML database server that can't be had, written for this project's tests and
 * tries. In-memory store: databases, collections, documents, sessions and cursors.
 * Callers hold the store's monitor (one global lock) while they use it.
 */
package stubs.server;

import java.security.SecureRandom;
import java.util.*;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

final class Store {

	/** A stored document: XML (a DOM whose root carries ino:id) or non-XML bytes. */
	static final class Doc {
		final int id;
		final String doctype;
		final String docname;
		final Document xml;
		final byte[] bytes;
		final String contentType;
		final long lastModified = System.currentTimeMillis();

		Doc(int id, String doctype, String docname, Document xml, byte[] bytes, String contentType) {
			this.id = id;
			this.doctype = doctype;
			this.docname = docname;
			this.xml = xml;
			this.bytes = bytes;
			this.contentType = contentType;
		}
	}

	static final class Coll {
		final TreeMap<Integer, Doc> docs = new TreeMap<Integer, Doc>();
		int nextId = 1;
	}

	/** A session: changes made in it stay in its overlay (null value = deleted) until commit. */
	static final class Session {
		final int id;
		int key;
		boolean insertWithId;
		final Map<String, Map<Integer, Doc>> overlay = new LinkedHashMap<String, Map<Integer, Doc>>();

		Session(int id) {
			this.id = id;
		}
	}

	/** An open cursor: the result rows taken when it was opened. */
	static final class Cursor {
		final int handle;
		final Session session;
		final boolean xquery;
		final String query;
		final List<Node> rows;

		Cursor(int handle, Session session, boolean xquery, String query, List<Node> rows) {
			this.handle = handle;
			this.session = session;
			this.xquery = xquery;
			this.query = query;
			this.rows = rows;
		}
	}

	final Map<String, Map<String, Coll>> dbs = new TreeMap<String, Map<String, Coll>>();
	final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
	final Map<Integer, Cursor> cursors = new HashMap<Integer, Cursor>();
	/** EnableInsertWithInoID for requests outside a session. */
	boolean insertWithId;
	private final Random random = new SecureRandom();
	private int nextSession = 1;
	private int nextHandle = 1;

	Map<String, Coll> db(String name) {
		Map<String, Coll> db = dbs.get(name);
		if (db == null) {
			dbs.put(name, db = new TreeMap<String, Coll>());
			db.put("ino:etc", new Coll());
			db.put("ino:collection", new Coll());
		}
		return db;
	}

	Coll coll(String db, String name) {
		Map<String, Coll> d = db(db);
		Coll c = d.get(name);
		if (c == null)
			d.put(name, c = new Coll());
		return c;
	}

	private static String key(String db, String coll) {
		return db + "\u0000" + coll;
	}

	/** The documents of a collection as the session sees them, by ascending id. */
	List<Doc> docs(String db, String coll, Session s) {
		TreeMap<Integer, Doc> view = new TreeMap<Integer, Doc>(coll(db, coll).docs);
		Map<Integer, Doc> o = s == null ? null : s.overlay.get(key(db, coll));
		if (o != null)
			for (Map.Entry<Integer, Doc> e : o.entrySet())
				if (e.getValue() == null)
					view.remove(e.getKey());
				else
					view.put(e.getKey(), e.getValue());
		return new ArrayList<Doc>(view.values());
	}

	Doc get(String db, String coll, int id, Session s) {
		Map<Integer, Doc> o = s == null ? null : s.overlay.get(key(db, coll));
		if (o != null && o.containsKey(Integer.valueOf(id)))
			return o.get(Integer.valueOf(id));
		return coll(db, coll).docs.get(Integer.valueOf(id));
	}

	Doc byName(String db, String coll, String doctype, String docname, Session s) {
		for (Doc d : docs(db, coll, s))
			if (docname.equals(d.docname) && (doctype == null || doctype.equals(d.doctype)))
				return d;
		return null;
	}

	/** Stores (or, with doc null, deletes) document id; returns what was there before. */
	Doc put(String db, String coll, int id, Doc doc, Session s) {
		Doc before = get(db, coll, id, s);
		if (s != null) {
			Map<Integer, Doc> o = s.overlay.get(key(db, coll));
			if (o == null)
				s.overlay.put(key(db, coll), o = new HashMap<Integer, Doc>());
			o.put(Integer.valueOf(id), doc);
		} else if (doc == null)
			coll(db, coll).docs.remove(Integer.valueOf(id));
		else
			coll(db, coll).docs.put(Integer.valueOf(id), doc);
		return before;
	}

	int newId(String db, String coll) {
		return coll(db, coll).nextId++;
	}

	void reserveId(String db, String coll, int id) {
		Coll c = coll(db, coll);
		c.nextId = Math.max(c.nextId, id + 1);
	}

	Session connect() {
		Session s = new Session(nextSession++);
		sessions.put(Integer.valueOf(s.id), s);
		return s;
	}

	/** A session that is not opened: its overlay holds every open session's uncommitted changes. */
	Session uncommitted() {
		Session all = new Session(0);
		for (Session s : sessions.values())
			for (Map.Entry<String, Map<Integer, Doc>> e : s.overlay.entrySet())
				all.overlay.computeIfAbsent(e.getKey(), k -> new HashMap<Integer, Doc>()).putAll(e.getValue());
		return all;
	}

	/** A new positive key, different from the last one. */
	int rotate(Session s) {
		int k;
		do {
			k = 1 + random.nextInt(Integer.MAX_VALUE - 1);
		} while (k == s.key);
		return s.key = k;
	}

	void commit(Session s) {
		for (Map.Entry<String, Map<Integer, Doc>> e : s.overlay.entrySet()) {
			int sep = e.getKey().indexOf('\u0000');
			Coll c = coll(e.getKey().substring(0, sep), e.getKey().substring(sep + 1));
			for (Map.Entry<Integer, Doc> d : e.getValue().entrySet())
				if (d.getValue() == null)
					c.docs.remove(d.getKey());
				else
					c.docs.put(d.getKey(), d.getValue());
		}
		s.overlay.clear();
	}

	void rollback(Session s) {
		s.overlay.clear();
	}

	void end(Session s) {
		rollback(s);
		sessions.remove(Integer.valueOf(s.id));
		cursors.values().removeIf(c -> c.session == s);
	}

	Cursor openCursor(Session s, boolean xquery, String query, List<Node> rows) {
		Cursor c = new Cursor(nextHandle++, s, xquery, query, rows);
		cursors.put(Integer.valueOf(c.handle), c);
		return c;
	}
}
