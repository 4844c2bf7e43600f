/*
 * Parses a response stream into a DOM document and turns its namespaced elements into response
 * content items. doInterpret reads the stream and always fills the info content with message,
 * warning, query, session, object, cursor and time items. It fills the query content only when an
 * XQL or XQ result element occurs exactly once, and it tags each result object with the collection
 * and doctype from the stream header. The constructor caches the namespace URIs and the item
 * factory, which every lookup uses. Any exception while interpreting is wrapped in a
 * TStreamInterpretException.
 */
package com.zallador.tamino.db.api.response.dom;

import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamHeader;
import com.zallador.tamino.db.api.namespace.TInoNamespace;
import com.zallador.tamino.db.api.namespace.TXQLNamespace;
import com.zallador.tamino.db.api.namespace.TXQNamespace;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.dom.TDOMReader;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TDOMInputStreamInterpreter extends TInputStreamInterpreter {

	/**
	 * Namespace URIs set once by initialize and passed to every getElementsByTagNameNS and
	 * getAttributeNS call. While they are null, no namespaced element would match.
	 */
	private String inoNamespace = null;
	private String xqlNamespace = null;
	private String xqNamespace = null;
	
	/**
	 * Holds the most recently parsed document; each doInterpret call replaces it.
	 */
	private Document document = null;
	private TResponseContentItemFactory responseContentItemFactory = null;

	public TDOMInputStreamInterpreter() {
		// Runs before any interpretation so that the namespace fields and the factory are ready
		// for doInterpret.
		initialize();
	}
	
	/**
	 * Accepts every property and value and stores nothing, so no property changes how streams are
	 * read.
	 */
	public void setProperty(String property, Object value) {
	}
	
	/**
	 * Parses the whole stream first, then derives the info content and the optional query content
	 * from the same document.
	 */
	protected void doInterpret(TInputStream inputStream) throws TStreamInterpretException {
		try {
			document = new TDOMReader().read(inputStream);		
			TStreamHeader streamHeader = inputStream.getHeader();
			setResponseInfoContent(document);
			
			Element docElem = document.getDocumentElement();
			// getElementsByTagNameNS searches all descendants, not just direct children. A result
			// element nested anywhere in the response counts toward these totals.
			NodeList xqlResultNL = docElem.getElementsByTagNameNS(xqlNamespace, TXQLNamespace.RESULT.getName());
			NodeList xqResultNL = docElem.getElementsByTagNameNS(xqNamespace, TXQNamespace.RESULT.getName());
			// The test needs exactly one match in either namespace. For example, two XQL results
			// and no XQ result skip query content entirely.
			if (xqlResultNL.getLength() == 1  || xqResultNL.getLength() == 1) {
				// The collection and doctype come from the X-INO-Collection and X-INO-Doctype
				// header values and are stamped on every result object.
				setResponseQueryContent(document, streamHeader.getValue("X-INO-Collection"),streamHeader.getValue("X-INO-Doctype"));
			}
		} catch (Exception e) {
			throw new TStreamInterpretException(TResponseDomMessages.TAJRDE1201, e);
		}		
	}
	
	private void initialize() {
		inoNamespace = TInoNamespace.getInstance().getUri();
		xqlNamespace = TXQLNamespace.getInstance().getUri();
		xqNamespace = TXQNamespace.getInstance().getUri();
		responseContentItemFactory = TResponseContentItemFactory.getInstance();
	}
	
	/**
	 * Each helper looks up its own elements in the document and stores its items under its own
	 * specifier. A helper that finds nothing adds nothing.
	 */
	private void setResponseInfoContent(Document document) {
		TResponseInfoContent responseInfoContent = getResponseInfoContent();
		setMessageContentItem(responseInfoContent, document);
		setWarningContentItem(responseInfoContent, document);
		setQueryContentItem(responseInfoContent, document);
		setSessionContentItem(responseInfoContent, document);
		setObjectContentItem(responseInfoContent, document);
		setCursorContentItem(responseInfoContent, document);
		setTimeContentItem(responseInfoContent, document);
	}

	/**
	 * Builds one message item per message element and calls putItem once for each under the same
	 * specifier. How several messages are kept therefore depends on putItem.
	 */
	private void setMessageContentItem(TResponseInfoContent infoContent, Document document) {
		Element docElem = document.getDocumentElement();
		NodeList messageNL = docElem.getElementsByTagNameNS(inoNamespace, TInoNamespace.MESSAGE.getName());

		for(int i = 0 ; i < messageNL.getLength() ; i++) {
			Element messageElem = (Element)messageNL.item(i);
			String returnValue = messageElem.getAttributeNS(inoNamespace, TInoNamespace.RETURN_VALUE.getName());
			
			// MessageLines
			TMessageLineContentItem[] messageLineContentItems = null;
			NodeList messageLineNL = messageElem.getElementsByTagNameNS(inoNamespace, TInoNamespace.MESSAGE_LINE.getName());
			if (messageLineNL.getLength() > 0) {
				messageLineContentItems = new TMessageLineContentItem[messageLineNL.getLength()];
				for(int j = 0 ; j < messageLineNL.getLength() ; j++) {
					Element messageLineElem = (Element)messageLineNL.item(j);
					String subject = messageLineElem.getAttributeNS(inoNamespace, TInoNamespace.SUBJECT.getName());
					String unit = messageLineElem.getAttributeNS(inoNamespace, TInoNamespace.UNIT.getName());
					// Only the first child's node value is used, and it is an empty string when
					// the element has no children. If the first child is an element rather than
					// text, DOM returns null for its node value.
					String line = (messageLineElem.getFirstChild() != null) ? messageLineElem.getFirstChild().getNodeValue() : "";
					TMessageLineContentItem messageLineContentItem = responseContentItemFactory.newMessageLineContentItem(subject, line);
					// DOM getAttributeNS returns an empty string for a missing attribute, so the
					// unit is attached only when it is present and non-empty.
					if (unit != null && !unit.equals("")) {
						messageLineContentItem.addAttribute(TInoNamespace.UNIT.getQualifiedName(), unit);
					}
					messageLineContentItems[j] = messageLineContentItem;
				}
			}
			
			// MessageText
			TMessageTextContentItem messageTextContentItem = null;
			NodeList messageTextNL = messageElem.getElementsByTagNameNS(inoNamespace, TInoNamespace.MESSAGE_TEXT.getName());
			// Only the first message text element is used. On an empty list item(0) returns null,
			// which leaves the text item null.
			Node messageTextNode = messageTextNL.item(0);
			if (messageTextNode != null) {
				String code = ((Element)messageTextNode).getAttributeNS(inoNamespace, TInoNamespace.CODE.getName());
				String line = (messageTextNode.getFirstChild() != null) ? messageTextNode.getFirstChild().getNodeValue() : "";
				messageTextContentItem = responseContentItemFactory.newMessageTextContentItem(code, line);
			}
			TMessageContentItem messageContentItem = responseContentItemFactory.newMessageContentItem(returnValue, messageLineContentItems, messageTextContentItem);
			infoContent.putItem(TMessageContentItem.SPECIFIER, messageContentItem);
		}
	}

	/**
	 * Mirrors the message handling: one warning item per warning element, all put under the same
	 * specifier. Each warning holds at most one text item and one line item.
	 */
	private void setWarningContentItem(TResponseInfoContent infoContent, Document document) {
		Element docElem = document.getDocumentElement();
		NodeList warningNL = docElem.getElementsByTagNameNS(inoNamespace, TInoNamespace.WARNING.getName());

		for(int i = 0 ; i < warningNL.getLength() ; i++) {
			Element warningElem = (Element)warningNL.item(i);
			String returnValue = warningElem.getAttributeNS(inoNamespace, TInoNamespace.RETURN_VALUE.getName());

			// WarningText
			TWarningTextContentItem warningTextContentItem = null;
			NodeList warningTextNL = warningElem.getElementsByTagNameNS(inoNamespace, TInoNamespace.WARNING_TEXT.getName());
			// Only the first warning text is taken, and its code comes from the namespaced code
			// attribute.
			Node warningTextNode = warningTextNL.item(0);
			if (warningTextNode != null) {
				String code = ((Element)warningTextNode).getAttributeNS(inoNamespace, TInoNamespace.CODE.getName());
				String line = (warningTextNode.getFirstChild() != null) ? warningTextNode.getFirstChild().getNodeValue() : "";
				warningTextContentItem = responseContentItemFactory.newWarningTextContentItem(code, line);
			}
			

			// WarningLine
			TWarningLineContentItem warningLineContentItem = null;
			NodeList warningLineNL = warningElem.getElementsByTagNameNS(inoNamespace, TInoNamespace.WARNING_LINE.getName());
			// Only the first warning line is kept, and unlike message lines it carries no subject
			// or unit.
			Node warningLineNode = warningLineNL.item(0);
			if (warningLineNode != null) {
				String line = (warningLineNode.getFirstChild() != null) ? warningLineNode.getFirstChild().getNodeValue() : "";
				warningLineContentItem = responseContentItemFactory.newWarningLineContentItem(line);
			}

			TWarningContentItem warningContentItem = responseContentItemFactory.newWarningContentItem(returnValue, warningTextContentItem, warningLineContentItem);
			infoContent.putItem(TWarningContentItem.SPECIFIER, warningContentItem);
		}
	}

	/**
	 * An XQuery element takes precedence. The XQL query element is looked up only when no XQuery
	 * element exists, so at most one query item is stored.
	 */
	private void setQueryContentItem(TResponseInfoContent infoContent, Document document){
		Element docElem = document.getDocumentElement();
		
		// TXQueryContentItem
		NodeList xqueryNL = docElem.getElementsByTagNameNS(xqNamespace, TXQNamespace.XQUERY.getName());
		Node xqueryNode = xqueryNL.item(0);
		if (xqueryNode != null) {
			// The query text is the first child's value, or an empty string when the element is
			// empty.
			TXQueryContentItem queryContentItem = responseContentItemFactory.newXQueryContentItem((xqueryNode.getFirstChild() != null) ? xqueryNode.getFirstChild().getNodeValue() : "");
			infoContent.putItem(TXQueryContentItem.SPECIFIER, queryContentItem);
		} else {
			// TQueryContentItem
			NodeList queryNL = docElem.getElementsByTagNameNS(xqlNamespace, TXQLNamespace.QUERY.getName());
			Node queryNode = queryNL.item(0);
			if (queryNode != null) {
				TQueryContentItem queryContentItem = responseContentItemFactory.newQueryContentItem((queryNode.getFirstChild() != null) ? queryNode.getFirstChild().getNodeValue() : "");
				infoContent.putItem(TQueryContentItem.SPECIFIER, queryContentItem);
			}
		}			
		
	}
	
	private void setSessionContentItem(TResponseInfoContent infoContent, Document document) {
		Element docElem = document.getDocumentElement();
		// Session attributes are read from the document element itself rather than from a
		// descendant.
		String sessionId = docElem.getAttributeNS(inoNamespace, TInoNamespace.SESSION_ID.getName());
		String sessionKey = docElem.getAttributeNS(inoNamespace, TInoNamespace.SESSION_KEY.getName());
		// Both values must be non-empty. Because DOM yields an empty string for a missing
		// attribute, a response carrying only a session id stores no session item.
		if (sessionId != null && sessionKey != null && sessionId.length() > 0 && sessionKey.length() > 0) {
			TSessionContentItem sessionContentItem = responseContentItemFactory.newSessionContentItem(sessionId, sessionKey);
			infoContent.putItem(TSessionContentItem.SPECIFIER, sessionContentItem);
		}
	}	

	private void setObjectContentItem(TResponseInfoContent infoContent, Document document) {
		Element docElem = document.getDocumentElement();
		NodeList objectNL = docElem.getElementsByTagNameNS(inoNamespace, TInoNamespace.OBJECT.getName());
		// Only the first object element is used. Missing collection, doctype or id attributes are
		// passed on as empty strings.
		Node objectNode = objectNL.item(0);
		if (objectNode != null) {
			String collection = ((Element)objectNode).getAttributeNS(inoNamespace, TInoNamespace.COLLECTION.getName());
			String doctype = ((Element)objectNode).getAttributeNS(inoNamespace, TInoNamespace.DOCTYPE.getName());
			String id = ((Element)objectNode).getAttributeNS(inoNamespace, TInoNamespace.ID.getName());
			TObjectContentItem objectContentItem = responseContentItemFactory.newObjectContentItem(collection, doctype, id);
			infoContent.putItem(TObjectContentItem.SPECIFIER, objectContentItem);
		}
	}	
	
	private void setCursorContentItem(TResponseInfoContent infoContent, Document document) {
		Element docElem = document.getDocumentElement();
		NodeList cursorNL = docElem.getElementsByTagNameNS(inoNamespace, TInoNamespace.CURSOR.getName());
		// Only the first cursor element is used. Its handle and count become empty strings when
		// absent.
		Node cursorNode = cursorNL.item(0);
		if (cursorNode != null) {
			String handle = ((Element)cursorNode).getAttributeNS(inoNamespace, TInoNamespace.HANDLE.getName());
			String count = ((Element)cursorNode).getAttributeNS(inoNamespace, TInoNamespace.COUNT.getName());
			
			Node currentNode = ((Element)cursorNode).getElementsByTagNameNS(inoNamespace, TInoNamespace.CURRENT.getName()).item(0);
			Node nextNode = ((Element)cursorNode).getElementsByTagNameNS(inoNamespace, TInoNamespace.NEXT.getName()).item(0);
			Node previousNode = ((Element)cursorNode).getElementsByTagNameNS(inoNamespace, TInoNamespace.PREVIOUS.getName()).item(0);
			// Positions and the quantity are null when the current, next or previous child element
			// is missing. They are an empty string when the element exists but lacks the
			// attribute, and the cursor item receives both cases as-is.
			String currentPosition = (currentNode != null) ? ((Element)currentNode).getAttributeNS(inoNamespace, TInoNamespace.POSITION.getName()) : null ;
			String currentQuantity = (currentNode != null) ? ((Element)currentNode).getAttributeNS(inoNamespace, TInoNamespace.QUANTITY.getName()) : null ;
			String nextPosition = (nextNode != null) ? ((Element)nextNode).getAttributeNS(inoNamespace, TInoNamespace.POSITION.getName()) : null ;
			String prevPosition = (previousNode != null) ? ((Element)previousNode).getAttributeNS(inoNamespace, TInoNamespace.POSITION.getName()) : null ;
			
			TCursorContentItem cursorContentItem = responseContentItemFactory.newCursorContentItem(handle, currentPosition, currentQuantity, nextPosition, prevPosition, count);
			infoContent.putItem(TCursorContentItem.SPECIFIER, cursorContentItem);
		} 
	}	
	
	private void setTimeContentItem(TResponseInfoContent infoContent, Document document) {
		Element docElem = document.getDocumentElement();
		NodeList timeNL = docElem.getElementsByTagNameNS(inoNamespace, TInoNamespace.TIME.getName());
		// The TIME name serves both as the element name and as one of its attribute names.
		Node timeNode = timeNL.item(0);
		if (timeNode != null) {
			String date = ((Element)timeNode).getAttributeNS(inoNamespace, TInoNamespace.DATE.getName());
			String time = ((Element)timeNode).getAttributeNS(inoNamespace, TInoNamespace.TIME.getName());
			String duration = ((Element)timeNode).getAttributeNS(inoNamespace, TInoNamespace.DURATION.getName());
			TTimeContentItem timeContentItem = responseContentItemFactory.newTimeContentItem(date, time, duration);
			infoContent.putItem(TTimeContentItem.SPECIFIER, timeContentItem);
		}
	}
	

	/**
	 * Prefers the first XQ result and falls back to the first XQL result. If doInterpret passed
	 * because XQL matched once while XQ matched twice, the first XQ result is still used here.
	 */
	private void setResponseQueryContent(Document document, String collectionName, String doctypeName) {
		Element docElem = document.getDocumentElement();
		NodeList xqueryResultNL = docElem.getElementsByTagNameNS(xqNamespace, TXQNamespace.RESULT.getName());
		Node resultNode = xqueryResultNL.item(0);
		if (resultNode == null) {
			NodeList xqlResultNL = docElem.getElementsByTagNameNS(xqlNamespace, TXQLNamespace.RESULT.getName());
			resultNode = xqlResultNL.item(0);
		}
		
		if (resultNode != null) {
			NodeList nodeNL = resultNode.getChildNodes();
			// An empty result element adds nothing and does not even fetch the query content.
			if (nodeNL.getLength() != 0) {
				TXMLObject xmlObject = null;
				TResponseQueryContent responseQueryContent = getResponseQueryContent();
				for(int i = 0 ; i < nodeNL.getLength() ; i++) {
					Node node = nodeNL.item(i);
					// Element children each become an XML object tagged with the header collection
					// and doctype. Every other child, including whitespace text between elements,
					// passes its value to setText once per child, in document order.
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						xmlObject = TXMLObject.newInstance(nodeNL.item(i));
						xmlObject.setCollection(collectionName);
						xmlObject.setDoctype(doctypeName);
						responseQueryContent.add(xmlObject);
					} else {
						responseQueryContent.setText(node.getNodeValue());
					}
				}				
			}
		}
	}	
}
