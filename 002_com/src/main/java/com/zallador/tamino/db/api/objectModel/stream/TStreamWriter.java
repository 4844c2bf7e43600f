package com.zallador.tamino.db.api.objectModel.stream;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.common.TString;
import com.zallador.tamino.db.api.io.TBufferedByteArrayInputStream;
import com.zallador.tamino.db.api.io.TBufferedReader;
import com.zallador.tamino.db.api.io.TStreamWriteException;

import java.io.FilterInputStream;
import java.io.FilterReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Represents an XML document that is capable to serve a stream of XML instances data.
 *
 *
 */

public class TStreamWriter {
    //--------------------------------------------------------------------
   /**
    * Property to let parser load external DTD's.
    */
   private static final String APACHE_LOAD_EXTERNAL_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
    //--------------------------------------------------------------------
    /**
     * Indicates whether this instance is associated with a consumable stream. Initially, the instance is not associated
     * with a consumable stream but will get this by the setWritableStream methods call respectively.
     *
     */
    private boolean hasWritableStream = false;
    //--------------------------------------------------------------------
    /**
     * The InputSource this TStreamWriter is internally associated with. As long the stream is not associated, the field
     * is null.
     *
     */
    private InputSource inputSource = null;
    //--------------------------------------------------------------------
    /**
     * A handler of SAX events to detect the start tag.
     *
     */
    private TStreamRootElementHandler streamRootElementHandler = null;
    //--------------------------------------------------------------------
    /**
     * A handler of SAX events. The default handler just captures the data content. It is created lazyly.
     *
     */
    private TStreamWritingDefaultHandler streamWritingDefaultHandler = null;
    //--------------------------------------------------------------------
    /**
     * A handler of SAX events. The lexical handler just captures the lexical 'properties' like An XML comment. The
     * lexical handler just passes the requested events to the TStreamWritingDefaultHandler. It is created lazyly.
     *
     */
    private TStreamWritingLexicalHandler streamWritingLexicalHandler = null;
    //--------------------------------------------------------------------
    /**
     * A handler of SAX events. Just captures the declaration handling. It is created lazyly.
     *
     */
    private TStreamWritingDeclHandler streamWritingDeclHandler = null;
    //--------------------------------------------------------------------
    /**
     * Pre-condition on this object.
     *
     */
    private static final boolean PRE_CHECK = Precondition.isEnabled(TStreamWriter.class);
    //--------------------------------------------------------------------
    /**
     * Post-condition on this object.
     *
     */
    private static final boolean POST_CHECK = Postcondition.isEnabled(TStreamWriter.class);
    //--------------------------------------------------------------------
    /**
     * Defines the name of logger instance.
     *
     */
    private static final String LOG_NAME = LoggerUtil.getThisClassName();
    //--------------------------------------------------------------------
    /**
     * Logger instance to be used by this class.
     *
     */
    private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.19 $");
    //--------------------------------------------------------------------
    /**
     * Creates a TStreamWriter that is not being associated yet with a consumable stream.
     *
     * @throws Exception
     *             Exceptions from underlying set writable stream if a problem occurs.
     *
     */
    public TStreamWriter() throws Exception {
        initialize(null, null, null, -1);
    }//TStreamWriter
    //--------------------------------------------------------------------
    /**
     * Creates a TStreamWriter that is associated with the given consumable stream.
     *
     * @param inputStream
     *            A consumable stream, an XML representation of an instance data object.
     * @param codeSet
     *            Representation of the code set.
     *
     *
     */
    public TStreamWriter(final InputStream inputStream, final int codeSet)
    throws Exception {
        initialize(inputStream, null, null, codeSet);
    }//TStreamWriter
    //--------------------------------------------------------------------
    /**
     * Creates a TStreamWriter that is associated with the given consumable stream.
     *
     * @param inputStream
     *            A consumable stream, an XML representation of an instance data object.
     *
     *
     */
    public TStreamWriter(final InputStream inputStream) throws Exception {
        initialize(inputStream, null, null, -1);
    }//TStreamWriter
    //--------------------------------------------------------------------
    /**
     * Creates a TStreamWriter that is associated with the given consumable stream.
     *
     * @param reader
     *            A consumable stream, an XML representation of an instance data object.
     * @param codeSet
     *            Representation of the code set.
     *
     *
     */
    public TStreamWriter(final Reader reader, final int codeSet)
    throws Exception {
        initialize(null, reader, null, codeSet);
    }//TStreamWriter
    //--------------------------------------------------------------------
    /**
     * Creates a TStreamWriter that is associated with the given consumable stream.
     *
     * @param reader
     *            A consumable stream, an XML representation of an instance data object.
     *
     *
     */
    public TStreamWriter(final Reader reader) throws Exception {
        initialize(null, reader, null, -1);
    }//TStreamWriter
    //--------------------------------------------------------------------
    /**
     * Creates a TStreamWriter that is associated with the given consumable stream.
     *
     * @param inputStream
     *            A consumable stream, an XML representation of an instance data object.
     * @param theSystemId
     *            Specifies the current system id.
     * @param codeSet
     *            Representation of the code set.
     *
     *
     */
    public TStreamWriter(final InputStream inputStream, final String theSystemId, final int codeSet)
    throws Exception {
        initialize(inputStream, null, theSystemId, codeSet);
    }//TStreamWriter
    //--------------------------------------------------------------------
    /**
     * Creates a TStreamWriter that is associated with the given consumable stream.
     *
     * @param inputStream
     *            A consumable stream, an XML representation of an instance data object.
     * @param theSystemId
     *            Specifies the current system id.
     *
     *
     */
    public TStreamWriter(final InputStream inputStream, final String theSystemId)
    throws Exception {
        initialize(inputStream, null, theSystemId, -1);
    }//TStreamWriter
    //--------------------------------------------------------------------
    /**
     * Creates a TStreamWriter that is associated with the given consumable stream.
     *
     * @param reader
     *            A consumable stream, an XML representation of an instance data object.
     * @param theSystemId
     *            Specifies the current system id.
     * @param codeSet
     *            Representation of the code set.
     *
     *
     */
    public TStreamWriter(final Reader reader, final String theSystemId, final int codeSet)
    throws Exception {
        initialize(null, reader, theSystemId, codeSet);
    }//TStreamWriter
    //--------------------------------------------------------------------
    /**
     * Creates a TStreamWriter that is associated with the given consumable stream.
     *
     * @param reader
     *            A consumable stream, an XML representation of an instance data object.
     * @param theSystemId
     *            Specifies the current system id.
     *
     *
     */
    public TStreamWriter(final Reader reader, final String theSystemId)
    throws Exception {
        initialize(null, reader, theSystemId, -1);
    }//TStreamWriter
    //--------------------------------------------------------------------
    /**
     * Sets the document name.
     *
     * @param docName
     *            Name of the document to be set.
     *
     */
    public void setDocname(final String docName) {
        streamRootElementHandler.setDocname(docName);
    }//setDocname
    //--------------------------------------------------------------------
    /**
     * Sets the id.
     *
     * @param theId
     *            Id to be set.
     *
     */
    public void setId(final String theId) {
        streamRootElementHandler.setId(theId);
    }//setId
    //--------------------------------------------------------------------
    /**
     * Returns the docName set.
     *
     * @return DocName set.
     *
     */
    public String getDocname() {
        return streamRootElementHandler.getDocname();
    }//getDocname
    //--------------------------------------------------------------------
    /**
     * Returns the id set.
     *
     * @return Id set.
     *
     */
    public String getId() {
        return streamRootElementHandler.getId();
    }//getId
    //--------------------------------------------------------------------
    /**
     * Returns the startTag read from the stream. May be used to determine the doctype.
     *
     * @return String Representation of the name of first XML tag.
     *
     */
    public String getStartTag() {
        return streamRootElementHandler.getTagName();
    }//getStartTag
    //--------------------------------------------------------------------
    /**
     * Associates this TStreamWriter with the given consumable stream. Does not provide by itself an XML representation
     * of the corresponding known data type(s). This feature is to be added by TStreamAdapter. Travels through the
     * stream until the look-ahead principle has successfully passed!
     *
     * @param inputStream
     *            A consumable stream, an XML representation of an instance data object.
     *
     *
     * @exception Exception
     *                Can get thrown if a problem occures.
     */
    public void setWritableStream(final InputStream inputStream) throws Exception {
        setWritableStream(inputStream, null);
    }//setWritableStream
    //--------------------------------------------------------------------
    /**
     * Associates this TStreamWriter with the given consumable stream. Does not provide by itself an XML representation
     * of the corresponding known data type(s). This feature is to be added by TStreamAdapter. Travels through the
     * stream until the look-ahead principle has successfully passed!
     *
     * @param inputStream
     *            A consumable stream, an XML representation of an instance data object.
     * @param theSystemId
     *            Specifies the current system id.
     *
     *
     * @exception Exception
     *                Can get thrown if a problem occures.
     */
    public void setWritableStream(final InputStream inputStream, final String theSystemId)
    throws Exception {
        boolean endedRootElement = false;
        // Buffered stream so that the stream can be reset to its start after the look-ahead parse:
        FilterInputStream bufferedStream =
        new TBufferedByteArrayInputStream(inputStream, true);

        bufferedStream.mark(Integer.MAX_VALUE);

        try {
            InputSource inSource = new InputSource(bufferedStream);

            if (!TString.isEmpty(theSystemId)) {
                inSource.setSystemId(theSystemId);
            }

            newSAXParser().parse(inSource, streamRootElementHandler);
        } catch (SAXException saxe) {
            if (saxe.getException() == TStreamRootElementHandler.getRootElementEndedException()) {
                endedRootElement = true;
            } else {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.severe("SAX Parser reports error:" + saxe);
                }

                throw saxe;
            }
        } catch (TStreamRootElementEnded e) {
            endedRootElement = true;
        }
        if (endedRootElement) { // Stream contains XML instance data
            bufferedStream.reset(); // Set pointer back to start of stream
            this.inputSource = new InputSource(bufferedStream);
            hasWritableStream = true;
        }
    }//setWritableStream
    //--------------------------------------------------------------------
    /**
     * Associates this TStreamWriter with the given character input stream. Does not provide by itself an XML
     * representation of the corresponding known data type(s). This feature is to be added by TStreamAdapter. Travels
     * through the stream until the look-ahead principle has successfully passed!
     *
     * @param reader
     *            A consumable stream, an XML representation of an instance data object.
     *
     *
     * @exception Exception
     *                Can get thrown if a problem occures.
     */
    public void setWritableStream(final Reader reader) throws Exception {
        setWritableStream(reader, null);
    }//setWritableStream
    //--------------------------------------------------------------------
    /**
     * Associates this TStreamWriter with the given character input stream. Does not provide by itself an XML
     * representation of the corresponding known data type(s). This feature is to be added by TStreamAdapter. Travels
     * through the stream until the look-ahead principle has successfully passed!
     *
     * @param reader
     *            A consumable stream, an XML representation of an instance data object.
     * @param theSystemId
     *            Specifies the current system id.
     *
     *
     * @exception Exception
     *                Can get thrown if a problem occures.
     */
    public void setWritableStream(final Reader reader, final String theSystemId)
    throws Exception {
        boolean endedRootElement = false;
        // Buffered reader so that the stream can be reset to its start after the look-ahead parse:
        FilterReader bufferedReader = new TBufferedReader( reader, true);
        bufferedReader.mark(Integer.MAX_VALUE);

        try {
            InputSource inSource = new InputSource(bufferedReader);

            if (!TString.isEmpty(theSystemId)) {
                inSource.setSystemId(theSystemId);
            }

            newSAXParser().parse(inSource, streamRootElementHandler);
        } catch (SAXException saxe) {
            // Indicates looked at enough information:
            // (this is a trick to stop Parsing)
            if (saxe.getException() == TStreamRootElementHandler.getRootElementEndedException()) {
                endedRootElement = true;
            } else {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.severe("SAX Parser reports error:" + saxe);
                }

                throw saxe;
            }
        } catch (TStreamRootElementEnded e) {
            endedRootElement = true;
        }

        if (endedRootElement) { // Stream contains XML instance data
            bufferedReader.reset(); // Set pointer back to start of stream
            this.inputSource = new InputSource(bufferedReader);
            hasWritableStream = true;
        }
    }//setWritableStream
    //--------------------------------------------------------------------
    /**
     * Writes the component's consumable XML resource to the given character output stream.
     *
     * @param stream
     *            The character output stream to write to.
     * @param encoding
     *            The encoding to be applied on an output stream.
     *
     *
     * @exception TStreamWriteException Can be thrown, if a problem appears.
     */
    public void writeTo(final Writer stream, final String encoding)
    throws TStreamWriteException {
        Precondition.check(hasWritableStream, "No consumable stream is given!");

        if (streamWritingDefaultHandler == null) {
        streamWritingDefaultHandler = new TStreamWritingDefaultHandler(stream);
        streamWritingDeclHandler = new TStreamWritingDeclHandler(stream);
        streamWritingLexicalHandler = new TStreamWritingLexicalHandler(stream, streamWritingDeclHandler);
        streamWritingLexicalHandler.setDelegateHandler(streamWritingDefaultHandler);
    } else {
        streamWritingDefaultHandler.setWriter(stream);
        streamWritingLexicalHandler.setWriter(stream);
        streamWritingDeclHandler.setWriter(stream);

    }

        streamWritingDefaultHandler.setEncodingAttribute(encoding);
        streamWritingDefaultHandler.setRootElement(streamRootElementHandler.getRootElementAsString());

        try {
            SAXParser parser = newSAXParser();
            parser.getXMLReader().setProperty( "http://xml.org/sax/properties/lexical-handler", streamWritingLexicalHandler);
            parser.getXMLReader().setProperty( "http://xml.org/sax/properties/declaration-handler", streamWritingDeclHandler);

            parser.parse(inputSource, streamWritingDefaultHandler);

            if (stream != null) {
                stream.flush();
            }
        } catch (Exception e) {
            throw new TStreamWriteException(e);
        } finally {
            // The consumable stream has been used up
            hasWritableStream = false;
        }
    }//writeTo
    //--------------------------------------------------------------------
    /**
     * Writes the component's consumable XML resource to the given byte output stream.
     *
     * @param stream
     *            The byte output stream to write to.
     * @param encoding
     *            The encoding to be applied on an output stream.
     *
     *
     * @exception TStreamWriteException Can be thrown, if a problem appears.
     */
    public void writeTo(final OutputStream stream, final String encoding)
    throws TStreamWriteException {
        Precondition.check(hasWritableStream, "No consumable stream is given!");

        OutputStreamWriter outstream = null;
        try {
            outstream = new OutputStreamWriter(stream, encoding);
        } catch (UnsupportedEncodingException e) {
            throw new TStreamWriteException(e);
        }

        writeTo(outstream, encoding);
    }//writeTo
    //--------------------------------------------------------------------
    /**
     * Returns, if this TStreamWriter is associated with a consumable stream.
     *
     * @return true, if this TStreamWriter is associated with a consumable stream. Otherwise false.
     *
     */
    public boolean hasWritableStream() {
        return hasWritableStream;
    }//hasWritableStream
    //--------------------------------------------------------------------
    /**
     * Gets the InputSource of the associated consumable stream.
     *
     * return Returns the InputSource. Field can be null.
     */
    public InputSource getInputSource() {
        return inputSource;
    }//getInputSource
    //--------------------------------------------------------------------
    /**
     * Initializes the stream writer.
     *
     * @param istream
     *            Input stream.
     * @param reader
     *            character input stream.
     * @param theSystemId
     *            A system id to be used.
     * @param codeSet
     *            Representation of the code set (not evaluated).
     *
     *
     * @exception Exception
     *                Can be thrown, if a problem occurs.
     */
    private void initialize(final InputStream istream, final Reader reader,
    final String theSystemId, final int codeSet) throws Exception {
        if (streamRootElementHandler == null) {
            streamRootElementHandler = new TStreamRootElementHandler();
        }

        if (istream != null) {
            setWritableStream(istream, theSystemId);
        } else if (reader != null) {
            setWritableStream(reader, theSystemId);
        }
    }//initialize
    //--------------------------------------------------------------------
    /**
     * Creates a new non-validating parser.
     *
     * @return SAXParser
     * @throws Exception
     */
    private SAXParser newSAXParser() throws Exception {
         SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
         parser.getXMLReader().setFeature("http://xml.org/sax/features/validation", false);
         parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
         if (!TPreference.getInstance().useApacheLoadExternalDTD()) {
             parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
             try {
                 parser.getXMLReader().setFeature(APACHE_LOAD_EXTERNAL_DTD, false);
             }
             catch(Exception ex) {
                 if (logger.isLoggable(Level.WARNING)) {
                     logger.warning("SAX Parser does not understand load-external-dtd");
                 }
             }
         }
         return parser;
   }
}//TStreamWriter
