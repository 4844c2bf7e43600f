/*
 * Parses a response stream into a SODOM document with a SAXBuilder, timing the parse when time
 * logging is on, then reads the root element's children and attributes to fill the inherited
 * response info content with message, warning, query, session, object, cursor and time items. When
 * the root has an XQL query or XQuery child in its namespace, the content of the result element is
 * also added to the inherited query content, tagged with the collection and doctype from the
 * stream header. Both constructors run initialize, which prepares the namespaces and item factory
 * that every later lookup uses. SODOM parse failures become TAJRJE1301, and any other exception
 * becomes TAJRJE1302.
 */
package com.zallador.tamino.db.api.response.sax.helper;

import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamHeader;
import com.zallador.tamino.db.api.logging.TTimeLogger;
import com.zallador.tamino.db.api.logging.TTimekeeper;
import com.zallador.tamino.db.api.namespace.TInoNamespace;
import com.zallador.tamino.db.api.namespace.TXQLNamespace;
import com.zallador.tamino.db.api.namespace.TXQNamespace;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.response.TCursorContentItem;
import com.zallador.tamino.db.api.response.TInputStreamInterpreter;
import com.zallador.tamino.db.api.response.TMessageContentItem;
import com.zallador.tamino.db.api.response.TMessageLineContentItem;
import com.zallador.tamino.db.api.response.TMessageTextContentItem;
import com.zallador.tamino.db.api.response.TObjectContentItem;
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
import com.zallador.tamino.db.api.response.sax.helper.sodom.CDATA;
import com.zallador.tamino.db.api.response.sax.helper.sodom.Document;
import com.zallador.tamino.db.api.response.sax.helper.sodom.Element;
import com.zallador.tamino.db.api.response.sax.helper.sodom.Namespace;
import com.zallador.tamino.db.api.response.sax.helper.sodom.SODOMException;
import com.zallador.tamino.db.api.response.sax.helper.sodom.Text;
import com.zallador.tamino.db.api.response.sax.helper.sodom.input.SAXBuilder;

import java.util.Iterator;
import java.util.List;

/**
* This is a stream interpreter implementation based on the SODOM
 * library.
*/
public class TSaxHelperInputStreamInterpreter extends TInputStreamInterpreter {

	//
	// instance fields
	//

	private Namespace inoNamespace = null;
	/**
	 * Built once in initialize from the XQL and XQuery namespace prefixes and URIs; used both to
	 * detect a query response and to find its result element.
	 */
	private Namespace xqlNamespace = null;
	private Namespace xqNamespace = null;

	/**
	 * A null or empty name selects the default SAXBuilder; the no-argument constructor replaces
	 * this initial value with null.
	 */
	private String parserName = "";
	/**
	 * Holds the most recently parsed document; each doInterpret call replaces it.
	 */
	private Document document = null;
	/**
	 * Single factory instance that creates every content item handed to the info content.
	 */
	private TResponseContentItemFactory responseContentItemFactory = null;

	//
	// static fields
	//

	private static TTimeLogger timeLogger = TTimeLogger.getInstance();

	//
	// constructors
	//

	/**
	 * Constructor allowing to specify the name of the parser to be used. If the parserName is an empty string "",
	 * the default SODOM parser will be used.
	 * @param parserName The (fully qualified) name of the parser.
	 */
	public TSaxHelperInputStreamInterpreter (String parserName) {
		// The superclass is set up first so that initialize can then assign this class's fields.
		super();
		initialize(parserName);
	}

	/**
	 * Constructor using the default constructor of the SODOM
	 * library.
	 * 
	 */
	public TSaxHelperInputStreamInterpreter () {
		super();
		// Passing null has the same effect as passing an empty name: build uses the default
		// SAXBuilder.
		initialize(null);
	}

	/**
	 * Accepts and ignores every property, so the parser can only be chosen through the
	 * constructor.
	 */
	public void setProperty(String propertyName, Object propertyValue) {
		// do nothing
	}

	//
	// methods
	//

	/**
	 * Interprets the stream. Set the queryContent.
	 *
	 * @param is The InputStream is an XML-String containing the infoContent and optionally the queryContent.
	 */
	protected void doInterpret(final TInputStream is) throws TStreamInterpretException {
		try {
			// Parsing comes first; if it throws, neither info content nor query content is
			// touched.
			document = build(is);

			//
			// get the header, it holds the collection and the doctype
			// of the query result
			//
			TStreamHeader header = is.getHeader();

			//
			// get the infoContent
			//
			setResponseInfoContent(document);

			//
			// get the queryContent
			//
			if (document.getRootElement().getChild(TXQLNamespace.QUERY.getName(), xqlNamespace) != null
				 || document.getRootElement().getChild(TXQNamespace.XQUERY.getName(), xqNamespace) != null) {
				// Header values are read only for query responses. They become the collection and
				// doctype of each result object. The query check above uses namespaced lookups
				// only, so an XQuery or query element without a namespace yields an info item but
				// no query content.
				String collection = header.getValue("X-INO-Collection");
				String doctype = header.getValue("X-INO-Doctype");
				setResponseQueryContent(document, collection, doctype);
			}
		} catch (SODOMException e) {
			// Caught before the general handler so that parse errors keep their own message
			// identifier.
			throw new TStreamInterpretException(TResponseSaxHelperMessages.TAJRJE1301, e);
		} catch (Exception e) {
			// Any other exception, including runtime failures while building content items, is
			// wrapped with the second message identifier.
			throw new TStreamInterpretException(TResponseSaxHelperMessages.TAJRJE1302, e);
		}

	}

	/**
	 * Both branches build the same way; the only difference is whether the parse is measured by
	 * the parser timekeeper.
	 */
	private Document build(TInputStream is) throws SODOMException {
		Document document;
		if (timeLogger.isLoggingOn()) {
			TTimekeeper parserTimekeeper = timeLogger.getParserTimekeeper();
			try {
				// A null name is tested first, so the equals call never runs on null.
				if (parserName == null || parserName.equals("")) {
					SAXBuilder saxBuilder = new SAXBuilder();
					document = saxBuilder.build(is);
				} else {
					SAXBuilder saxBuilder = new SAXBuilder(parserName);
					document = saxBuilder.build(is);
				}
			} finally {
				// Ends the timer in a finally block, so the measurement also stops when the build
				// throws.
				parserTimekeeper.end();
			}
		} else {
			if (parserName == null || parserName.equals("")) {
				SAXBuilder saxBuilder = new SAXBuilder();
				document = saxBuilder.build(is);
			} else {
				SAXBuilder saxBuilder = new SAXBuilder(parserName);
				document = saxBuilder.build(is);
			}
		}
		return document;
	}


	//
	// helper methods
	//
	private void initialize(final String parserName) {
		// Null here means the default parser is used.
		this.parserName = parserName;
		inoNamespace = Namespace.getNamespace(
			TInoNamespace.getInstance().getPrefix(),
			TInoNamespace.getInstance().getUri());
		xqlNamespace = Namespace.getNamespace(
			TXQLNamespace.getInstance().getPrefix(),
			TXQLNamespace.getInstance().getUri());
		xqNamespace = Namespace.getNamespace(
			TXQNamespace.getInstance().getPrefix(),
			TXQNamespace.getInstance().getUri());
		// Fetched once and reused for every item this interpreter creates.
		responseContentItemFactory =
			TResponseContentItemFactory.getInstance();
	}

	/**
	 * Runs the seven item builders in a fixed order. Each one looks at the root element on its own
	 * and adds an item only when its element or attributes are present.
	 */
	private void setResponseInfoContent(Document document) {
		// The info content object comes from the superclass; items are added to it rather than to
		// a new object.
		TResponseInfoContent infoContent = getResponseInfoContent();
		setMessageContentItem(infoContent, document);
		setWarningContentItem(infoContent, document);
		setQueryContentItem(infoContent, document);
		setSessionContentItem(infoContent, document);
		setObjectContentItem(infoContent, document);
		setCursorContentItem(infoContent, document);
		setTimeContentItem(infoContent, document);
	}

	
	/**
	 * Creates one message item for each message child of the root, in document order.
	 */
	private void setMessageContentItem(TResponseInfoContent infoContent, Document document) {
		Iterator itr = document.getRootElement().getChildren(
			TInoNamespace.MESSAGE.getName(),
			inoNamespace).iterator();
		while (itr.hasNext()) {
			TMessageLineContentItem[] messageLineContentItems = null;
			TMessageTextContentItem messageTextContentItem = null;
			Element messageElement = (Element) itr.next();
			// Looks up the return value first as a namespaced attribute.
			String returnValue = messageElement.getAttributeValue(
				TInoNamespace.RETURN_VALUE.getName(),
				inoNamespace);
			// Falls back to the attribute without a namespace when the namespaced one is missing
			// or empty, so either form of the response is accepted.
			if (returnValue == null || returnValue.equals("")) {
				returnValue = messageElement.getAttributeValue(
					TInoNamespace.RETURN_VALUE.getName());
			}
			List messageLineElements = messageElement.getChildren(
				TInoNamespace.MESSAGE_LINE.getName(),
				inoNamespace);
			// The array is created only when there are message lines; otherwise it stays null and
			// null is passed to the factory.
			if (messageLineElements.size() > 0) {
				// For example, three message line children give an array of length three, filled
				// at indexes 0, 1 and 2 in document order.
				messageLineContentItems = new TMessageLineContentItem[messageLineElements.size()];
				int i = 0;
				Iterator itr2 = messageLineElements.iterator();
				while (itr2.hasNext()) {
					Element messageLineElement = (Element) itr2.next();
					String subject = messageLineElement.getAttributeValue(
						TInoNamespace.SUBJECT.getName(),
						inoNamespace);
					String unit = messageLineElement.getAttributeValue(
						TInoNamespace.UNIT.getName(),
						inoNamespace);
					String info = messageLineElement.getText();
					TMessageLineContentItem messageLineContentItem =	responseContentItemFactory.
						newMessageLineContentItem(subject, info);
					// The unit is attached as an extra attribute under its qualified name only
					// when it is present and not empty.
					if (unit != null && !unit.equals("")) {
						messageLineContentItem.addAttribute(TInoNamespace.UNIT.getQualifiedName(), unit);
					}
					messageLineContentItems[i++] = messageLineContentItem;
				}
			}
			// Only the first message text child is read; any others are ignored.
			Element messageTextElement = messageElement.getChild(
				TInoNamespace.MESSAGE_TEXT.getName(),
				inoNamespace);
			if (messageTextElement != null) {
				String code = messageTextElement.getAttributeValue(
					TInoNamespace.CODE.getName(),
					inoNamespace);
				String info = messageTextElement.getText();
				messageTextContentItem = responseContentItemFactory.
					newMessageTextContentItem(code, info);
			}
			TMessageContentItem messageContentItem =	responseContentItemFactory.
				newMessageContentItem(returnValue, messageLineContentItems, messageTextContentItem);
			// Called once per message element, each time with the same specifier.
			infoContent.putItem(TMessageContentItem.SPECIFIER, messageContentItem);
		}
	}

	/**
	 * Follows the same pattern as the message builder: one item per warning child, with the same
	 * return value fallback.
	 */
	private void setWarningContentItem(TResponseInfoContent infoContent, Document document) {
		Iterator itr = document.getRootElement().getChildren(
			TInoNamespace.WARNING.getName(),
			inoNamespace).iterator();
		while (itr.hasNext()) {
			TWarningLineContentItem warningLineContentItem = null;
			TWarningTextContentItem warningTextContentItem = null;
			Element warningElement = (Element) itr.next();
			String returnValue = warningElement.getAttributeValue(
				TInoNamespace.RETURN_VALUE.getName(),
				inoNamespace);
			if (returnValue == null || returnValue.equals("")) {
				returnValue = warningElement.getAttributeValue(
					TInoNamespace.RETURN_VALUE.getName());
			}
			// Only the first warning text child and the first warning line child are read, so at
			// most one of each goes into the item.
			Element warningTextElement = warningElement.getChild(
				TInoNamespace.WARNING_TEXT.getName(),
				inoNamespace);
			if (warningTextElement != null) {
				String code = warningTextElement.getAttributeValue(
					TInoNamespace.CODE.getName(),
					inoNamespace);
				String info = warningTextElement.getText();
				warningTextContentItem = responseContentItemFactory.
					newWarningTextContentItem(code, info);
			}
			Element warningLineElement = warningElement.getChild(
				TInoNamespace.WARNING_LINE.getName(),
				inoNamespace);
			if (warningLineElement != null) {
				String info = warningLineElement.getText();
				warningLineContentItem = responseContentItemFactory.
					newWarningLineContentItem(info);
			}
			TWarningContentItem warningContentItem =	responseContentItemFactory.
				newWarningContentItem(returnValue, warningTextContentItem, warningLineContentItem);
			infoContent.putItem(TWarningContentItem.SPECIFIER, warningContentItem);
		}
	}

	/**
	 * An XQuery element takes priority: when one is found, no XQL query item is created even if a
	 * query element also exists.
	 */
	private void setQueryContentItem(TResponseInfoContent infoContent, Document document) {
		Element rootElement = document.getRootElement();
		// Each of the two query kinds is looked up in its namespace first and then without a
		// namespace.
		Element xQueryElement = rootElement.getChild(
			TXQNamespace.XQUERY.getName(), xqNamespace);
		if (xQueryElement == null) {
			xQueryElement = rootElement.getChild(TXQNamespace.XQUERY.getName());
		}
		if (xQueryElement != null) {
			TXQueryContentItem xQueryContentItem =	responseContentItemFactory.
				newXQueryContentItem(xQueryElement.getText());
			infoContent.putItem(TXQueryContentItem.SPECIFIER, xQueryContentItem);
		} else {
			Element queryElement = rootElement.getChild(
				TXQLNamespace.QUERY.getName(),
				xqlNamespace);
			if (queryElement == null) {
				queryElement = rootElement.getChild(TXQLNamespace.QUERY.getName());
			}
			if (queryElement != null) {
				TQueryContentItem queryContentItem =	responseContentItemFactory.
					newQueryContentItem(queryElement.getText());
				infoContent.putItem(TQueryContentItem.SPECIFIER, queryContentItem);
			}
		}
	}

	/**
	 * Session data is read from attributes of the root element itself, not from a child element.
	 */
	private void setSessionContentItem(TResponseInfoContent infoContent, Document document) {
		Element rootElement = document.getRootElement();
		String sessionId = rootElement.getAttributeValue(
			TInoNamespace.SESSION_ID.getName(),
			inoNamespace);
		String sessionKey = rootElement.getAttributeValue(
			TInoNamespace.SESSION_KEY.getName(),
			inoNamespace);
		// Both the session id and the session key must be present; if either one is missing, no
		// session item is added.
		if (sessionId != null && sessionKey != null) {
			TSessionContentItem sessionContentItem =	responseContentItemFactory.
				newSessionContentItem(sessionId, sessionKey);
			infoContent.putItem(TSessionContentItem.SPECIFIER, sessionContentItem);
		}
	}

	/**
	 * Reads only the first object child. Its collection, doctype and id attributes are passed on
	 * even when null.
	 */
	private void setObjectContentItem(TResponseInfoContent infoContent, Document document) {
		Element objectElement = document.getRootElement().getChild(
			TInoNamespace.OBJECT.getName(),
			inoNamespace);
		if (objectElement != null) {
			String collection = objectElement.getAttributeValue(
				TInoNamespace.COLLECTION.getName(),
				inoNamespace);
			String doctype = objectElement.getAttributeValue(
				TInoNamespace.DOCTYPE.getName(),
				inoNamespace);
			String id = objectElement.getAttributeValue(
				TInoNamespace.ID.getName(),
				inoNamespace);
			TObjectContentItem objectContentItem =	responseContentItemFactory.
				newObjectContentItem(collection, doctype, id);
			infoContent.putItem(TObjectContentItem.SPECIFIER, objectContentItem);
		}
	}

	/**
	 * Reads handle and count from the cursor element, and positions and quantity from its current,
	 * next and previous children.
	 */
	private void setCursorContentItem(TResponseInfoContent infoContent, Document document) {
		Element cursorElement = document.getRootElement().getChild(
			TInoNamespace.CURSOR.getName(),
			inoNamespace);
		if (cursorElement != null) {
			// These stay null when the matching child element is missing, and the factory then
			// receives null for them.
			String currentPosition = null;
			String currentQuantity = null;
			String nextPosition = null;
			String previousPosition = null;
			String handle = cursorElement.getAttributeValue(
				TInoNamespace.HANDLE.getName(),
				inoNamespace);
			String count = cursorElement.getAttributeValue(
				TInoNamespace.COUNT.getName(),
				inoNamespace);
			Element currentElement = cursorElement.getChild(
				TInoNamespace.CURRENT.getName(),
				inoNamespace);
			Element nextElement = cursorElement.getChild(
				TInoNamespace.NEXT.getName(),
				inoNamespace);
			Element previousElement = cursorElement.getChild(
				TInoNamespace.PREVIOUS.getName(),
				inoNamespace);
			if (currentElement != null) {
				currentPosition = currentElement.getAttributeValue(
					TInoNamespace.POSITION.getName(),
					inoNamespace);
				currentQuantity = currentElement.getAttributeValue(
					TInoNamespace.QUANTITY.getName(),
					inoNamespace);
			}
			if (nextElement != null) {
				nextPosition = nextElement.getAttributeValue(
					TInoNamespace.POSITION.getName(),
					inoNamespace);
			}
			if (previousElement != null) {
				previousPosition = previousElement.getAttributeValue(
					TInoNamespace.POSITION.getName(),
					inoNamespace);
			}
			TCursorContentItem cursorContentItem =	responseContentItemFactory.
				newCursorContentItem(
					handle,
					currentPosition,
					currentQuantity,
					nextPosition,
					previousPosition,
					count);
			infoContent.putItem(TCursorContentItem.SPECIFIER, cursorContentItem);
		}
	}

	/**
	 * Only the first time child is read. Missing date, time or duration attributes reach the
	 * factory as null.
	 */
	private void setTimeContentItem(TResponseInfoContent infoContent, Document document) {
		Element timeElement = document.getRootElement().getChild(
			TInoNamespace.TIME.getName(),
			inoNamespace);
		if (timeElement != null) {
			String date = timeElement.getAttributeValue(
				TInoNamespace.DATE.getName(),
				inoNamespace);
			String time = timeElement.getAttributeValue(
				TInoNamespace.TIME.getName(),
				inoNamespace);
			String duration = timeElement.getAttributeValue(
				TInoNamespace.DURATION.getName(),
				inoNamespace);
			TTimeContentItem timeContentItem =	responseContentItemFactory.
				newTimeContentItem(date, time, duration);
			infoContent.putItem(TTimeContentItem.SPECIFIER, timeContentItem);
		}
	}

	/**
	 * Fills the query content from the result element. Its element children become XML objects,
	 * and every other node type is passed as text.
	 */
	private void setResponseQueryContent(
		Document document,
		String collection,
		String doctype) {
		Element rootElement = document.getRootElement();
		// An XQuery result element is tried before an XQL one.
		Element resultElement = rootElement.getChild(TXQNamespace.RESULT.getName(), xqNamespace);
		if (resultElement == null) {
			resultElement = rootElement.getChild(TXQLNamespace.RESULT.getName(), xqlNamespace);
		}
		// When there is no result element, the query content stays untouched.
		if (resultElement == null) return;

		List contentList = resultElement.getContent();
		// An empty result also returns early, before the query content is fetched from the
		// superclass.
		if (contentList.size() == 0) return;

		TResponseQueryContent queryContent = getResponseQueryContent();
		Iterator itr = contentList.iterator();
		while (itr.hasNext()) {
			Object contentObject = itr.next();
			// Each element child becomes its own XML object, tagged with the collection and
			// doctype taken from the header.
			if (contentObject instanceof Element) {
				TXMLObject xmlObject = TXMLObject.newInstance(contentObject);
				xmlObject.setCollection(collection);
				xmlObject.setDoctype(doctype);
				queryContent.add(xmlObject);
			} else if (contentObject instanceof Text) {
				// setText runs once for each non-element node in document order, so a result that
				// mixes elements with whitespace or text makes several calls.
				queryContent.setText(((Text)contentObject).getText());
			} else if (contentObject instanceof CDATA) {
				queryContent.setText(((CDATA)contentObject).getText());
			} else {
				// Any other node type, such as a comment, is passed as its string form.
				queryContent.setText(contentObject.toString());
			}
		}
	}

}
