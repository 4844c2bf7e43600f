package com.zallador.tamino.db.api.objectModel.sax;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;

import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 *   A TSAXElementDefaultHandler implementation that logs the element events.
 */
public class TSAXElementDefaultHandlerImpl extends TSAXElementDefaultHandler {
  /**
   * This is never reset, because reset() is not overridden. A reused instance logs the start
   * message only once.
   */
  private boolean hasStarted = false;

  private static final String LOG_NAME = LoggerUtil.getThisClassName();
  private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.7 $");

	/**
	 * No element is kept by this handler.
	 *
	 * @return null
	 */
	public TSAXElement getFirstElement() { 
		// This handler only logs events, so it has no element to return.
		return null;
	}
	
	/**
	 * No elements are kept by this handler.
	 *
	 * @return null
	 */
	public Iterator getElementIterator() { 
		return null;
	}
	
  /**
   * Receive notification of the start of an element.
   *
   * @param uri The element's Namespace URI, or the empty string.
   * @param localName The element's local name, or the empty string.
   * @param qname The element's qualified (prefixed) name, or the empty string.
   * @param attributes Attributes
   * @see TSAXElementDefaultHandler#startElement
   *
   */
  public void startElement(String uri, String localName, String qname, Attributes attributes) throws SAXException
  { 
    if (!hasStarted) {
      if (logger.isLoggable(Level.INFO)) {
        logger.info("Element specific event handling has started...");
      }
      this.hasStarted = true;
    }

    // The logged start tag uses qualified names and raw attribute values. For example, element x
    // with attribute a of 1 logs as <x a="1">.
    StringBuffer element = new StringBuffer("<" + qname);
    for (int i = 0; i < attributes.getLength(); i++) {
      element.append(" " + attributes.getQName(i) + "=\"" + attributes.getValue(i) + "\"");
    }
    element.append(">");

    if (logger.isLoggable(Level.INFO)) {
      logger.info(element.toString());
    }

  }

  /**
   * Receive notification of the end of an element.
   *
   * @param uri The element's Namespace URI, or the empty string.
   * @param localName The element's local name, or the empty string.
   * @param qname The element's qualified (prefixed) name, or the empty string.
   *
   */
  public void endElement(String uri, String localName, String qname) throws SAXException 
  { 
    if (logger.isLoggable(Level.INFO)) {
      // Only the qualified name is logged for the end tag.
      logger.info("</" + qname + ">");
    }
  }

  /**
   * Receive notification of character data.
   *
   * @param ch The characters from the XML document.
   * @param start The start position in the array.
   * @param length The number of characters to read from the array.
   */
  public void characters(char ch[], int start, int length) throws SAXException 
  { 
    // SAX may split one text node across several calls, so one run of text can produce several log
    // entries.
    String stuff = new String(ch, start, length);
    if (logger.isLoggable(Level.INFO)) {
      logger.info(stuff);
    }
  }

}

/*
 *  Local Variables:
 *  mode: java
 *  c-basic-offset: 2
 *  End:
 */
