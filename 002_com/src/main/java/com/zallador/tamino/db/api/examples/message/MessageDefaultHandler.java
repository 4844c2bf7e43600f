package com.zallador.tamino.db.api.examples.message;

import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * MessageDefaultHandler manages the Message instances: the Message currently being
 * processed and the list of all Messages found so far.
 * <br><br>
 * The handler uses mainly the SAX methods to process the elements.
 * <br><br>
 *  Because the operations of the <code>ElementDefaultHandler</code> and <code>DocumentDefaultHandler</code>
 * objects are almost the same, they are delegated to this
 * class. The reason for delegation is to avoid double maintenance, because the operations of the 
 * DocumentDefaultHandlers and the ElementDefaultHandler
 * are almost equal.
 *  
 */
public class MessageDefaultHandler extends DefaultHandler {
    // indicates that an element <Message> is found
    private boolean hasStarted = false;
    // The Message processed by this handler
    private Message message = null;
    // contains all Message instances found
    private ArrayList messages = new ArrayList();

    /**
     * Resets this handler for used with new SAX parsing session.
     * 
     * @see org.xml.sax.helpers.DefaultHandler#startDocument()
     */
    public void startDocument() throws SAXException {
        // Each SAX parse starts with an empty message list and no Message in progress.
        reset();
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
    public final void startElement(String uri, String localName, String qName, Attributes atts)
            throws SAXException {
        // The match is on localName, which is empty when namespace processing is off; in that case
        // no Message is ever started. Only the first Message opens a new instance while none is
        // open.
        if (! hasStarted && localName.equals(Message.TAG_NAME)) {
            hasStarted = true;
            this.message = new Message();
        }
        // the attributes we get must be stored in the Message
        if (hasStarted) {
        for (int i = 0; i < atts.getLength(); i++) {
           // The attributes of every element reaching this point are stored on the current
           // Message, not just those of the Message element itself.
           message.appendAttribute(atts.getQName(i), atts.getValue(i));
        }
        }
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
    public final void endElement(String uri, String localName, String qName)
            throws SAXException {
        // A Message is added to the list only when its end tag is seen. Afterwards, character data
        // outside a Message is ignored, because hasStarted is false again.
        if (hasStarted && localName.equals(Message.TAG_NAME)) {
            this.messages.add(this.message);
            this.message = null;
            this.hasStarted = false;
        }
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
    public final void characters(char[] ch, int start, int length) throws SAXException {
        if (hasStarted) {
            message.appendContent(ch, start, length);
        }
    }

    /**
     * Gets the document which this handler has currently populated.
     * 
     * @return the processed document.
     */
    public Message getFirstMessage() {
        // Returns null while the list is empty. Otherwise it returns the earliest completed
        // Message.
        return (messages.size() > 0 ? (Message) (messages.get(0)) : null);
    }

    /**
     * Gets an <code>Iterator</code>-Object for all populated
     * <code>Message</code> instances. This method has only relevance if using
     * the <code>ElementDefaultHandler</code>. In case of an document, this
     * method will find just one document.
     * @return an <code>Iterator</code>-Object for all populated <code>Message</code>-instances.
     * @see java.util.Iterator
     */
    public Iterator getMessageIterator() {
        return messages.iterator();
    }

    /**
     * Resets this handler.
     */
    public void reset() {
        this.hasStarted = false;
        this.message = null;
        // Completed messages are discarded along with the one in progress.
        messages.clear();
    }
}
