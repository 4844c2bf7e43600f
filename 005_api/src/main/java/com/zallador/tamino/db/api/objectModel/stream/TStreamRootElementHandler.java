package com.zallador.tamino.db.api.objectModel.stream;

import com.zallador.tamino.db.api.common.TContractVerifier;
import com.zallador.tamino.db.api.namespace.TInoNamespace;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This type of DefaultHandler intercepts all incoming SAX events for returning the very first element. Once it has
 * processed the start tag of that first element, it aborts parsing and consumes no further events.
 */
public class TStreamRootElementHandler extends DefaultHandler {
	/**
	 * Constructor that creates new instance.
	 */
	public TStreamRootElementHandler() {
		// These buffers are cleared and reused rather than reallocated per document.
		temporaryBuffer = new StringBuffer();
        idAttributes = new StringBuffer();
        rootElementBuffer = new StringBuffer();
	}
	
    /**
     * Returns the static exception indicating that the Handler has finished all it's work.
     * @return the {@link TStreamRootElementEnded TStreamRootElementEnded} exception thrown 
     * 		during parsing in case of indicating the end of parsing of the root element.
     */
    public static Exception getRootElementEndedException() {
        // Callers recognise the abort by identity with this single shared instance, not by type.
        return ROOT_ELEMENT_ENDED;
    }

    /**
     * Sets the given document name, regardless if it equals <tt>null</tt> value or not. In
     * case of <tt>null</tt> it sets the document name to "".
     * 
     * @param docname
     *            the document name to be set (which may be null).
     */
    public void setDocname(String docname) {
        this.docname = docname != null ? docname : "";
    }

    /**
     * Sets the given id, regardless if it equals <tt>null</tt> or not. In case of
     * <tt>null</tt> it sets the id to "".
     * 
     * @param id
     *            the id to be set (may be <tt>null</tt>).
     */
    public void setId(String id) {
        this.id = id != null ? id : "";
    }

    /**
     * Returns the document name of this XML object.
     * 
     * @return the current document name.
     */
    public String getDocname() {
        return docname;
    }

    /**
     * Returns the id of this XML object.
     * 
     * @return the id of this XML object.
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the name of the root element's start tag, which equals the doctype of the
     * XML document.
     * 
     * @return the doctype of the XML document (= name of the XML object's start tag).
     */
    public String getTagName() {
        return startTag;
    }

    /**
     * Indicates whether the handler received a root element or not.
     * 
     * @return <tt>true</tt> if handler has gotten root element already, otherwise <tt>false</tt>.
     */
    public boolean hasRootElement() {
        // True as soon as processRootElement appends "<" plus the qName; cleared only by
        // startDocument.
        return rootElementBuffer != null && rootElementBuffer.length() > 0;
    }

    /**
     * Writes the root start tag, including the id and docname attributes, to the passed Writer.
     * 
     * @param writer the Writer to write on.
     * @throws IOException if the passed Writer throws an exception on delegated write access.
     */
    public void writeRootElementTo(Writer writer) throws IOException {
        // a root element must have been collected before
        TContractVerifier.precondition(hasRootElement(),"No root element is given to write to Writer!");
        // A null writer is accepted and nothing is written.
        if ( writer == null ) {
            return;
        }
        writer.write(rootElementBuffer.toString());
        writer.write(this.getIdAttributes());
    }
    
    /**
     * Returns the root element of an XML document as {@link java.lang.String String}.
     * 
     * @return the String representation of the root element.
     */
    public String getRootElementAsString() {
        // The result is a complete start tag: copied attributes, then id and docname, then ">".
        // For <doc a="1"> with id "7" and empty docname it is <doc a="1", the id attribute with
        // value "7", then ">".
        temporaryBuffer.delete(0,temporaryBuffer.length());
        temporaryBuffer.append(rootElementBuffer.toString());
        temporaryBuffer.append(this.getIdAttributes());
        return temporaryBuffer.toString();
    }    

    /**
     * Resets the collected root element, id and docname at the beginning of a document.
     */
    public void startDocument() throws SAXException {
        // releasing root element for new retrieval (in case of reusing handler)
        releaseRootElement();
        // reset id and docname when document started to prevent unexpected garbage
        setId(null);
        // Because of this reset, an id or docname set before a stream is supplied is discarded;
        // set them after readFrom or setWritableStream.
        setDocname(null);
    }

    /**
     * Collects the root element and aborts parsing by throwing the root element ended exception.
     */
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        if ( !hasRootElement() ) {
            // Parsing aborts right after the first start tag, so none of the content callbacks
            // below should ever run.
            processRootElement(namespaceURI, localName, qName, atts);
            // abort parsing once the root start tag has been read
            throw ROOT_ELEMENT_ENDED;
        } else {
            // Reached only if a root is still held when another start tag arrives; startDocument
            // normally clears it first.
            TContractVerifier.precondition(false,"Start element has already been consumed. No more elements processable!");    
        }
    }

    /**
     * Must not be reached, since parsing is aborted after the root start tag.
     */
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        TContractVerifier.precondition(false,"Start element has already been consumed. No more elements processable!");    
    }

    /**
     * Must not be reached, since parsing is aborted after the root start tag.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        TContractVerifier.precondition(false,"Start element has already been consumed. No more elements processable!");
    }

    /**
     * Must not be reached, since parsing is aborted after the root start tag.
     */
    public void endDocument() throws SAXException {
        TContractVerifier.precondition(false,"Start element has already been consumed. No more elements processable!");    
    }

    private void processRootElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        // qName is used, so a prefixed root such as x:doc keeps its prefix in both the buffer and
        // the doctype.
        rootElementBuffer.append("<" + qName);
        // doctype of document is equal to qName of start tag
        startTag = qName;
        // any attributes to consider?
        if (atts.getLength() > 0) {
            // copy all attributes except id and docname, which are kept separately
            for (int i = 0; i < atts.getLength(); i++) {
                // handling id extraction
                if (atts.getQName(i).equals(TInoNamespace.ID.getQualifiedName())) {
                    // Matching is by exact qualified name; the same attribute under another prefix
                    // is copied as an ordinary one. Id and docname stay out of the buffer because
                    // getIdAttributes appends them from the fields, which the setters may change
                    // meanwhile.
                    id = atts.getValue(i);
                // handling docname extraction
                } else if (atts.getQName(i).equals(TInoNamespace.DOCNAME.getQualifiedName())) {
                    docname = atts.getValue(i);
                } else {
                    // SAX delivers attribute values with entities resolved, so they are escaped
                    // again; e.g. a&b becomes a&amp;b.
                    rootElementBuffer.append(" " + atts.getQName(i) + "=\"" + TStreamWritingDefaultHandler.escapeAttributeValue(atts.getValue(i)) + "\"");
                }
            }
        }
    }

    private void releaseRootElement() {
        // Only the buffer is cleared; startTag keeps the previous qName until the next root is
        // read.
        rootElementBuffer.delete(0,rootElementBuffer.length());
    }

    private String getIdAttributes() {
        // reuse the buffer to write out docname and id
        idAttributes.delete(0,idAttributes.length());
        // An empty string means absent; null never gets here, as the setters map it to "".
        if ( !id.equals("") ) {
            idAttributes.append(" " + TInoNamespace.ID.getQualifiedName() + "=\"" + TStreamWritingDefaultHandler.escapeAttributeValue(id) + "\"");
        }
        if ( !docname.equals("") ) {
            idAttributes.append(" " + TInoNamespace.DOCNAME.getQualifiedName() + "=\"" + TStreamWritingDefaultHandler.escapeAttributeValue(docname) + "\"");
        }
        // The tag is always closed as an open tag, even for <doc/>; the later parse reports an end
        // element that closes it.
        idAttributes.append(">");
        return idAttributes.toString();
    }
    private static final RuntimeException ROOT_ELEMENT_ENDED = new TStreamRootElementEnded("End of start element reached, aborting sax event handling now!");
    private StringBuffer rootElementBuffer = null;
    private StringBuffer temporaryBuffer = null;
    private StringBuffer idAttributes = null;
    private String startTag = "";
    private String id = "";
    private String docname = "";
}
