/*
 * Stand-in for the XML database server that can't be had, written for this project's tests and
 * tries. XML helpers: lenient parsing of sent documents, serialization, the response envelope.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.*;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

final class Xml {
	static final String INO = "http://namespaces.zallador.com/tamino/response2";
	static final String XQL = "http://metalab.unc.edu/xql/";
	static final String XQ = "http://namespaces.zallador.com/tamino/XQuery/result";
	static final String TSD = "http://namespaces.zallador.com/tamino/TaminoSchemaDefinition";
	static final String XS = "http://www.w3.org/2000/XMLSchema";
	static final String XMLNS = "http://www.w3.org/2000/xmlns/";

	private static final Pattern DECL = Pattern.compile("^\\s*<\\?xml[^>]*\\?>");
	private static final Pattern DOCTYPE = Pattern.compile("^\\s*<!DOCTYPE[^\\[>]*(\\[.*?\\])?\\s*>", Pattern.DOTALL);
	private static final Pattern ENC = Pattern.compile("^\\s*<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']+)[\"']");

	private Xml() {
	}

	// The JDK's own implementations, since Saxon and Xalan on the class path register theirs too.
	static DocumentBuilder builder() {
		DocumentBuilderFactory f;
		try {
			f = DocumentBuilderFactory.newInstance("com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl", null);
		} catch (Exception e) {
			f = DocumentBuilderFactory.newInstance();
		}
		f.setNamespaceAware(true);
		try {
			return f.newDocumentBuilder();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static XPathFactory xpathFactory() {
		try {
			return XPathFactory.newInstance(XPathFactory.DEFAULT_OBJECT_MODEL_URI,
					"com.sun.org.apache.xpath.internal.jaxp.XPathFactoryImpl", null);
		} catch (Exception e) {
			return XPathFactory.newInstance();
		}
	}

	static Document newDocument() {
		Document d = builder().newDocument();
		d.setXmlStandalone(true);
		return d;
	}

	/** Decodes sent document bytes: charset parameter, byte order mark, XML declaration, else UTF-8. */
	static String decode(byte[] b, String charset) {
		if (charset != null && Charset.isSupported(charset))
			return new String(b, Charset.forName(charset));
		int b0 = b.length > 1 ? b[0] & 0xff : 0, b1 = b.length > 1 ? b[1] & 0xff : 0;
		if (b0 == 0xfe && b1 == 0xff || b0 == 0xff && b1 == 0xfe)
			return new String(b, Charset.forName("UTF-16"));
		Matcher m = ENC.matcher(new String(b, 0, Math.min(b.length, 200), Charset.forName("ISO-8859-1")));
		if (m.find() && Charset.isSupported(m.group(1)))
			return new String(b, Charset.forName(m.group(1)));
		return new String(b, Charset.forName("UTF-8"));
	}

	/**
	 * Parses one document or a forest of top-level elements. The text is wrapped in a root that
	 * binds the ino, xql, xq and tsd prefixes, so documents that use them unbound still parse.
	 */
	static List<Element> parseForest(String text) throws Exception {
		String s = text.startsWith("\uFEFF") ? text.substring(1) : text;
		s = DECL.matcher(s).replaceFirst("");
		s = DOCTYPE.matcher(s).replaceFirst("");
		String wrapped = "<ino:forest xmlns:ino=\"" + INO + "\" xmlns:xql=\"" + XQL + "\" xmlns:xq=\"" + XQ
				+ "\" xmlns:tsd=\"" + TSD + "\">" + s + "</ino:forest>";
		DocumentBuilder b = builder();
		b.setErrorHandler(new DefaultHandler() {
			public void error(SAXParseException e) throws SAXParseException {
				throw e;
			}
		});
		Document d = b.parse(new InputSource(new StringReader(wrapped)));
		List<Element> out = new ArrayList<Element>();
		for (Node n = d.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				out.add((Element) n);
		return out;
	}

	/** A new document holding a copy of the given element as its root. */
	static Document own(Element e) {
		Document d = newDocument();
		d.appendChild(d.importNode(e, true));
		return d;
	}

	static byte[] serialize(Node n, String encoding, boolean declaration) {
		try {
			TransformerFactory f;
			try {
				f = TransformerFactory.newInstance("com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl", null);
			} catch (Exception e) {
				f = TransformerFactory.newInstance();
			}
			Transformer t = f.newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, encoding);
			t.setOutputProperty(OutputKeys.INDENT, "no");
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, declaration ? "no" : "yes");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			t.transform(new DOMSource(n), new StreamResult(out));
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** An element in a known namespace when its prefix is one of ours, else a plain one. */
	static Element element(Document d, String qname) {
		int c = qname.indexOf(':');
		String uri = c < 0 ? null : uriOf(qname.substring(0, c));
		return uri != null || c < 0 ? d.createElementNS(uri, qname) : d.createElement(qname);
	}

	static String uriOf(String prefix) {
		if ("ino".equals(prefix))
			return INO;
		if ("xql".equals(prefix))
			return XQL;
		if ("xq".equals(prefix))
			return XQ;
		if ("tsd".equals(prefix))
			return TSD;
		return null;
	}

	/** Appends an ino element with ino attributes given as name, value pairs. */
	static Element child(Node parent, String qname, Object... attributes) {
		Document d = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
		Element e = d.createElementNS(INO, qname);
		for (int i = 0; i + 1 < attributes.length; i += 2)
			e.setAttributeNS(INO, "ino:" + attributes[i], String.valueOf(attributes[i + 1]));
		parent.appendChild(e);
		return e;
	}

	static String ino(Element e, String local) {
		return e.hasAttributeNS(INO, local) ? e.getAttributeNS(INO, local) : null;
	}
}
