package com.zallador.tamino.db.api.examples.message;

import com.zallador.tamino.db.api.objectModel.sax.TSAXDocument;
import com.zallador.tamino.db.api.objectModel.sax.TSAXDocumentDefaultHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * DocumentDefaultHandler implements how to populate a TSAXDocument, which in this example is
 * a Message. In this tutorial, its purpose is to delegate all methods to a
 * MessageDefaultHandler. The reason for delegation is to avoid double maintenance,
 * because the operations of the DocumentDefaultHandler
 * are almost equal to the operations of the ElementDefaultHandler.
 */
public class DocumentDefaultHandler extends TSAXDocumentDefaultHandler {
    // the handler
    private MessageDefaultHandler messageDefaultHandler = null;

    /**
     * Constructor. 
     * 
     * @param messageDefaultHandler
     *            The <code>MessageDefaultHandler</code> to delegate to.
     */
    public DocumentDefaultHandler(MessageDefaultHandler messageDefaultHandler) {
        // This handler and the ElementDefaultHandler built from the same MessageDefaultHandler
        // share one state, so a clear or reset through either one is seen by both.
        this.messageDefaultHandler = messageDefaultHandler;
    }

    /**
     * Gets the first populated document.
     * 
     * @return the first populated document.
     */
    public TSAXDocument getDocument() {
        // Returns the first completed Message, or null if no closing Message tag has been seen
        // since the last reset. Messages still being parsed are not counted.
        return messageDefaultHandler.getFirstMessage();
    }

    /**
     * Receive notification of the start of an element.
     * 
     * @param uri
     *            The namespace-URI, or the empty string if namespace processing is not performed.
     * @param localName
     *            The local name, or the empty string if namespace processing is not performed.
     * @param qName
     *            The complete qualified name of the element (prefix, if any, plus tag name)
     * @param atts
     *            The attributes.
     * @throws SAXException
     *             An exception occurred.
     */
    public void startElement(String uri, String localName, String qName, Attributes atts)
            throws SAXException {
        // Plain forwarding with no filtering. A Message is recognized only by the shared handler's
        // localName check.
        this.messageDefaultHandler.startElement(uri, localName, qName, atts);
    }

    /**
     * Receive notification of the end of an element.
     * 
     * @param uri
     *            The namespace-URI, or the empty string if namespace processing is not performed.
     * @param localName
     *            The local name, or the empty string if namespace processing is not performed.
     * @param qName
     *            The complete qualified name of the element (prefix, if any, plus tag name)
     * @throws SAXException
     *             An exception occurred.
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
        this.messageDefaultHandler.endElement(uri, localName, qName);
    }

    /**
     * Receive notification of character data inside an element.
     * 
     * @param ch
     *            The characters.
     * @param start
     *            The start position in the character array.
     * @param length
     *            The number of characters to use from the character array.
     * @throws SAXException
     *             An exception occurred.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        this.messageDefaultHandler.characters(ch, start, length);
    }

    /**
     * Clear the handler.
     */
    public void clear() {
        // This resets the shared MessageDefaultHandler. That also discards the messages the
        // ElementDefaultHandler would return through getFirstElement and getElementIterator.
        this.messageDefaultHandler.reset();
    }
}
