package com.zallador.tamino.db.api.objectModel.dom;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.common.TString;
import com.zallador.tamino.db.api.io.TStreamReadException;
import com.zallador.tamino.db.api.io.TStreamWriteException;
import com.zallador.tamino.db.api.logging.TTimeLogger;
import com.zallador.tamino.db.api.logging.TTimekeeper;
import com.zallador.tamino.db.api.namespace.TInoNamespace;
import com.zallador.tamino.db.api.objectModel.TXMLObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * TDOMAdapter is the document implementation which uses DOM internally.
 * It wraps a DOM Document or a DOM element and reads and writes it
 * using a TDOMReader and a TDOMWriter.
 */

public class TDOMAdapter extends TXMLObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Constructs a tamino Dom adapter instance.
     */
    public TDOMAdapter() {
        // Chains to the element constructor with null, so document and element stay null, but the
        // reader and writer are still created.
        this((org.w3c.dom.Element) null);
    }

    /**
     * Constructs a tamino Dom adapter instance with a Document.
     */
    public TDOMAdapter(final org.w3c.dom.Document document) {
        // Java requires the this(...) call first, so the flag can only be set after the element
        // constructor has run.
        this(document != null ? document.getDocumentElement() : null);

        // Makes writeTo emit the whole Document, including the XML declaration and any doctype,
        // comments or processing instructions outside the root, instead of just the element
        // subtree.
        isBuildFromDocument = true;
    }

    /**
     * Constructs a tamino Dom adapter instance with an element.
     */
    public TDOMAdapter(final org.w3c.dom.Element dom) {
        if (dom != null) {
            // The owner document is kept only so getDocument can return it. The flag stays false,
            // so writing covers only this element's subtree.
            this.document = dom.getOwnerDocument();
            this.element = dom;
        }
        // Every constructor ends here. readObject calls this too, because deserialization runs
        // neither this class's constructors nor its field initializers.
        initializeIOHelpers();
    }

    /**
     * Sets the realname of this tamino document.
     *
     * @param docname the docname
     */
    public void setDocname(String docname) {
        // A null or empty name clears it. Without an element, the superclass value is cleared.
        // With an element, only the docname attribute is removed and a superclass value is left as
        // is.
        if ((docname == null) || (docname.equals(""))) {
            if (element == null) {
                super.setDocname(null);
            } else {
                if (element.hasAttribute(TInoNamespace.DOCNAME.getQualifiedName()))
                    element.removeAttribute(TInoNamespace.DOCNAME.getQualifiedName());
            }
        } else {
            // The name goes into the root element's attribute only when an element exists and INO
            // attributes are not disabled by preference. Otherwise the superclass holds it.
            if ((element == null) || TPreference.getInstance().getDisableINO()) {
                super.setDocname(docname);
            } else {
                element.setAttribute(TInoNamespace.DOCNAME.getQualifiedName(), docname);
            }
        }

    }

    /**
     * Sets the key of this tamino document.
     *
     * @param id the key
     */
    public void setId(String id) {
        // A null or empty key clears it, by the same rules as setDocname.
        if ((id == null) || (id.length() == 0)) {
            if (element == null) {
                super.setId(null);
            } else {
                if (element.hasAttribute(TInoNamespace.ID.getQualifiedName()))
                    element.removeAttribute(TInoNamespace.ID.getQualifiedName());
            }
        } else {
            if ((element == null) || TPreference.getInstance().getDisableINO()) {
                super.setId(id);
            } else {

                // An existing attribute node is updated in place; otherwise a new attribute is
                // added.
                Attr attr = element.getAttributeNode(TInoNamespace.ID.getQualifiedName());
                if (attr != null)
                    attr.setValue(id);
                else
                    element.setAttribute(TInoNamespace.ID.getQualifiedName(), id);
            }
        }
    }

    /**
     * Returns the realname of this tamino document.
     *
     * @return the docname.
     */
    public String getDocname() {
        // The attribute is read when INO is enabled. An ino:nonXML root is read from its attribute
        // even when INO is disabled.
        if ((element != null) && (!TPreference.getInstance().getDisableINO() || element.getNodeName().equals("ino:nonXML"))) {
            String docname = element.getAttribute(TInoNamespace.DOCNAME.getQualifiedName());
            // A missing attribute yields "" here, never null.
            if (docname == null)
                docname = "";
            return docname;
        }

        return super.getDocname();
    }

    /**
     * Returns the key of this tamino document.
     *
     * @return the key.
     */
    public String getId() {
        if ((element != null) && (!TPreference.getInstance().getDisableINO() || element.getNodeName().equals("ino:nonXML"))) {
            Attr attr = element.getAttributeNode(TInoNamespace.ID.getQualifiedName());
            // A missing attribute yields "" rather than null.
            return attr == null ? "" : attr.getValue();
        }

        return super.getId();
    }

    /**
     * Returns the doctype of this tamino document, prefixed with the
     * namespace prefix of the element if one is declared.
     *
     * @return the doctype.
     */
    public String getDoctype() {
        // A doctype held by the superclass wins. The root tag name is used only when that value is
        // empty.
        String doctype = super.getDoctype();
        
        if (element != null && doctype.equals("")) {
            doctype = element.getTagName();
        }

        // Only unprefixed names get a prefix, taken from an attribute whose value equals the
        // element's namespace URI; the last match wins. Example: root "order" in "urn:x" with
        // xmlns:p="urn:x" gives "p:order". A matching xmlns default declaration has no colon, so
        // it gives no prefix.
        if (element != null && !doctype.equals("") && doctype.indexOf(":") == -1) {
            String nsUri = element.getNamespaceURI();
            String prefix = "";
            
            NamedNodeMap atts = element.getAttributes();
            for (int i=0; i<atts.getLength(); i++) {
                Node curr = atts.item(i);
                if (curr.getNodeValue().equals(nsUri)) {
                    prefix = curr.getNodeName();
                    int index = prefix.indexOf(':');
                    if (index == -1) {
                        prefix = "";
                    } else {
                        prefix = prefix.substring(index+1);
                    }
                    
                }
            }
            // An empty prefix leaves the doctype unchanged.
            doctype = (prefix != null && prefix.length() > 0) ? prefix + ":" + doctype : doctype;
        }

        return doctype;
    }

    /**
     * Returns the wrapped Dom document.
     *
     * @return the wrapped Dom document.
     */
    public Object getDocument() {
        return document;
    }

    /**
     * Returns the wrapped Dom element.
     *
     * @return the wrapped Dom element.
     * @see org.w3c.dom.Element
     */
    public Object getElement() {
        return element;
    }

    /**
     * Reads the document from an input stream using the system id of this document.
     *
     * @param is the input stream
     * @exception TStreamReadException if the document could not be read.
     */
    public void readFrom(InputStream is) throws TStreamReadException {
        // An empty system id of this object means the parser gets none.
        readFrom(is, getSystemId());
    }

    /**
     * Reads the document from an input stream using the given system id.
     *
     * @param is the input stream
     * @param systemId the system id
     * @exception TStreamReadException if the document could not be read.
     */
    public void readFrom(InputStream is, String systemId) throws TStreamReadException {
        // The timekeeper is ended in finally so timing stops even when reading throws.
        if (timeLogger.isLoggingOn()) {
            TTimekeeper timekeeper = timeLogger.getTopTimekeeper("readFrom"); 
            try {
                internalReadFrom(is, systemId);
            } finally {
                timekeeper.end();
            }
        } else {
            internalReadFrom(is, systemId);
        }
    }
    
    /**
     * Internal method to read the document.
     * @param inputStream the input stream
     * @param systemId the system id
     * @throws TStreamReadException
     */
    private void internalReadFrom(InputStream inputStream, String systemId) throws TStreamReadException {
        try {
            // A null or empty system id is not passed to the parser.
            if (TString.isEmpty(systemId)) {
                document = domReader.read(inputStream);
            } else {
                document = domReader.read(inputStream, systemId);
            }

            // Docname and id in the superclass are cleared only when no element was wrapped
            // before.
            if (this.element == null) {
                super.setDocname(null);
                super.setId(null);
            }

            // The parsed root replaces any earlier element. The flag means the whole parsed
            // document, with its prolog, is written back.
            element = document.getDocumentElement();
            isBuildFromDocument = true;
        } catch (Exception ex) {
            TDomMessages messages = new TDomMessages();
            throw new TStreamReadException(messages.createTResourceId(getLocale(), TDomMessages.TAJODE0701), ex, getLocale());
        }
    }

    /**
     * Reads the document from a reader using the system id of this document.
     *
     * @param reader the input reader
     * @exception TStreamReadException if the document could not be read.
     */
    public void readFrom(Reader reader) throws TStreamReadException {
        // An empty system id of this object means the parser gets none.
        readFrom(reader, getSystemId());
    }
    
     /**
     * Reads the document from a reader using the given system id.
     *
     * @param reader the input reader
     * @param systemId the system id
     * @exception TStreamReadException if the document could not be read.
     */
    public void readFrom(Reader reader, String systemId) throws TStreamReadException {
        // The timekeeper is ended in finally so timing stops even when reading throws.
        if (timeLogger.isLoggingOn()) {
            TTimekeeper timekeeper = timeLogger.getTopTimekeeper("readFrom"); 
            try {
                internalReadFrom(reader, systemId);
            } finally {
                timekeeper.end();
            }
        } else {
            internalReadFrom(reader, systemId);
        }
    }
    
    /**
     * Internal method to read the document.
     * @param reader the input reader
     * @param systemId the system id
     * @throws TStreamReadException
     */
    private void internalReadFrom(Reader reader, String systemId) throws TStreamReadException {
        try {
            if (TString.isEmpty(systemId)) {
                document = domReader.read(reader);
            } else {
                document = domReader.read(reader, systemId);
            }

            // The same state rules apply as for the InputStream variant.
            if (this.element == null) {
                super.setDocname(null);
                super.setId(null);
            }

            element = document.getDocumentElement();
            isBuildFromDocument = true;
        } catch (Exception ex) {
            TDomMessages messages = new TDomMessages();
            throw new TStreamReadException(messages.createTResourceId(getLocale(), TDomMessages.TAJODE0701), ex, getLocale());
        }
    }

    /**
     * Writes the document to an output stream using an explicit encoding.
     *
     * @param outputStream the output stream
     * @param encoding the encoding to use
     * @exception TStreamWriteException if the encoding is not supported or an I/O error occurs while using the stream 
     */
    public void writeTo(OutputStream outputStream, String encoding) throws TStreamWriteException {
        // The element is checked before the OutputStreamWriter is built. The same encoding both
        // encodes the characters and is named in the declaration, so the two agree.
        Precondition.check(getElement() != null, "No DOM element is given. Writing to output stream not possible!");
        try {
            // This wrapping writer is never closed; TDOMWriter.write flushes it, which pushes its
            // buffered bytes into outputStream.
            writeTo(new OutputStreamWriter(outputStream, encoding), encoding);
        } catch (UnsupportedEncodingException e) {
            throw new TStreamWriteException(e, getLocale());
        }
    }

    /**
     * Writes the document to a writer using an explicit encoding.
     *
     * @param writer the data writer
     * @param encoding the encoding written into the XML declaration
     * @exception TStreamWriteException if an I/O error occurs while using the stream 
     */
    public void writeTo(Writer writer, String encoding) throws TStreamWriteException {
        Precondition.check(getElement() != null, "No DOM element is given. Writing to output stream not possible!");
        try {
            // The encoding appears only in the XML declaration, which is written only on the
            // document path.
            domWriter.setEncodingAttribute(encoding);
            if (isBuildFromDocument) {
                domWriter.write(document, writer);
            } else {
                domWriter.write(element, writer);
            }
        } catch (IOException e) {
            throw new TStreamWriteException(e, getLocale());
        }
    }

    /**
     * @see com.zallador.tamino.db.api.objectModel.TXMLObject#canWriteToOutputStream()
     */
    protected boolean canWriteToOutputStream() {
        return getElement() != null;
    }

    ////////////////////////////////
    // Serializable implementation
    ////////////////////////////////

    private void writeObject(java.io.ObjectOutputStream x) throws java.io.IOException {
        // defaultWriteObject is not called, so the DOM fields are never written by default
        // serialization.
        super.writeStateTo(x);

    }

    protected void writeDocumentStateTo(java.io.ObjectOutputStream x) throws java.io.IOException {
        // The flag must precede the XML text, because readDocumentStateFrom reads them back in
        // this order.
        x.writeObject(new Boolean(isBuildFromDocument));
        try {
            // write the document to the stream
            writeTo(x);
        } catch (Exception ex) {
            // Any write failure becomes an IOException carrying the TAJODE0702 text; the cause is
            // not attached.
            TDomMessages messages = new TDomMessages();
            java.io.IOException ioex = new java.io.IOException(messages.createTResourceId(getLocale(), TDomMessages.TAJODE0702).getResourceMessage().getMessageContent());
            throw ioex;
        }
    }

    private void readObject(java.io.ObjectInputStream x) throws java.io.IOException, java.lang.ClassNotFoundException {
        // The reader must exist before the superclass state, which includes the document text, is
        // read back.
        initializeIOHelpers();
        super.readStateFrom(x);
    }

    protected void readDocumentStateFrom(java.io.ObjectInputStream x) throws java.io.IOException, java.lang.ClassNotFoundException {

        // The read order mirrors writeDocumentStateTo: the flag first, then the XML.
        boolean buildFromDocument = ((Boolean) x.readObject()).booleanValue();
        try {
            // read the document from the stream
            readFrom(x);
            isBuildFromDocument = buildFromDocument;
        } catch (TStreamReadException tioex) {
            // Only TStreamReadException is translated, to TAJODE0703; the original exception is
            // not attached.
            TDomMessages messages = new TDomMessages();
            java.io.IOException ioex = new java.io.IOException(messages.createTResourceId(getLocale(), TDomMessages.TAJODE0703).getResourceMessage().getMessageContent());
            throw ioex;
        }
    }

    /** Initializes the DOM reader and writer. */
    private void initializeIOHelpers() {
        // Each adapter owns its reader and writer; TDOMWriter.write is synchronized per writer
        // instance.
        domWriter = new TDOMWriter();
        domReader = new TDOMReader();

    }

    /** Flag indicating whether the whole document, not only the element, is written. */
    private boolean isBuildFromDocument = false;

    /** the wrapped document. */
    private Document document = null;

    /** the document element of wrapped document. */
    private Element element = null;
    
    /** The writer. */
    private TDOMWriter domWriter = null;

    /** The reader. */
    private TDOMReader domReader = null;

    /** The time stamp logger. */
    private static TTimeLogger timeLogger = TTimeLogger.getInstance();
}
