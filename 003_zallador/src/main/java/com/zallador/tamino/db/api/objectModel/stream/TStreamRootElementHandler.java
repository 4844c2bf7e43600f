package com.zallador.tamino.db.api.objectModel.stream;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.io.TXMLPredefinedEntitiesMapper;
import com.zallador.tamino.db.api.namespace.TInoNamespace;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A simple handler for the exclusive fetch of the root element of a handled XML
 * document. For further development it can be integrated into a simple
 * <code>org.xml.sax.XMLReader</code>.
 */
public class TStreamRootElementHandler extends DefaultHandler {

    /**
     * Constructor for this root element handler
     */
    public TStreamRootElementHandler() {
        this.temporaryBuffer = new StringBuffer();
        this.idAttributes = new StringBuffer();
        this.rootElementBuffer = new StringBuffer();
        this.entitiesMapper = TXMLPredefinedEntitiesMapper.getInstance();
    }

    /**
     * Exception to be thrown when the end of the start tag has been found. It
     * stops the parsing within the XMLReader.
     *
     * @return an exception thrown by <code>TStreamRootElementHandler</code>
     */
    public static Exception getRootElementEndedException() {
        // The same static exception instance is returned on every call. Its stack trace comes from
        // class initialization.
        return ROOT_ELEMENT_ENDED;
    }

    /**
     * Fix docname for root element envelope.
     * 
     * @param docname
     */
    public void setDocname(final String docname) {
        // Null becomes the empty string, so getIdAttributes can call equals without a null check.
        this.docname = docname == null ? "" : docname;
    }

    /**
     * Fix id for root element envelope.
     * 
     * @param id
     */
    public void setId(final String id) {
        this.id = id == null ? "" : id;
    }

    /**
     * @return <code>String</code> object representing the specified docname
     */
    public String getDocname() {
        return this.docname;
    }

    /**
     * @return <code>String</code> object representing the specified id
     */
    public String getId() {
        return this.id;
    }

    /**
     * @return the found start tag (<code>String</code> object) or the empty
     *         String
     */
    public String getTagName() {
        return this.startTag;
    }

    /**
     * Returns if stream reader has already interpreted a root element from the
     * underlying stream.
     * 
     * @return true if root element found, false otherwise
     */
    public boolean hasRootElement() {
        // A root element is found exactly when the buffer is non-empty. After processRootElement
        // it holds at least "<" plus the qualified name.
        return (this.rootElementBuffer != null && this.rootElementBuffer.length() > 0);
    }

    /**
     * Writes root element (start tag) including the attributes to the given
     * <code>java.io.Writer</code> object.
     * 
     * @param out (the writer to be written to)
     * @throws IOException (thrown if action could not be performed on writer)
     */
    public void writeRootElementTo(final Writer out) throws IOException {
        Precondition.check(this.hasRootElement(), "No root element is given to write to Writer!");

        // A null writer is ignored without error.
        if(out != null) {
            out.write(this.rootElementBuffer.toString());
            out.write(this.getIdAttributes());
        }
    }

    /**
     * Returns root element (start tag) including attributes as
     * <code>String</code> object.
     * 
     * @return the initialized and created root element start tag with underlying
     *         attributes.
     */
    public String getRootElementAsString() {
        // The shared buffer is cleared first, so a repeated call does not append to the previous
        // result. The buffer is not guarded against concurrent use of one instance.
        this.temporaryBuffer.delete(0, this.temporaryBuffer.length());
        this.temporaryBuffer.append(this.rootElementBuffer.toString());
        this.temporaryBuffer.append(this.getIdAttributes());

        return this.temporaryBuffer.toString();
    }

    // ================ Implements org.xml.sax.helpers.DefaultHandler from here
    // to the end. ===================

    /**
     * {@inheritDoc}
     */
    @Override
    public void startDocument() throws SAXException {
        // These resets make the handler reusable for another parse. The start tag itself is not
        // reset.
        this.releaseRootElement();
        this.setId(null);
        this.setDocname(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startElement(final String uri,
                             final String localName,
                             final String qName,
                             final Attributes attributes) throws SAXException {

        // The first element is recorded, and the shared runtime exception then aborts parsing. The
        // caller must catch it, and no further events arrive.
        if(!this.hasRootElement()) {
            this.processRootElement(uri, localName, qName, attributes);
            throw ROOT_ELEMENT_ENDED;
        }
        else {
            Precondition.check(false, "Start element has already been consumed. No more elements processable!");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void endElement(final String namespaceURI,
                           final String localName,
                           final String qName) throws SAXException {
        // This is reached only if parsing continues past the first start tag, which the thrown
        // exception prevents.
        Precondition.check(false, "Start element has already been consumed. No more elements processable!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void characters(final char ch[],
                           final int start,
                           final int length) throws SAXException {
        Precondition.check(false, "Start element has already been consumed. No more elements processable!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void endDocument() throws SAXException {
        Precondition.check(false, "Start element has already been consumed. No more elements processable!");
    }

    // ==================================================================================

    private void processRootElement(final String uri,
                                    final String localName,
                                    final String qName,
                                    final Attributes attributes) throws SAXException {
        this.rootElementBuffer.append("<" + qName);

        this.startTag = qName;

        if(attributes.getLength() > 0) {

            for(int i = 0; i < attributes.getLength(); i++) {
                // The id and docname attributes are taken out of the attribute list and kept
                // apart. getIdAttributes re-emits them last, and setId or setDocname can override
                // them.
                if(attributes.getQName(i).equals(TInoNamespace.ID.getQualifiedName())) {
                    this.id = attributes.getValue(i);
                }
                else if(attributes.getQName(i).equals(TInoNamespace.DOCNAME.getQualifiedName())) {
                    this.docname = attributes.getValue(i);
                }
                else {
                    // Replace special characters in the attribute value with
                    // entity references
                    String entityReference = this.entitiesMapper.getEntityReference(attributes.getValue(i));

                    // An attribute is appended as a space, its qualified name, then the escaped
                    // value in double quotes. For example, lang with value en becomes '
                    // lang="en"'.
                    this.rootElementBuffer.append(" " + attributes.getQName(i) + "=\"" + entityReference + "\"");
                }
            }
        }
    }

    private void releaseRootElement() {
        this.rootElementBuffer.delete(0, this.rootElementBuffer.length());
    }

    private String getIdAttributes() {
        this.idAttributes.delete(0, this.idAttributes.length());

        // An empty id or docname is left out. The closing ">" is always added, so the result is a
        // start tag, never an empty-element tag.
        if(!this.id.equals("")) {
            this.idAttributes.append(" " + TInoNamespace.ID.getQualifiedName() + "=\"" + this.entitiesMapper.getEntityReference(this.id) + "\"");
        }

        if(!this.docname.equals("")) {
            this.idAttributes.append(" " + TInoNamespace.DOCNAME.getQualifiedName() + "=\"" + this.entitiesMapper.getEntityReference(this.docname) + "\"");
        }

        this.idAttributes.append(">");

        return this.idAttributes.toString();
    }

    private StringBuffer rootElementBuffer = null;
    private StringBuffer temporaryBuffer = null;
    private StringBuffer idAttributes = null;
    private String startTag = "";
    private String id = "";
    private String docname = "";
    private TXMLPredefinedEntitiesMapper entitiesMapper = null;

    /**
     * It is a RuntimeException, so it passes through SAX callbacks declared to throw only
     * SAXException. One instance is shared by all handlers.
     */
    private static final RuntimeException ROOT_ELEMENT_ENDED = new TStreamRootElementEnded("End of start element reached, aborting sax event handling now!");

    @SuppressWarnings("all")
    private static final boolean PRE_CHECK = Precondition.isEnabled(TStreamRootElementHandler.class);
    @SuppressWarnings("all")
    private static final boolean POST_CHECK = Postcondition.isEnabled(TStreamRootElementHandler.class);
}
