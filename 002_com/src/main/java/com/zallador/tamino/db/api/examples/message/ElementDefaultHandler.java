package com.zallador.tamino.db.api.examples.message;

import com.zallador.tamino.db.api.objectModel.sax.TSAXElement;
import com.zallador.tamino.db.api.objectModel.sax.TSAXElementDefaultHandler;

import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * ElementDefaultHandler implements how to populate a TSAXElement, which in this example is
 * a Message. In this tutorial, its purpose is to delegate all methods to the MessageDefaultHandler.
 * The reason for delegation is to avoid double maintenance, because the operations of the
 * ElementDefaultHandler are almost equal to the operations of the DocumentDefaultHandler.
 */
public class ElementDefaultHandler extends TSAXElementDefaultHandler {
    // the handler
    private MessageDefaultHandler messageDefaultHandler = null;

    /**
     * Constructor.
     * 
     * @param messageDefaultHandler
     *            The <code>MessageDefaultHandler</code> to delegate to.
     */
    public ElementDefaultHandler(MessageDefaultHandler messageDefaultHandler) {
        // The handler is shared with DocumentDefaultHandler. Resetting through either wrapper
        // clears the state both of them read.
        this.messageDefaultHandler = messageDefaultHandler;
    }

    /**
     * Gets the first populated <code>TSAXElement</code>.
     * 
     * @return the first populated <code>TSAXElement</code>.
     */
    public TSAXElement getFirstElement() {
        // Returns null when no Message has been completed. When several have been completed, this
        // is the one closed earliest.
        return messageDefaultHandler.getFirstMessage();
    }

    /**
     * Gets an <code>Iterator</code>-Object for all populated <code>TSAXElement</code>- Instances.
     * 
     * @return an <code>Iterator</code>-Object for all populated <code>TSAXElement</code>-Instances.
     * 
     * @see java.util.Iterator
     */
    public Iterator getElementIterator() {
        // This is an iterator over the shared handler's live list, not over a copy. A reset or
        // another completed Message while it is in use makes its next call throw
        // ConcurrentModificationException.
        return messageDefaultHandler.getMessageIterator();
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
        // reusable procedure to create an Message
        messageDefaultHandler.startElement(uri, localName, qName, atts);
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
        // reusable procedure to create an Message
        messageDefaultHandler.endElement(uri, localName, qName);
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
        // reusable procedure to create an Message
        messageDefaultHandler.characters(ch, start, length);
    }

    /**
     * Resets the Message within MessageDefaultHandler and removes all created Messages held by
     * the MessageDefaultHandler.
     */
    public void reset() {
        // This drops every completed Message as well as the one in progress, including those seen
        // by DocumentDefaultHandler.getDocument.
        messageDefaultHandler.reset();
    }
}
