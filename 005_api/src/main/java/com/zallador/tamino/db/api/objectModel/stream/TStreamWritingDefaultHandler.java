package com.zallador.tamino.db.api.objectModel.stream;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class forwards all incoming SAX content events to the registered Writer.
 * While no {@link Writer Writer} is registered nothing is written out and all SAX events are indeed 
 * consumed !
 */
public class TStreamWritingDefaultHandler extends DefaultHandler {
	
    /**
     * Constructor for creating new instance linked to a given Writer.
     * @param writer is linked to the handler for writing on.
     */
    public TStreamWritingDefaultHandler(Writer writer) {
        // The writer may be null; then every event is consumed without output.
        startElementBuffer = new StringBuffer();
        this.writer = writer;
    } 

    /**
     * Links a Writer to the given handler for writing on. If a Writer is null, nothing is 
     * written out at all.
     * @param writer is linked to this handler.
     */
    public void setWriter(Writer writer) {
        this.writer = writer;
    }

    /**
     * Sets the root element to be written out instead of the first received start element.
     * The root element must be passed as complete start tag.
     * 
     * @param rootElement the String representing the root element to be used for stream construction.
     */
    public void setRootElement(String rootElement) {
        // an empty root element is treated as none
        this.rootElement = (rootElement != null && !rootElement.equals("") ) ? rootElement : null;
    }
    
    /**
     * Receive notification of the beginning of the document.
     * @exception SAXException gets passed through.
     */
    public void startDocument() throws SAXException {
        // the next start element is the root element
        documentHasStarted = true;
        // SAX does not report the source's XML declaration, so a fixed one without encoding is
        // written instead.
        write("<?xml version=\"1.0\"?>");
    }

    /**
     * Receive notification of a processing instruction.
     * The SAX Parser will invoke this method once for each processing instruction found:
     * note that processing instructions may occur before or after the main document element.
     * 
     * @param target - the processing instruction target.
     * @param data - the processing instruction data, or null if none is supplied.
     * @exception SAXException gets passed through.
     */
    public void processingInstruction(String target, String data) throws SAXException {
        // E.g. target "xml-stylesheet" and data href="a.xsl" give <?xml-stylesheet href="a.xsl"?>.
        write("<?" + target + (data != null && data.length() > 0 ? " " + data : "") + "?>");
    }
    	 
    /**
     * Receive notification of the start of an element. The root element is replaced by the
     * given root element, if any; all other start tags are written out with their attributes.
     * 
     * @param namespaceURI the namespace URI.
     * @param localName the local name.
     * @param qName the qualified element name.
     * @param atts the specified or defaulted attributes.
     * @exception SAXException gets passed through.
     */
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
	    // replace the very first start element by the given root element
        if ( documentHasStarted && rootElement != null ) {
            // documentHasStarted is true only between startDocument and the first start element,
            // so only the root is replaced; its parsed attributes are dropped because the
            // collected root string already holds them with id and docname.
            write(rootElement);
        } else {
            // it is a normal start event. inform writer
            if ( atts.getLength() > 0 ) {
                // Attribute values arrive unescaped from SAX and are escaped again.
                startElementBuffer.delete(0,startElementBuffer.length());
                startElementBuffer.append("<" + qName);
                // write out all attributes
                for (int i = 0; i < atts.getLength(); i++) {
                    startElementBuffer.append(" " + atts.getQName(i) + "=\"" + escapeAttributeValue(atts.getValue(i)) + "\"");
                }
                startElementBuffer.append(">");
                write(startElementBuffer.toString());
            } else {
                // Empty elements such as <a/> come out as <a></a>, since start and end are
                // reported separately.
                write("<" + qName + ">");                
            }            
        }
        
        // Cleared on every start element so all later elements are written as parsed.
        documentHasStarted = false;
    }

    /**
     * Receive notification of the end of an element and writes out the end tag.
     * @param namespaceURI the namespace URI.
     * @param localName the local name.
     * @param qName the qualified element name.
     * @exception SAXException gets passed through.
     */
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // The root's end tag uses the parsed qName, which matches the replacement start tag built
        // from the same qName.
        write("</" + qName + ">");
    }

    /**
     * Writes out the received characters, replacing special characters by entity references.
     * 
     * @param ch the characters from the XML document.
     * @param start the start position in the array.
     * @param length the number of characters to read from the array.
     */
    public void characters(char[] ch,int start, int length) throws SAXException {
        // ensure that each character is tested for entity representation
        int offset = start;
        // lastDirtyIndex is the first character not yet written; runs of plain characters go out
        // in one call.
        int lastDirtyIndex = offset;
        // Inclusive end; with length 0 it is start - 1, so the loop does not run and nothing is
        // written.
        int maxOffset = start + length - 1;
        while ( offset <= maxOffset ) {
            char[] reference = getEntityReference(ch[offset]);
            if ( reference != null ) {
                // write out pending characters
                if ( offset != lastDirtyIndex ) {
                    // E.g. "a<b" writes "a", then "&lt;", then "b".
                    write(ch,lastDirtyIndex,offset - lastDirtyIndex);
                }
                // now write out entity reference
                write(reference,0,reference.length);
                // increase offset beyond current index
                offset++;
                // remember first index not yet written
                lastDirtyIndex = offset;
                continue;
            }
            offset++;
        }
        // write out all characters not yet written
        if ( lastDirtyIndex < offset ) {
            // Writes the run after the last escaped character, if any.
            write(ch,lastDirtyIndex,offset - lastDirtyIndex);
        }
    }

    /**
     * Receive notification of the ending of document.
     * @exception SAXException gets passed through.
     */
    public void endDocument() throws SAXException {
        if ( writer == null ) {
            return;
        }
        try {
            // Only flushes; closing the writer is left to its owner.
            writer.flush();
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }
    
    /**
     * Receive notification of ignorable whitespace in element content and writes it out.
     * @param ch The characters from the XML document.
     * @param start The start position in the array.
     * @param length The number of characters to read from the array.
     * @exception SAXException gets passed through.
    */
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        // Written as received, since whitespace needs no escaping.
        write(ch,start,length);
    }
    // Helper methods
    
    /**
     * Returns the given attribute value with special characters replaced by entity references.
     * 
     * @param value the attribute value to escape.
     * @return the escaped value.
     */
    static String escapeAttributeValue(String value) {
        // E.g. a"b&c becomes a&quot;b&amp;c. The root handler escapes root attributes through this
        // same method.
        StringBuffer buffer = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char[] reference = getEntityReference(value.charAt(i));
            if ( reference != null ) {
                buffer.append(reference);
            } else {
                buffer.append(value.charAt(i));
            }
        }
        return buffer.toString();
    }
    
    /**
     * Writes the given string to the registered Writer, if any.
     * @param str the string to write.
     * @throws SAXException wrapping any write problem.
     */
    private void write(String str) throws SAXException {
        if ( writer == null ) {
            return;
        }
        try {
            writer.write(str);
        } catch (Exception e) {
            // Wrapping makes a failed write abort the parse.
            throw new SAXException(e);
        } 
    }
    
    /**
     * Writes the given characters to the registered Writer, if any.
     */
    private void write(char[] ch,int start, int length) throws SAXException {
        if ( writer == null ) {
            return;
        }
        try {
            writer.write(ch,start, length);
        } catch (Exception e) {
            throw new SAXException(e);
        } 
    }

    /**
     * Returns the entity reference for the characters '&', '<', '>', ''' and '"'.
     * 
     * @param c the character to be tested.
     * @return the entity reference, or <tt>null</tt> if the character needs none.
     */
    private static char[] getEntityReference(char c) {
        // Returns the shared constant arrays, which callers must not modify.
        char[] entityReference = null;
        if ( c == '&' ) {
            entityReference = AMPERSAND;
        } else if ( c == '<' ) {
            entityReference = LESS_THAN;
        } else if ( c == '>' ) {
            entityReference = GREATER_THAN;
        } else if ( c == '\'' ) {
            entityReference = APOSTROPHE;
        } else if ( c == '\"' ) {
            entityReference = QUOTATION;
        }
        return entityReference;
    }

    private static final char[] LESS_THAN = "&lt;".toCharArray();
    private static final char[] GREATER_THAN = "&gt;".toCharArray();
    private static final char[] AMPERSAND = "&amp;".toCharArray();
    private static final char[] APOSTROPHE = "&apos;".toCharArray();
    private static final char[] QUOTATION = "&quot;".toCharArray();

    private boolean documentHasStarted = false;
    private String rootElement = null;
    private StringBuffer startElementBuffer = null;
    private Writer writer = null;
}
