/*
 * Parses a Tamino response stream with DOM4J and fills the response info content and, when the
 * response names a query, the query content. doInterpret builds the document, then
 * setResponseInfoContent turns the ino message and warning elements, the query text and the ino
 * session, object, cursor, time and prepared-query markers into items from the shared factory.
 * setResponseQueryContent then wraps each element child of the XQuery or XQL result as a
 * TXMLObject, stamped with the collection and doctype from the stream header. Any failure, whether
 * in parsing or in reading the tree, comes out as one TStreamInterpretException.
 */
package com.zallador.tamino.db.api.response.dom4j;

import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamHeader;
import com.zallador.tamino.db.api.logging.TTimekeeper;
import com.zallador.tamino.db.api.namespace.TInoNamespace;
import com.zallador.tamino.db.api.namespace.TNamespaceObject;
import com.zallador.tamino.db.api.namespace.TXQLNamespace;
import com.zallador.tamino.db.api.namespace.TXQNamespace;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.response.TCursorContentItem;
import com.zallador.tamino.db.api.response.TInputStreamInterpreter;
import com.zallador.tamino.db.api.response.TMessageContentItem;
import com.zallador.tamino.db.api.response.TMessageLineContentItem;
import com.zallador.tamino.db.api.response.TMessageTextContentItem;
import com.zallador.tamino.db.api.response.TObjectContentItem;
import com.zallador.tamino.db.api.response.TPreparedQueryContentItem;
import com.zallador.tamino.db.api.response.TQueryContentItem;
import com.zallador.tamino.db.api.response.TResponseContentItemFactory;
import com.zallador.tamino.db.api.response.TResponseInfoContent;
import com.zallador.tamino.db.api.response.TResponseQueryContent;
import com.zallador.tamino.db.api.response.TSessionContentItem;
import com.zallador.tamino.db.api.response.TStreamInterpretException;
import com.zallador.tamino.db.api.response.TTimeContentItem;
import com.zallador.tamino.db.api.response.TWarningContentItem;
import com.zallador.tamino.db.api.response.TWarningLineContentItem;
import com.zallador.tamino.db.api.response.TWarningTextContentItem;
import com.zallador.tamino.db.api.response.TXQueryContentItem;
import com.zallador.tamino.db.api.response.dom.TResponseDomMessages;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;

/**
* Analyzes the Tamino XML response with DOM4J and
* recognizes the special structure elements.
* @see com.zallador.tamino.db.api.response.TInputStreamInterpreter
*/
public class TDOM4JInputStreamInterpreter extends TInputStreamInterpreter {

    /**
     * The ino, xql and xq namespaces are built once from the namespace objects' prefix and URI,
     * and every qualified lookup below uses them.
     */
    private static final Namespace inoNamespace = Namespace.get(TInoNamespace.getInstance().getPrefix(),
        TInoNamespace.getInstance().getUri());
    private static final Namespace xqlNamespace = Namespace.get(TXQLNamespace.getInstance().getPrefix(),
        TXQLNamespace.getInstance().getUri());
    private static final Namespace xqNamespace = Namespace.get(TXQNamespace.getInstance().getPrefix(),
        TXQNamespace.getInstance().getUri());

    /**
     * One factory instance is used for every content item this interpreter creates.
     */
    private TResponseContentItemFactory factory = TResponseContentItemFactory.getInstance();

    /**
    * Ignored; this interpreter has no settable properties.
    */
    public void setProperty(String key, Object value) {
    }

    /**
    * TInputStreamInterpreter template method.
    */
    protected void doInterpret(TInputStream in) throws TStreamInterpretException {
        // Parse, header and tree errors all land in the single catch below, so callers see only
        // TStreamInterpretException.
        try {
            Element root = build(in).getRootElement();
            TStreamHeader header = in.getHeader();
            // Info content is filled for every response, including responses without a query.
            setResponseInfoContent(root);
            // Result objects are read only when the response names its query.
            if (root.element(QName.get(TXQLNamespace.QUERY.getName(), xqlNamespace)) != null
                || root.element(QName.get(TXQNamespace.XQUERY.getName(), xqNamespace)) != null) {
                // Only the qualified query elements lead here; an unqualified query element still
                // yields a query item in the info content but does not cause results to be read.
                setResponseQueryContent(root, header.getValue("X-INO-Collection"), header.getValue("X-INO-Doctype"));
            }
        } catch (Exception e) {
            throw new TStreamInterpretException(TResponseDomMessages.TAJRDE1201, e);
        }
    }

    /**
     * The whole response is read into memory as one DOM4J document.
     */
    private Document build(TInputStream in) throws Exception {
        // With external general and parameter entities turned off, the parser does not load
        // anything an entity in the response points to.
        SAXReader reader = new SAXReader();
        // Do not resolve entities that the response declares.
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // The timekeeper is fetched only while time logging is on, so nothing is measured
        // otherwise.
        TTimekeeper parserTimekeeper = timeLogger.isLoggingOn() ? timeLogger.getParserTimekeeper() : null;
        try {
            return reader.read(in);
        } finally {
            // Ending in finally stops the parser timing even when reading throws.
            if (parserTimekeeper != null)
                parserTimekeeper.end();
        }
    }

    /**
     * Qualified name in the ino namespace for the given name object.
     */
    private static QName ino(TNamespaceObject name) {
        return QName.get(name.getName(), inoNamespace);
    }

    /** The ino attribute of the element, or null if the element or the attribute is missing. */
    private static String ino(Element element, TNamespaceObject name) {
        // A null element gives null instead of failing, so lookups on optional child elements can
        // be chained, as in the cursor block.
        return element == null ? null : element.attributeValue(ino(name));
    }

    /** The ino attribute, or if it is missing or empty the unqualified one of the same name. */
    private static String returnValue(Element element) {
        // For example, ino:returnvalue="" next to returnvalue="8300" gives "8300"; if both are
        // missing the result is null.
        String returnValue = ino(element, TInoNamespace.RETURN_VALUE);
        return returnValue == null || returnValue.equals("")
            ? element.attributeValue(TInoNamespace.RETURN_VALUE.getName()) : returnValue;
    }

    /**
     * Reads only direct children of the root, each kind independently; any missing element simply
     * leaves its item out.
     */
    private void setResponseInfoContent(Element root) {
        TResponseInfoContent info = getResponseInfoContent();
        for (Iterator iter = root.elementIterator(ino(TInoNamespace.MESSAGE)); iter.hasNext();) {
            Element message = (Element) iter.next();
            List lines = message.elements(ino(TInoNamespace.MESSAGE_LINE));
            // A message without lines passes null, not an empty array, and the loop below does not
            // run.
            TMessageLineContentItem[] lineItems = lines.isEmpty() ? null : new TMessageLineContentItem[lines.size()];
            for (int i = 0; i < lines.size(); i++) {
                Element line = (Element) lines.get(i);
                // A line without an ino:subject gets a null subject.
                lineItems[i] = factory.newMessageLineContentItem(ino(line, TInoNamespace.SUBJECT), line.getText());
                String unit = ino(line, TInoNamespace.UNIT);
                // An empty ino:unit counts as absent and adds no attribute.
                if (unit != null && !unit.equals(""))
                    lineItems[i].addAttribute(TInoNamespace.UNIT.getQualifiedName(), unit);
            }
            Element text = message.element(ino(TInoNamespace.MESSAGE_TEXT));
            TMessageTextContentItem textItem = text == null ? null
                : factory.newMessageTextContentItem(ino(text, TInoNamespace.CODE), text.getText());
            // putItem is called once per ino:message, every time with the same specifier.
            info.putItem(TMessageContentItem.SPECIFIER, factory.newMessageContentItem(returnValue(message), lineItems, textItem));
        }
        for (Iterator iter = root.elementIterator(ino(TInoNamespace.WARNING)); iter.hasNext();) {
            Element warning = (Element) iter.next();
            Element text = warning.element(ino(TInoNamespace.WARNING_TEXT));
            Element line = warning.element(ino(TInoNamespace.WARNING_LINE));
            TWarningTextContentItem textItem = text == null ? null
                : factory.newWarningTextContentItem(ino(text, TInoNamespace.CODE), text.getText());
            // Only the first warning text and warning line child of each warning are read.
            TWarningLineContentItem lineItem = line == null ? null : factory.newWarningLineContentItem(line.getText());
            info.putItem(TWarningContentItem.SPECIFIER, factory.newWarningContentItem(returnValue(warning), textItem, lineItem));
        }
        // XQuery takes precedence; each falls back to an unqualified element of the same name.
        Element query = child(root, TXQNamespace.XQUERY.getName(), xqNamespace);
        if (query != null) {
            info.putItem(TXQueryContentItem.SPECIFIER, factory.newXQueryContentItem(query.getText()));
        } else if ((query = child(root, TXQLNamespace.QUERY.getName(), xqlNamespace)) != null) {
            info.putItem(TQueryContentItem.SPECIFIER, factory.newQueryContentItem(query.getText()));
        }
        String sessionId = ino(root, TInoNamespace.SESSION_ID);
        String sessionKey = ino(root, TInoNamespace.SESSION_KEY);
        // The session item needs both attributes to be present; an empty value still counts as
        // present.
        if (sessionId != null && sessionKey != null)
            info.putItem(TSessionContentItem.SPECIFIER, factory.newSessionContentItem(sessionId, sessionKey));
        Element object = root.element(ino(TInoNamespace.OBJECT));
        if (object != null)
            info.putItem(TObjectContentItem.SPECIFIER, factory.newObjectContentItem(ino(object, TInoNamespace.COLLECTION),
                ino(object, TInoNamespace.DOCTYPE), ino(object, TInoNamespace.ID)));
        Element cursor = root.element(ino(TInoNamespace.CURSOR));
        if (cursor != null) {
            // current may be null; the chained ino calls then yield null for its position and
            // quantity, as they do for a missing next or previous.
            Element current = cursor.element(ino(TInoNamespace.CURRENT));
            info.putItem(TCursorContentItem.SPECIFIER, factory.newCursorContentItem(ino(cursor, TInoNamespace.HANDLE),
                ino(current, TInoNamespace.POSITION), ino(current, TInoNamespace.QUANTITY),
                ino(cursor.element(ino(TInoNamespace.NEXT)), TInoNamespace.POSITION),
                ino(cursor.element(ino(TInoNamespace.PREVIOUS)), TInoNamespace.POSITION), ino(cursor, TInoNamespace.COUNT)));
        }
        // Date, time and duration are passed as the attribute strings, unparsed.
        Element time = root.element(ino(TInoNamespace.TIME));
        if (time != null)
            info.putItem(TTimeContentItem.SPECIFIER, factory.newTimeContentItem(ino(time, TInoNamespace.DATE),
                ino(time, TInoNamespace.TIME), ino(time, TInoNamespace.DURATION)));
        // The prepared-query item carries only the handle attribute of ino:query.
        Element prepared = root.element(ino(TInoNamespace.QUERY));
        if (prepared != null)
            info.putItem(TPreparedQueryContentItem.SPECIFIER, factory.newPreparedQueryContentItem(ino(prepared, TInoNamespace.HANDLE)));
    }

    private static Element child(Element parent, String name, Namespace namespace) {
        Element child = parent.element(QName.get(name, namespace));
        // Falls back to the unqualified child of the same local name when the namespaced one is
        // absent.
        return child != null ? child : parent.element(name);
    }

    /**
    * Adds the result subdocuments - as TXMLObjects - and the result text to the TResponseQueryContent.
    */
    private void setResponseQueryContent(Element root, String collection, String doctype) {
        // An XQuery result takes precedence over an XQL result.
        Element result = root.element(QName.get(TXQNamespace.RESULT.getName(), xqNamespace));
        // When both result forms are present, only the XQuery one is read.
        if (result == null)
            result = root.element(QName.get(TXQLNamespace.RESULT.getName(), xqlNamespace));
        // A response with a query but no result element leaves the query content untouched.
        if (result == null)
            return;
        TResponseQueryContent queryContent = getResponseQueryContent();
        // The preference is read once per response and applies to every result object.
        boolean disableINO = TPreference.getInstance().getDisableINO();
        // nodeIterator also returns text and other non-element children, in document order.
        for (Iterator iter = result.nodeIterator(); iter.hasNext();) {
            Node node = (Node) iter.next();
            if (node instanceof Element) {
                Element element = (Element) node;
                // The ino:id and ino:docname stay on the element, where the adapter reads them,
                // unless INO is disabled.
                if (disableINO) {
                    // In DOM4J a null value removes the attribute, so with INO disabled the
                    // objects carry neither ino:id nor ino:docname.
                    element.addAttribute(ino(TInoNamespace.ID), null);
                    element.addAttribute(ino(TInoNamespace.DOCNAME), null);
                }
                // The element stays attached to the parsed response document when it is wrapped.
                TXMLObject xmlObject = TXMLObject.newInstance(element);
                // Every result object gets the collection and doctype from the X-INO headers,
                // whatever its own element name.
                xmlObject.setCollection(collection);
                xmlObject.setDoctype(doctype);
                queryContent.add(xmlObject);
            } else {
                // Each non-element child of the result is passed to setText in order.
                queryContent.setText(node.getText());
            }
        }
    }
}
