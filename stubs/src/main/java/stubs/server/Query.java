/*
 * Stand-in for the XML database server that can't be had, written for this project's tests and
 * tries. Query evaluation: _xql with the JDK's XPath 1.0 over a view of a collection, _xquery with
 * Saxon-HE, where input() (also collection()) gives the collection's documents.
 */
package stubs.server;

import java.util.*;
import java.util.regex.Pattern;
import javax.xml.namespace.NamespaceContext;
import javax.xml.transform.dom.DOMSource;
import javax.xml.xpath.*;
import org.w3c.dom.*;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.s9api.*;
import net.sf.saxon.trans.XPathException;
import stubs.server.Store.Doc;
import stubs.server.Store.Session;

final class Query {
	private static final String EXT = "urn:x-standin";
	private static final Pattern PRAGMA = Pattern.compile("^\\s*\\{\\?serialization.*?\\?\\}", Pattern.DOTALL);
	private static final Pattern INPUT = Pattern.compile("(?<![\\w.:$}-])(input|collection)\\s*\\(\\s*\\)");
	private static final Pattern COLLECTION = Pattern.compile("(?<![\\w.:$}-])collection\\s*\\(");
	private static final Processor SAXON = new Processor(false);
	/** The collection an XQuery running on this thread reads. */
	private static final ThreadLocal<Object[]> CURRENT = new ThreadLocal<Object[]>();

	static {
		SAXON.registerExtensionFunction(function("input", new SequenceType[0]));
		SAXON.registerExtensionFunction(function("coll",
				new SequenceType[] { SequenceType.makeSequenceType(ItemType.STRING, OccurrenceIndicator.ONE) }));
	}

	/** A failed command: return value, message code and text. */
	static final class Failure extends Exception {
		private static final long serialVersionUID = 1L;
		final int returnValue;
		final String code;

		Failure(int returnValue, String code, String text) {
			super(text);
			this.returnValue = returnValue;
			this.code = code;
		}
	}

	/** A collection as queries see it: each document root under one container element. */
	static final class View {
		final Document doc = Xml.newDocument();
		final Element top = doc.createElementNS(Xml.INO, "ino:view");
		final Map<Node, Doc> owner = new IdentityHashMap<Node, Doc>();

		View() {
			doc.appendChild(top);
		}

		/** The stored document a node belongs to, or null. */
		Doc ownerOf(Node n) {
			Node e = n instanceof Attr ? ((Attr) n).getOwnerElement() : n;
			while (e != null && owner.get(e) == null)
				e = e.getParentNode();
			return e == null ? null : owner.get(e);
		}
	}

	private final Store store;

	Query(Store store) {
		this.store = store;
	}

	View view(String db, String coll, Session s) {
		View v = new View();
		for (Doc d : store.docs(db, coll, s)) {
			Element e;
			if (d.xml != null)
				e = (Element) v.doc.importNode(d.xml.getDocumentElement(), true);
			else {
				e = Xml.element(v.doc, d.doctype);
				e.setAttributeNS(Xml.INO, "ino:id", String.valueOf(d.id));
				if (d.docname != null)
					e.setAttributeNS(Xml.INO, "ino:docname", d.docname);
			}
			v.top.appendChild(e);
			v.owner.put(e, d);
		}
		if ("ino:collection".equals(coll))
			for (String name : store.db(db).keySet()) {
				// pseudo collections are not defined ones; a collection defined by a stored
				// ino:collection document stands once
				if (name.startsWith("ino:") || defined(v, name))
					continue;
				Element c = Xml.child(v.top, "ino:collection", "name", name);
				Set<String> doctypes = new TreeSet<String>();
				for (Doc d : store.docs(db, name, s))
					doctypes.add(d.doctype);
				for (String t : doctypes)
					Xml.child(c, "ino:doctype", "name", t);
			}
		return v;
	}

	private static boolean defined(View v, String coll) {
		for (Node n = v.top.getFirstChild(); n != null; n = n.getNextSibling())
			if ("collection".equals(n.getLocalName()) && coll.equals(Xml.ino((Element) n, "name")))
				return true;
		return false;
	}

	/**
	 * Evaluates XQL as XPath 1.0 on the view: node results (attributes give their elements) or
	 * one text node for a number, string or boolean. An expression with an absolute path inside a
	 * predicate that finds nothing on the view is tried once more on each document alone.
	 */
	List<Node> xql(View v, String query) throws Failure {
		String q = query.trim();
		String rel = q.startsWith("/") && !q.startsWith("//") ? q.substring(1) : q;
		List<Node> found = new ArrayList<Node>();
		if (rel.isEmpty()) {
			for (Node n = v.top.getFirstChild(); n != null; n = n.getNextSibling())
				found.add(n);
			return rows(v.doc, found, null);
		}
		XPath xp = Xml.xpathFactory().newXPath();
		xp.setNamespaceContext(namespaces(v));
		try {
			XPathExpression e = xp.compile(rel);
			NodeList nl;
			try {
				nl = (NodeList) e.evaluate(v.top, XPathConstants.NODESET);
			} catch (XPathExpressionException notNodes) {
				return rows(v.doc, found, (String) e.evaluate(v.top, XPathConstants.STRING));
			}
			for (int i = 0; i < nl.getLength(); i++)
				found.add(nl.item(i));
			if (found.isEmpty() && q.contains("[/")) {
				XPathExpression whole = xp.compile(q);
				for (Node n = v.top.getFirstChild(); n != null; n = n.getNextSibling()) {
					Document single = Xml.own((Element) n);
					v.owner.put(single.getDocumentElement(), v.owner.get(n));
					nl = (NodeList) whole.evaluate(single, XPathConstants.NODESET);
					for (int i = 0; i < nl.getLength(); i++)
						found.add(nl.item(i));
				}
			}
		} catch (XPathExpressionException x) {
			Throwable c = x.getCause() != null ? x.getCause() : x;
			throw new Failure(6460, "INOXQE6460", "XQL query failed: " + q + ": " + c.getMessage());
		}
		return rows(v.doc, found, null);
	}

	/** Result rows: elements once each (an attribute stands for its element), text joined last. */
	private static List<Node> rows(Document doc, List<Node> nodes, String scalar) {
		Set<Node> elements = Collections.newSetFromMap(new IdentityHashMap<Node, Boolean>());
		List<Node> out = new ArrayList<Node>();
		StringBuilder text = new StringBuilder();
		for (Node n : nodes) {
			Node e = n instanceof Attr ? ((Attr) n).getOwnerElement() : n instanceof Document ? ((Document) n).getDocumentElement() : n;
			if (e instanceof Element) {
				if (elements.add(e))
					out.add(e);
			} else if (e != null)
				text.append(text.length() > 0 ? " " : "").append(e.getNodeValue());
		}
		if (scalar != null)
			text.append(scalar);
		if (text.length() > 0)
			out.add(doc.createTextNode(text.toString()));
		return out;
	}

	private static NamespaceContext namespaces(final View v) {
		return new NamespaceContext() {
			public String getNamespaceURI(String prefix) {
				if (Xml.uriOf(prefix) != null)
					return Xml.uriOf(prefix);
				for (Node n = v.top.getFirstChild(); n != null; n = n.getNextSibling()) {
					String uri = n.lookupNamespaceURI(prefix);
					if ("xs".equals(prefix) && n.getNamespaceURI() != null && n.getNamespaceURI().endsWith("XMLSchema"))
						return n.getNamespaceURI();
					if (uri != null)
						return uri;
				}
				return "xs".equals(prefix) ? Xml.XS : "urn:x-unbound:" + prefix;
			}

			public String getPrefix(String uri) {
				return null;
			}

			public Iterator<String> getPrefixes(String uri) {
				return Collections.<String> emptyList().iterator();
			}
		};
	}

	/** A compiler with the ino, xql, xq and tsd prefixes bound. */
	private static XQueryCompiler compiler() {
		XQueryCompiler c = SAXON.newXQueryCompiler();
		for (String prefix : new String[] { "ino", "xql", "xq", "tsd" })
			c.declareNamespace(prefix, Xml.uriOf(prefix));
		return c;
	}

	private static String prepare(String query) {
		String q = PRAGMA.matcher(query).replaceFirst("");
		q = INPUT.matcher(q).replaceAll("Q{" + EXT + "}input()");
		// Unlike fn:collection in standard XQuery, which resolves its argument as a URI through
		// the processor's collection resolver, any call written collection( is rewritten to the
		// coll extension, unless a name character, dot, colon, $ or } comes right before it. That
		// extension takes its argument as the name of a collection in the current database, while
		// collection() and input() with no argument both read the request's own collection.
		return COLLECTION.matcher(q).replaceAll("Q{" + EXT + "}coll(");
	}

	/** Runs an XQuery on collection coll; $name parameters are external variables. */
	List<Node> xquery(String db, String coll, Session s, String query, List<Wire.Param> params) throws Failure {
		CURRENT.set(new Object[] { this, db, coll, s });
		try {
			XQueryCompiler c = compiler();
			String q = prepare(query);
			for (Wire.Param p : params)
				if (p.name.startsWith("$") && p.name.length() > 1
						&& !Pattern.compile("declare\\s+variable\\s+\\$" + Pattern.quote(p.name.substring(1)) + "(?![\\w.-])").matcher(q).find())
					c.getUnderlyingStaticContext().declareGlobalVariable(new StructuredQName("", "", p.name.substring(1)),
							net.sf.saxon.value.SequenceType.ANY_SEQUENCE, new XdmAtomicValue(p.text(), ItemType.UNTYPED_ATOMIC).getUnderlyingValue(), true);
			XQueryEvaluator ev = c.compile(q).load();
			for (Wire.Param p : params)
				if (p.name.startsWith("$") && p.name.length() > 1)
					ev.setExternalVariable(new QName(p.name.substring(1)), new XdmAtomicValue(p.text(), ItemType.UNTYPED_ATOMIC));
			XdmValue value = ev.evaluate();
			Document doc = Xml.newDocument();
			Element holder = doc.createElementNS(Xml.XQ, "xq:result");
			doc.appendChild(holder);
			List<Node> nodes = new ArrayList<Node>();
			for (XdmItem item : value) {
				XdmNodeKind kind = item instanceof XdmNode ? ((XdmNode) item).getNodeKind() : null;
				if (kind == XdmNodeKind.DOCUMENT || kind == XdmNodeKind.ELEMENT) {
					Node last = holder.getLastChild();
					SAXON.writeXdmValue(item, new DOMDestination(holder));
					for (Node n = last == null ? holder.getFirstChild() : last.getNextSibling(); n != null; n = n.getNextSibling())
						nodes.add(n);
				} else if (kind == XdmNodeKind.ATTRIBUTE) {
					Element a = doc.createElementNS(Xml.XQ, "xq:attribute");
					QName name = ((XdmNode) item).getNodeName();
					String qn = name.getPrefix().isEmpty() ? name.getLocalName() : name.getPrefix() + ":" + name.getLocalName();
					a.setAttributeNS(name.getNamespace().isEmpty() ? null : name.getNamespace(), qn, item.getStringValue());
					holder.appendChild(a);
					nodes.add(a);
				} else
					nodes.add(doc.createTextNode(item.getStringValue()));
			}
			return rows(doc, nodes, null);
		} catch (SaxonApiException | XPathException e) {
			throw new Failure(6351, "INOXQE6351", "XQuery failed: " + e.getMessage());
		} finally {
			CURRENT.remove();
		}
	}

	/** The documents of a collection as Saxon document nodes. */
	private XdmValue input(String db, String coll, Session s) throws SaxonApiException {
		List<XdmNode> docs = new ArrayList<XdmNode>();
		net.sf.saxon.s9api.DocumentBuilder b = SAXON.newDocumentBuilder();
		View v = view(db, coll, s);
		for (Node n = v.top.getFirstChild(); n != null; n = n.getNextSibling())
			docs.add(b.build(new DOMSource(Xml.own((Element) n))));
		return docs.isEmpty() ? XdmEmptySequence.getInstance() : new XdmValue(docs);
	}

	private static ExtensionFunction function(final String name, final SequenceType[] args) {
		return new ExtensionFunction() {
			public QName getName() {
				return new QName(EXT, name);
			}

			public SequenceType getResultType() {
				return SequenceType.makeSequenceType(ItemType.ANY_NODE, OccurrenceIndicator.ZERO_OR_MORE);
			}

			public SequenceType[] getArgumentTypes() {
				return args;
			}

			public XdmValue call(XdmValue[] arguments) throws SaxonApiException {
				Object[] c = CURRENT.get();
				String coll = arguments.length > 0 ? arguments[0].itemAt(0).getStringValue() : (String) c[2];
				return ((Query) c[0]).input((String) c[1], coll, (Session) c[3]);
			}
		};
	}
}
