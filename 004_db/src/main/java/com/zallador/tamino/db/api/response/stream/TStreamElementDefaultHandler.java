/*
 * Acts as the SAX content handler that re-serializes a parsed response into one text buffer per
 * top-level element. A depth counter shows when a new top-level element begins. Each such start
 * creates a TStreamElement and points the shared declaration and lexical writing handlers at its
 * writer, so tags, text and processing instructions all land in that element's buffer. clear must
 * run between responses to drop the previous response's elements, which callers fetch through
 * getFirstElement and getElementIterator.
 */
package com.zallador.tamino.db.api.response.stream;

import com.zallador.tamino.db.api.objectModel.sax.TSAXElement;
import com.zallador.tamino.db.api.objectModel.sax.TSAXElementDefaultHandler;
import com.zallador.tamino.db.api.objectModel.stream.TStreamWriterHelper;
import com.zallador.tamino.db.api.objectModel.stream.TStreamWritingDeclHandler;
import com.zallador.tamino.db.api.objectModel.stream.TStreamWritingLexicalHandler;

import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

public class TStreamElementDefaultHandler extends TSAXElementDefaultHandler
    implements LexicalHandler {

  public TStreamElementDefaultHandler(TStreamWritingDeclHandler elementDeclHandler,
		  TStreamWritingLexicalHandler elementLexicalHandler) {
    this.elementDeclHandler = elementDeclHandler;
    this.elementLexicalHandler = elementLexicalHandler;
    startElementBuffer = new StringBuffer();
    streamElementList = new ArrayList();
    withinCDATA = false;
  }
  
  /**
   * Returns first TStreamElement of the streamElementList.
   * 
   * @return first TStreamElement of streamElementList
   */
  public TSAXElement getFirstElement() {
    // Returns null when no element has started since the last clear.
    return ((streamElementList.size() > 0) ? (TStreamElement) streamElementList
        .get(0) : null);
  }
  
  /**
   * Returns an Iterator for the TStreamElementList.
   * 
   * @return iterator the TStreamElementList's iterator.
   */
  public Iterator getElementIterator() {
    return streamElementList.iterator();
  }

  public void startDocument() throws SAXException {

  }
  
  public void processingInstruction(String target, String data)
      throws SAXException {
    // Instructions before the first element of the current response are ignored.
    if (streamElementList.isEmpty()) {
      return;
    }
    currentElement.getWriterHelper().write("<?"+target+" "+data+"?>");
  }

  public void startElement(String namespaceURI, String localName, String qName,
                           Attributes atts) throws SAXException {
    // Depth 0 means the previous top-level element has closed: for <a><b/></a><c/>, a and c each
    // open a new buffer while b is written into a's buffer.
    if (currentLevel == 0) {
      appendStreamElement();
    }
    if (atts.getLength() > 0) {
      // The buffer is reused across tags, so it is emptied before each start tag is built; for
      // element item with attribute id="1" the output is <item id="1">.
      startElementBuffer.delete(0, startElementBuffer.length());
      startElementBuffer.append("<"+qName);
      for (int i = 0; i < atts.getLength(); i++) {
        startElementBuffer.append(" "+atts.getQName(i)+"=\""+escapeAttributeValue(atts.getValue(i))+"\"");
      }
      startElementBuffer.append(">");
    	currentElement.getWriterHelper().write(startElementBuffer.toString());
    } else {
    	currentElement.getWriterHelper().write("<"+qName+">");
    }
    currentLevel++;
  }

  public void endElement(String namespaceURI, String localName, String qName)
      throws SAXException {
    currentElement.getWriterHelper().write("</"+qName+">");
    currentLevel--;
  }
  
  public void characters(char[] ch, int start, int length)
      throws SAXException {
    // Inside a CDATA section characters are copied verbatim; elsewhere they go through
    // writeWithPredefinedEntities.
    if (withinCDATA) {
      currentElement.getWriterHelper().write(ch, start, length);
    }
    else {
      currentElement.getWriterHelper().writeWithPredefinedEntities(ch, start, length);
    }
  }
  
  public void comment(char[] ch, int start, int length) throws SAXException {

  }
  
  public void startCDATA() throws SAXException {
    withinCDATA = true;
  }

  public void endCDATA() throws SAXException {
    withinCDATA = false;
  }

  public void startDTD(String name, String publicId, String systemId)
      throws SAXException {

  }

  public void endDTD() throws SAXException {

  }

  public void endEntity(String name) throws SAXException {

  }

  public void startEntity(String name) throws SAXException {

  }
  
  /**
   * Empties the element list and the start-tag buffer; the depth counter and the current element
   * keep their values.
   */
  public void clear() {
    startElementBuffer = new StringBuffer();
    streamElementList.clear();
  }
  
  public TStreamWriterHelper getElementWriter() {
    return currentElement.getWriterHelper();
  }

  
  /**
   * Replaces characters that are not allowed verbatim in a quoted attribute value.
   */
  private static String escapeAttributeValue(String value) {
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Only these four characters are replaced; the sole caller wraps the value in double quotes,
      // so single quotes pass through unchanged, e.g. a<"b" becomes a&lt;&quot;b&quot;.
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Creates a new TStreamElement and appends it to the TStreamElementList.
   */  
  private void appendStreamElement() {
    currentElement = new TStreamElement();
	// The declaration and lexical handlers are built with a null writer, so each new element must
	// hand them its own writer before any of its events arrive.
	elementDeclHandler.setWriter(currentElement.getWriterHelper());
    elementLexicalHandler.setWriter(currentElement.getWriterHelper());
    streamElementList.add(currentElement);
  }

  private StringBuffer startElementBuffer = null;
  private int currentLevel = 0;
  private TStreamElement currentElement = null;
  private ArrayList streamElementList = null;
  private TStreamWritingDeclHandler elementDeclHandler = null;
  private TStreamWritingLexicalHandler elementLexicalHandler = null;
  /**
   * Set between startCDATA and endCDATA; characters uses it to choose how text is written.
   */
  private boolean withinCDATA = false;

}
