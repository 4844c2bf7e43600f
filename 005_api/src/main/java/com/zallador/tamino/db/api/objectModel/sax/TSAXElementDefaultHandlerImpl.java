package com.zallador.tamino.db.api.objectModel.sax;

import com.zallador.tamino.db.api.common.TTrace;

import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 *  The SAX default element handler which can be used to trace for elements
 *  specifically declared or arisen.
 *
 *  Prints to trace current element data and its attributes.
 */
public class TSAXElementDefaultHandlerImpl
	extends TSAXElementDefaultHandler {
	
	/**
	 * Returns <code>null</code>.
	 */
	public TSAXElement getFirstElement() {
		// This handler only traces events and collects no elements, so both accessors return null.
		return null;
	}

	/**
	 * Returns <code>null</code>
	 */	
	public Iterator getElementIterator() {
		return null;
	}
	
	/**
	 * Receives notification of the start of an XML element.
	 * Prints start element to trace.
	 * @see org.xml.sax.ContentHandler#startElement
	 */
	public void startElement
	                (String uri, String localName, 
					 String qName, Attributes attributes) 
					 					throws SAXException {

		// The start message is traced once per instance. The flag is never reset, so a reused
		// handler does not repeat it.
		if (!hasStarted) {
			TTrace.trace(this, "Element specific event handling has started...");
			hasStarted  = true;
		}
		
		StringBuffer startElement = new StringBuffer("<" + qName);

		for (int i=0; i<attributes.getLength(); i++) {
			// Attribute values are traced as received, without escaping quotes or ampersands.
			startElement.append(" " + attributes.getQName(i) + "=\"" + attributes.getValue(i) + "\"");
		}
		startElement.append(">");
		TTrace.trace(startElement.toString());
	}
	
	/**
	 * Receives notification of the end of an XML element.
	 * Prints end element to trace.
	 * @see org.xml.sax.ContentHandler#endElement
	 */
	public void endElement (String uri, String localName, String qName) 
										throws SAXException {
		TTrace.trace("</" + qName + ">");
	}

	/**
	 * Receives notification of the character data of an XML element.
	 * Prints character data to trace.
	 * @see org.xml.sax.ContentHandler#characters
	 */
	public void characters(char[] ch, int start, int length)
										throws SAXException {
		// A parser may split one text node into several calls, so one text can show up as several
		// trace lines.
		String content = new String(ch, start, length);
		TTrace.trace(content);
	}

	private boolean hasStarted = false; 
}
