/*
 * Turns SAX events into XML text and gives each top-level element its own TStreamElement buffer.
 * startElement opens a new buffer when the depth is zero, and every later event writes to that
 * buffer's writer helper. The same helper is also handed to the declaration and lexical handlers,
 * so their output lands in the same text. Namespace declarations are gathered from prefix
 * mappings, prefixed names and ino attributes, written on the next start tag and then dropped.
 * Results are read through getFirstElement or getElementIterator, and clear empties the list
 * before reuse.
 */
package com.zallador.tamino.db.api.response.stream;

import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.namespace.TInoNamespace;
import com.zallador.tamino.db.api.objectModel.sax.TSAXElement;
import com.zallador.tamino.db.api.objectModel.sax.TSAXElementDefaultHandler;
import com.zallador.tamino.db.api.objectModel.stream.TStreamWriterHelper;
import com.zallador.tamino.db.api.objectModel.stream.TStreamWritingDeclHandler;
import com.zallador.tamino.db.api.objectModel.stream.TStreamWritingLexicalHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

// Default handler for streams: writes the SAX events directly to the writer as they appear.
public class TStreamElementDefaultHandler extends TSAXElementDefaultHandler implements LexicalHandler
{
	public TStreamElementDefaultHandler( TStreamWritingDeclHandler elementDeclHandler, TStreamWritingLexicalHandler elementLexicalHandler)
	{
		this.elementDeclHandler = elementDeclHandler;
		this.elementLexicalHandler = elementLexicalHandler;
		streamElementList = new ArrayList<>();
		withinCDATA = false;
		namespaces = new HashMap<>();
	}
	
	public TSAXElement getFirstElement()
	{
		// Null when no top-level element has been started since construction or the last clear.
		return streamElementList.size()>0 ? (TSAXElement)streamElementList.get( 0) : null;
	}
	
	public Iterator<TStreamElement> getElementIterator()
	{
		return streamElementList.iterator();
	}

	public void startDocument() throws SAXException
	{
	}
	
	public void processingInstruction( String target, String data) throws SAXException
	{
		// A processing instruction before the first element has no buffer to go to and is dropped.
		if ( currentWriterHelper != null)
			currentWriterHelper.write( "<?"+target+" "+data+"?>");
	}
	
	public void startElement( String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		// Depth zero means a new top-level element, so a fresh buffer is made before anything is
		// written.
		if ( currentLevel == 0)
			appendStreamElement();
		// The prefix is guessed only while no prefix mapping is in effect; for example, "a:b" with
		// URI u records a, which yields xmlns:a="u" on this tag.
		if (! qName.equals( localName) && !isPrefixMappingDone && qName.indexOf(":") > 0) {
			int split = qName.indexOf(":");
			String prefix = qName.substring(0, split);
			namespaces.put(prefix,namespaceURI);
		}
		for( int i=0; atts!=null && i<atts.getLength(); i++) {
			// Any attribute named with the ino: prefix adds the ino namespace declaration, unless
			// the preference disables ino.
			if (atts.getQName(i).startsWith("ino:") && !TPreference.getInstance().getDisableINO()){
				namespaces.put(TInoNamespace.getInstance().getPrefix(),TInoNamespace.getInstance().getUri());
			}
		}
		if ( atts.getLength() > 0 ) {
			// getNamespaces empties the pending map, so each gathered declaration is written once,
			// on the first start tag after it was recorded.
			currentWriterHelper.write( "<"+qName+getNamespaces());
			for( int i=0; i<atts.getLength(); i++) {
			    // ino namespace is removed if disableINO option is set
				if (!atts.getQName(i).startsWith("ino:") || !TPreference.getInstance().getDisableINO()) {			 
					currentWriterHelper.write( " " + atts.getQName( i) + "=\"");
					currentWriterHelper.writeWithPredefinedEntities( atts.getValue( i));
					currentWriterHelper.write("\"");				   
				}
			}
			currentWriterHelper.write( ">");
		} else {
			currentWriterHelper.write( "<"+qName+getNamespaces()+">");
		}
		currentLevel++;
	}
	
	public void endElement( String namespaceURI, String localName, String qName) throws SAXException
	{
		currentWriterHelper.write( "</"+qName+">");
		// Once the depth is back at zero, the next startElement begins a new stream element.
		currentLevel--;
	}
	
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		// An empty prefix means the default namespace; storing it under "xmlns" makes
		// getNamespaces write a bare xmlns attribute.
		if ("".equals(prefix))
			prefix = "xmlns";
		namespaces.put(prefix, uri);
		// While this flag is set, startElement stops guessing prefixes from qualified names.
		isPrefixMappingDone = true;
	}
	
	public void endPrefixMapping(String prefix) throws SAXException {
		if ("".equals(prefix))
			prefix = "xmlns";
		namespaces.remove(prefix);
		// Any end mapping clears the flag, even if other mappings are still in scope.
		isPrefixMappingDone = false;
	}
	
	public void characters( char[] ch, int start, int length) throws SAXException
	{
		// Inside a CDATA section the text is written raw; everywhere else markup characters are
		// escaped.
		if ( withinCDATA) {
			currentWriterHelper.write(ch, start, length);
		} else {
			currentWriterHelper.writeWithPredefinedEntities( ch, start, length);
		}
	}
	
	// comments are ignored
	public void comment( char[] ch, int start, int length) throws SAXException
	{
	}
	
	// Handler - CDATASection
	public void startCDATA() throws SAXException {
		// This handler writes no CDATA delimiters itself; it only switches off escaping until
		// endCDATA.
		withinCDATA = true;
	}
	
	/***********************
	 **                   **
	 **  no DOCTYPE part  **
	 **                   **
	 ***********************/
	
	public void startDTD( String name, String publicId, String systemId) throws SAXException {}
	
	public void endDTD() throws SAXException {}
	
	//LexicalHandler
	public void endCDATA() throws SAXException {
		withinCDATA = false;
	}
	
	public void endEntity( String name) throws SAXException
	{
		// ignore Entity references, already resolved by the reader
	}
	
	public void startEntity( String name) throws SAXException
	{
		// ignore Entity references, already resolved by the reader
	}
	
	public void clear()
	{
		// Only the element list is emptied; the depth, the current buffer and any pending
		// namespaces keep their values.
		streamElementList.clear();
	}
	
	//
	// private stuff
	//
	private void appendStreamElement()
	{
		// The declaration and lexical handlers are pointed at the new buffer, so their output goes
		// into this element's text.
		currentElement = new TStreamElement();
		currentWriterHelper = currentElement.getWriterHelper();
		// set the target for the property receiving the document declaration and comments
		elementDeclHandler.setWriter( currentWriterHelper);
		elementLexicalHandler.setWriter( currentWriterHelper);
		streamElementList.add( currentElement);
	}
	
	private String getNamespaces() {
		StringBuffer namespaceBuffer = new StringBuffer();
		if (!namespaces.isEmpty()) {
			Iterator<String> iterator = namespaces.keySet().iterator();
			while (iterator.hasNext()) {
				String prefix = iterator.next().toString();
				String uri = namespaces.get(prefix).toString();
				namespaceBuffer.append(" xmlns");
				// The match ignores case. For example, {xmlns→u1, a→u2} gives ' xmlns="u1"
				// xmlns:a="u2"', in the HashMap's iteration order.
				if (prefix.equalsIgnoreCase("xmlns")) {
					//nothing 
				} else {
					namespaceBuffer.append(":");
					namespaceBuffer.append(prefix);
				}
				namespaceBuffer.append("=\"");
				namespaceBuffer.append(uri);
				namespaceBuffer.append("\"");
			}
			namespaces.clear();
		} 
		return namespaceBuffer.toString();
	}
	
	private int currentLevel = 0;
	private TStreamElement currentElement = null;
	private TStreamWriterHelper currentWriterHelper = null;
	private ArrayList<TStreamElement> streamElementList = null;
	private TStreamWritingDeclHandler elementDeclHandler = null;
	private TStreamWritingLexicalHandler elementLexicalHandler = null;
	private boolean withinCDATA = false;
	private HashMap<String, String> namespaces = null;
	private boolean isPrefixMappingDone = false;
}
