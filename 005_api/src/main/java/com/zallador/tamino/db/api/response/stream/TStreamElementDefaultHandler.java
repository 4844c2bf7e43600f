package com.zallador.tamino.db.api.response.stream;

import com.zallador.tamino.db.api.objectModel.sax.TSAXElement;
import com.zallador.tamino.db.api.objectModel.sax.TSAXElementDefaultHandler;
import com.zallador.tamino.db.api.objectModel.stream.TStreamWritingDeclHandler;
import com.zallador.tamino.db.api.objectModel.stream.TStreamWritingLexicalHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This <code>TSAXElementDefaultHandler</code> determines the top-level XML nodes
 * in the result and creates <code>TStreamElement</code>s for those nodes.
 * <p>
 * Every SAX event is written back as characters into the
 * <code>TStreamElement</code> of the current top-level node.
 * The declaration and lexical handlers are redirected to the
 * writer of that element as well.
 * <p>
 * These <code>TStreamElement</code> objects are stored
 * internally and the <code>TStreamInputStreamInterpreter</code>
 * can retrieve them by <code>getElementIterator</code>. 
 * 
 * @see TStreamElement
 * @see TStreamWritingLexicalHandler
 * @see TStreamWritingDeclHandler
 * @see com.zallador.tamino.db.api.response.stream
 */
public class TStreamElementDefaultHandler extends TSAXElementDefaultHandler implements org.xml.sax.ext.LexicalHandler {
    
    /**
     * Constructs the default event handler.
     * <p>
     *
     * @param declHandler a <code>TStreamWritingDeclHandler</code>
     * @param lexicalHandler a <code>TStreamWritingLexicalHandler</code>
     */
    public TStreamElementDefaultHandler(TStreamWritingDeclHandler declHandler,
                               TStreamWritingLexicalHandler lexicalHandler) {
    	super();
        this.elementDeclHandler = declHandler;
        this.elementLexicalHandler = lexicalHandler;
        this.startElementBuffer = new StringBuffer();
        this.streamElementList = new java.util.ArrayList();
    }

    /**
     * Gives the first found <code>TStreamElement</code>.
     * <p>
     *
     * @return a <code>TStreamElement</code>, or <code>null</code> if there is none
     * 
	 */

	public TSAXElement getFirstElement() {
		return (streamElementList.size()>0 ? (TStreamElement)streamElementList.get(0): null);
	}

	/**
	* Gives a complete iterator on all 
	* <code>TStreamElement</code>s.
	* <p>
	*
	* @return an <code>java.util.Iterator</code>
	*
	*/
	public java.util.Iterator getElementIterator() {
		return (streamElementList.iterator());
	}

	/**
     * Handles the event that the document start is
     * reached. Does nothing.
     * <p>
     * 
     * @exception SAXException a <code>SAXException</code> 
     * is thrown when there is a SAX specific error.
     * 
     * @see org.xml.sax.ContentHandler
     */
	public void startDocument() throws org.xml.sax.SAXException {
		// does nothing
	}

    
    /**
     * Handles the event that a processing instruction 
     * tag has been reached. It is written to the current element.
     * <p>
     * 
     * @param target a <code>String</code> as the target 
     * of the processing instruction
     * @param data a <code>String</code> as the data 
     * of the processing instruction
     * 
     * @exception SAXException a <code>SAXException</code> is thrown when there is a SAX specific error.
     * 
     * @see org.xml.sax.ContentHandler
     */
	public void processingInstruction(String target, String data) throws org.xml.sax.SAXException {
		// Target and data are joined by one space, e.g. target "xml-stylesheet" with data
		// "href=\"a\"" gives <?xml-stylesheet href="a"?>.
		// Instructions before the first element of the current response are ignored.
		if (this.streamElementList.isEmpty()) {
			return;
		}
		write("<?" + target + " " + data + "?>");
	}
    
	/**
     * Handles the event that a start tag has been
     * reached. A start tag on level 0 begins a new
     * <code>TStreamElement</code>.
     * <p>
     *
     * @param namespaceURI a <code>String</code> with the URI of the element namespace
     * @param localName a <code>String</code> with the local name of the element
     * @param qName a <code>String</code> with the element qualified name
     * @param atts the attributes of the element
     *
	 * @exception SAXException a <code>SAXException</code> is thrown when there is a SAX specific error.
     * 
     * @see org.xml.sax.ContentHandler
     */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws org.xml.sax.SAXException {

		// Level 0 means no element is open, so every top-level start tag opens a new
		// TStreamElement; nested start tags go into the current one. Events arriving before the
		// first start tag have no current element, and the resulting exception reaches the parser
		// as a SAXException.
		if (currentLevel==0) {
			appendStreamElement();
		}
		// The qualified name is written, not the namespace URI, so the copied text keeps the
		// prefixes of the source.
		if (atts.getLength()>0) {
			// The buffer is reused across start tags and must be emptied first, or earlier tags
			// would be written again.
			startElementBuffer.delete(0,startElementBuffer.length());
			startElementBuffer.append("<"+qName);
			for (int i=0; i<atts.getLength(); i++) {
				// For qName "a" and attribute x with value 1<2, this produces <a x="1&lt;2">.
				startElementBuffer.append(" "+atts.getQName(i)+"=\""+escapeAttributeValue(atts.getValue(i))+"\"");
			}
			startElementBuffer.append(">");		
			write(startElementBuffer.toString());
		} else {
			write("<"+qName+">");
		}
		// The level is raised only after the tag is written, so the check above sees 0 only for
		// top-level tags.
		currentLevel++;
			
	}
	
	/**
     * Handles the event that a end tag is reached
     * by the XML reading process.
     * <p>
     *
     * @param namespaceURI a <code>String</code> with the URI of the element namespace
     * @param localName a <code>String</code> with the local name of the element
     * @param qName a <code>String</code> with the element qualified name
     *
	 * @exception SAXException a <code>SAXException</code> is thrown when there is a SAX specific error.
     * 
     * @see org.xml.sax.ContentHandler
     */
	 
	public void endElement(String namespaceURI, String localName, String qName) throws org.xml.sax.SAXException {
		write("</"+qName+">");
		// Returning to 0 closes the current top-level element; the next start tag begins a new
		// one.
		currentLevel--;
	}
	
	/**
     * Handles the event that character data is read from
     * the XML source while parsing.
     * <p>
     *
     * @param ch an <code>char</code> array with the XML source content
     * @param start an <code>int</code> with the startoffset
     * @param length an <code>int</code> indicating the number of characters
     * 
	 * @exception SAXException a <code>SAXException</code> is thrown when there is a SAX specific error.
     * 
     * @see org.xml.sax.ContentHandler
     */
	public void characters(char[] ch, int start, int length) throws org.xml.sax.SAXException {
		// CDATA content is copied as is; the lexical handler writes the CDATA markers.
		if (this.withinCDATA) {
			write(ch,start,length);
		} else {
			write(escapeAttributeValue(new String(ch,start,length)));
		}
	}

	public void startCDATA() { this.withinCDATA = true; }
	public void endCDATA() { this.withinCDATA = false; }
	public void startDTD(String name, String publicId, String systemId) {}
	public void endDTD() {}
	public void startEntity(String name) {}
	public void endEntity(String name) {}
	public void comment(char[] ch, int start, int length) {}

	/**
     * Discards all collected <code>TStreamElement</code>s.
     * <p>
     */
	public void clear() {
		// currentLevel and currentElement are left as they are; only the buffer and the collected
		// elements are dropped.
		this.startElementBuffer = new StringBuffer();
		this.streamElementList.clear();
	}
	
	final protected java.io.Writer getElementWriter() {
		return (this.currentElement.getWriter());
	}

	/**
	 * ContentHandler callbacks may only throw SAXException, so the IOException is wrapped and
	 * passed to the parser.
	 */
	private void write(String characters) throws SAXException {
		try {
	        this.currentElement.writeContent(characters);
		} catch (Exception e) { throw new SAXException(e); }	
	}
	
    private void write(char[] character,int start,int count) throws SAXException {
		try {
	        this.currentElement.writeContent(character,start,count);
		} catch (Exception e) { throw new SAXException(e); }	
   }

	// escapes the characters that would break a double-quoted attribute value
	private static String escapeAttributeValue(String value) {
		if (value == null) {
			return null;
		}
		// & must be replaced first; otherwise the & of &lt; and &quot; would be escaped again.
		// Example: a"b&c becomes a&quot;b&amp;c.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private void appendStreamElement() {
		this.currentElement = new TStreamElement();
		
		// Both handlers are pointed at the new element before any further events, so comments,
		// CDATA and DTD output land in the element being built.
		this.elementDeclHandler.setWriter(this.currentElement.getWriter());
		this.elementLexicalHandler.setWriter(this.currentElement.getWriter());		

		// The list keeps document order, so getFirstElement and getElementIterator return elements
		// in the order they appeared.
		this.streamElementList.add(this.currentElement);
	}
	
	private StringBuffer startElementBuffer       = null;
	private int currentLevel                      = 0;
	private boolean withinCDATA                   = false;
	private TStreamElement currentElement         = null;
	private java.util.ArrayList streamElementList = null;
	
	private TStreamWritingDeclHandler    elementDeclHandler = null;
	private TStreamWritingLexicalHandler elementLexicalHandler = null;	
}
