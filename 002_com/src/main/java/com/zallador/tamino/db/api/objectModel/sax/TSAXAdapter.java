package com.zallador.tamino.db.api.objectModel.sax;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.common.TString;
import com.zallador.tamino.db.api.io.TStreamReadException;
import com.zallador.tamino.db.api.io.TStreamWriteException;
import com.zallador.tamino.db.api.objectModel.TXMLObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * TSAXAdapter is an XML object that is based on either a TSAX Document or a TSAX Element.
 *
 *
 */

public class TSAXAdapter extends TXMLObject {
    //--------------------------------------------------------------------
    /**
     * Stores information about whether this SAX Adapter was built with a SAX document. A SAX Adapter can be built with
     * either a SAX Document or a SAX Element. If built from a SAX Document, writeTo() writes the whole document,
     * otherwise only the element. This field is set to true, if a SAX Adapter is built with a SAX Document or has read
     * a document via readFrom().
     */
    private boolean isBuildFromDocument = false;
    //--------------------------------------------------------------------
    /**
     * Stores information about the SAX Document owned by this adapter.
     */
    private TSAXDocument document = null;
    //--------------------------------------------------------------------
    /**
     * Stores information about the SAX Element owned by this adapter.
     */
    private TSAXElement element = null;
    //--------------------------------------------------------------------
    /**
     * Stores information about the TSAXDocumentDefaultHandler owned by this adapter.
     */
    private TSAXDocumentDefaultHandler defaultHandler = null;
    //--------------------------------------------------------------------
    /**
     * Pre-condition on this object.
     *
     */
    private static final boolean PRE_CHECK = Precondition.isEnabled(TSAXAdapter.class);
    //--------------------------------------------------------------------
    /**
     * Post-condition on this object.
     *
     */
    private static final boolean POST_CHECK = Postcondition.isEnabled(TSAXAdapter.class);
    //--------------------------------------------------------------------
    /**
     * Creates a new TSAXAdapter without any content.
     *
     */
    public TSAXAdapter() {
        this((TSAXElement) null);
    }//TSAXAdapter
    //--------------------------------------------------------------------
    /**
     * Creates a new TSAXAdapter with a TSAX Document.
     *
     * @param document
     *            TSAXDocument document object which is used to write to or to read from.
     *
     */
    public TSAXAdapter(final TSAXDocument document) {
        this(document != null ? document.getRootElement() : (TSAXElement) null);
        this.document = document;
        isBuildFromDocument = true;
    }//TSAXAdapter
    //--------------------------------------------------------------------
    /**
     * Creates a new TSAXAdapter with a TSAX Element.
     *
     * @param element
     *            TSAXElement element object which is used to write to or to read from.
     *
     */
    public TSAXAdapter(final TSAXElement element) {
        this.element = element;
    }//TSAXAdapter
    //--------------------------------------------------------------------
    /**
     * Overrides the set docName method of TObjcectExt in order to map the setting of the docName to this handler.
     *
     * @see com.zallador.tamino.db.api.objectModel.TObjectExt#setDocname(java.lang.String)
     */
    @Override
    public void setDocname(final String docName) {
        if (element != null) {
            element.setDocname(docName);
        } else {
            super.setDocname(docName);
        }
    }//setDocname
    //--------------------------------------------------------------------
    /**
     * Overrides the set id method of TObjcectExt in order to map the setting of the id to this handler.
     *
     * @see com.zallador.tamino.db.api.objectModel.TObjectExt#setId(java.lang.String)
     */
    @Override
    public void setId(final String id) {
        if (element != null) {
            element.setId(id);
        } else {
            super.setId(id);
        }
    }//setId
    //--------------------------------------------------------------------
    /**
     * Returns the document name of this SAX Adapter.
     *
     * @return docName Document name of this SAX Adapter.
     */
    @Override
    public String getDocname() {
        String docName = "";

        if (element != null) {
            docName = element.getDocname();
        } else {
            docName = super.getDocname();
        }
        return docName;
    }//getDocname
    //--------------------------------------------------------------------
    /**
     * Returns the id of this SAX Adapter.
     *
     * @return id Id of this SAX Adapter.
     */
    @Override
    public String getId() {
        String id = "";

        if (element != null) {
            id = element.getId();
            if (id == null) {
                id = "";
            }
        } else {
            id = super.getId();
        }
        return id;
    }//getId
    //--------------------------------------------------------------------
    /**
     * Returns the document type of this SAX Adapter.
     *
     * @return doctype Document type of this SAX Adapter.
     */
    @Override
    public String getDoctype() {
        String doctype = super.getDoctype();

        if (doctype.equals("") && element != null) {
            doctype = element.getDoctype();
        }
        return doctype;
    }//getDoctype
    //--------------------------------------------------------------------
    /**
     * Returns a reference to the associated SAX Document object.
     *
     * @see com.zallador.tamino.db.api.objectModel.TObjectExt#getDocument()
     */
    @Override
    public Object getDocument() {
        return document;
    }//getDocument
    //--------------------------------------------------------------------
    /**
     * Returns a reference to the associated SAX Element object.
     *
     * @see com.zallador.tamino.db.api.objectModel.TObjectExt#getElement()
     */
    @Override
    public Object getElement() {
        return element;
    }//getElement
    //--------------------------------------------------------------------
    /**
     * {@inheritDoc}
     */
    @Override
    public void readFrom(final InputStream inputStream) throws TStreamReadException {
        readFrom(inputStream, getSystemId());
    }//readFrom
    //--------------------------------------------------------------------
    /**
     * Fills the underlying resource with data that is read from the given byte input stream using the supplied system
     * id. Two constellations of SAX creation are possible. First case might happen, when underlying object is wrapping
     * an SAX Document. Second case might happen, when underlying object is wrapping an SAX Element. Reading from a byte
     * input stream is currently not possible without a given TSAXDocumentDefaultHandler !
     *
     * @param inputStream
     *            The byte input stream that should be used as source.
     * @param theSystemId
     *            A system id to be set or null.
     *
     * @exception TStreamReadException
     *                Can be thrown, if a problem appears.
     *
     * @see com.zallador.tamino.db.api.accessor.TInputStream#readFrom(java.io.InputStream, java.lang.String)
     */
    @Override
    public void readFrom(final InputStream inputStream, final String theSystemId)
    throws TStreamReadException {
        Precondition.check(providesSAXHandler(),
        "Reading from byte input stream not possible. No SAX handler given!");

        try {
            SAXParser parser =
            SAXParserFactory.newInstance().newSAXParser();

            InputSource inSource = new InputSource(inputStream);

            if (!TString.isEmpty(theSystemId)) {
                inSource.setSystemId(theSystemId);
            }

            parser.parse(inSource, defaultHandler);

            document = defaultHandler.getDocument();

            if (element == null) {
                super.setDocname(null);
                super.setId(null);
            }

            element = document.getRootElement();

            isBuildFromDocument = true;

        } catch (Exception pce) {
            throw new TStreamReadException(TSaxMessages.TAJSXE0901, pce);
        }
    }//readFrom
    //--------------------------------------------------------------------
    /**
     * {@inheritDoc}
     */
    @Override
    public void readFrom(final Reader reader) throws TStreamReadException {
        readFrom(reader, getSystemId());
    }//readFrom
    //--------------------------------------------------------------------
    /**
     * Fills the underlying resource with data that is read from the given character input stream using the supplied
     * system id. Two constellations of SAX creation are possible. First case might happen, when underlying object is
     * wrapping an SAX Document. Second case might happen, when underlying object is wrapping an SAX Element. Reading
     * from a character input stream is currently not possible without a given TSAXDocumentDefaultHandler !
     *
     * @param reader
     *            The character input stream that should be used as source.
     * @param theSystemId
     *            A system id to be set or null.
     *
     * @exception TStreamReadException
     *                Can be thrown, if a problem appears.
     *
     * @see com.zallador.tamino.db.api.accessor.TInputStream#readFrom(java.io.Reader, java.lang.String)
     */
    @Override
    public void readFrom(final Reader reader, final String theSystemId)
    throws TStreamReadException {
        Precondition.check(providesSAXHandler(),
        "Reading from character input stream not possible. No SAX handler given!");

        try {
            SAXParser parser =
            SAXParserFactory.newInstance().newSAXParser();

            InputSource inSource = new InputSource(reader);

            if (!TString.isEmpty(theSystemId)) {
                inSource.setSystemId(theSystemId);
            }

            parser.parse(inSource, defaultHandler);

            document = defaultHandler.getDocument();

            if (element == null) {
                super.setDocname(null);
                super.setId(null);
            }

            element = document.getRootElement();

            isBuildFromDocument = true;

        } catch (Exception pce) {
            throw new TStreamReadException(TSaxMessages.TAJSXE0902, pce);
        }
    }//readFrom
    //--------------------------------------------------------------------
    /**
     * Writes the component's consumable XML resource to the given byte output stream.
     *
     * @param outputStream
     *            The byte output stream to write to.
     *
     * @exception TStreamWriteException
     *                Can be thrown, if a problem appears.
     *
     * @see com.zallador.tamino.db.api.accessor.TInputStream#writeTo(java.io.OutputStream)
     */
    @Override
    public void writeTo(final OutputStream outputStream) throws TStreamWriteException {
        Precondition.check(element != null || document != null,
        "There is currently no consumable XML resource given! Provide consumable resource first!");

        OutputStreamWriter outstream = null;
        try {
            outstream = new OutputStreamWriter(outputStream, TPreference.getInstance().getEncoding());
        } catch (UnsupportedEncodingException e) {
            Precondition.check(false, "Unsupported encoding!");
        }
        writeTo(outstream);
    }//writeTo
    //--------------------------------------------------------------------
    /**
     *
     * Writes the component's consumable XML resource to the given character output stream.
     *
     * @param writer
     *            The character output stream to write to.
     *
     * @exception TStreamWriteException
     *                Can be thrown, if a problem appears.
     *
     * @see com.zallador.tamino.db.api.accessor.TInputStream#writeTo(java.io.Writer)
     */
    @Override
    public void writeTo(final Writer writer) throws TStreamWriteException {
        Precondition.check(element != null || document != null,
        "There is currently no consumable XML resource given! Provide consumable resource first!");

        try {
            if (isBuildFromDocument) {
                document.writeTo(writer);
            } else {
                element.writeTo(writer);
            }
            writer.flush();
        } catch (Exception e) {
            throw new TStreamWriteException(TSaxMessages.TAJSXE0903, e);
        }
    }//writeTo
    //--------------------------------------------------------------------
    /**
     * Returns true, when object has a consumable stream.
     *
     * @see com.zallador.tamino.db.api.objectModel.TXMLObject#canWriteToOutputStream()
     */
    @Override
    protected boolean canWriteToOutputStream() {
        return (element != null || document != null);
    }//canWriteToOutputStream
    //--------------------------------------------------------------------
    /**
     * Set the default handler to be used for SAX parsing.
     *
     * @param specifier
     *            Specifier string for the property that is set.
     * @param prop
     *            Object that must correspond to the kind of property being set.
     *
     * @see com.zallador.tamino.db.api.objectModel.TObjectExt#setProperty(java.lang.String, java.lang.Object)
     */
    @Override
    protected void setProperty(final String specifier, final Object prop) {
        if (specifier.equals(TSAXDocumentDefaultHandler.SPECIFIER)
        && TSAXDocumentDefaultHandler.class.isInstance(prop)) {
            defaultHandler = (TSAXDocumentDefaultHandler) prop;
        }
    }//setProperty
    //--------------------------------------------------------------------
    /**
     * Returns, if this SAX Adapter provides a SAX default handler or not.
     *
     * @return true, if this adapter object provides a SAX default handler. Otherwise false.
     *
     */
    private boolean providesSAXHandler() {
        return (this.defaultHandler != null);
    }//providesSAXHandler
}//TSAXAdapter
