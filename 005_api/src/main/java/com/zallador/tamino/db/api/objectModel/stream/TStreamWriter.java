package com.zallador.tamino.db.api.objectModel.stream;

import com.zallador.tamino.db.api.common.TContractVerifier;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.common.TTrace;
import com.zallador.tamino.db.api.io.TBufferedByteArrayInputStream;
import com.zallador.tamino.db.api.io.TBufferedReader;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class serializes an {@link java.io.InputStream InputStream} or a {@link java.io.Reader Reader}, according to the received parameter.
 *
 * It serializes the stream directly into a passed {@link java.io.Writer Writer} instance using several 
 * internal SAX handlers for translation. The following example shows how to write out the serialization 
 * stream of this class in an Http listener:
 * <br>
 * <tt>
 * <pre>
 *      // retrieve a writer instance (here from a servlet container)
 *      PrintWriter writer = response.getWriter();
 *      // received stream wrapped into a writer instance
 *      TStreamWriter streamWriter = new TStreamWriter(reader);
 *      streamWriter.writeTo(writer);
 * </pre>
 * </tt>
 * 
 * This class implements only the functionality for transferring stream-source data 
 *		onto a consumer's writer interface.
 *
 * The mentioned serialization stream content of this class depends on the content of the received input streams.
 *
 * The constructors, setWritableStream() and writeTo() throw
 *		a general {@link java.lang.Exception Exception} signaling, that something went wrong during processing the 
 *		received SAX events. The exact content of this exception can be very different, depending on the 
 *		different type of occurring faults.
 * 
 */
public class TStreamWriter {
    /**
     * Constructor without a consumable stream. A stream can be set later by
     * {@link #setWritableStream(Reader) setWritableStream(Reader)} or
     * {@link #setWritableStream(java.io.InputStream) setWritableStream(InputStream)}.
     * 
     * @exception Exception if any parsing problem occurs.
     */
    public TStreamWriter() throws Exception {
        // No stream: hasWritableStream stays false until setWritableStream succeeds.
        initialize(null,null,-1);
    }

    /**
     * Constructor which delegates directly onto setWritableStream() with inputStream.<br>
     * {@link #setWritableStream(java.io.InputStream) setWritableStream(InputStream)}
     * 
     * @param inputStream the InputStream as TStreamWriter source.
     * @param bufferSize the buffer size; currently not used.
     * @exception Exception if any parsing problem occurs.
     */
    public TStreamWriter(InputStream inputStream, int bufferSize) throws Exception {
        initialize(inputStream,null,bufferSize);
    }

    /**
     * Constructor which delegates directly onto setWritableStream() with inputStream.<br>
     * {@link #setWritableStream(java.io.InputStream) setWritableStream(InputStream)}
     * 
     * @param inputStream the InputStream as TStreamWriter source.
     * @exception Exception if any parsing problem occurs.
     */
    public TStreamWriter(InputStream inputStream) throws Exception {
        initialize(inputStream,null,-1);
    }

    /**
     * Constructor which delegates directly onto setWritableStream() with reader.<br>
     * {@link #setWritableStream(java.io.Reader) setWritableStream(Reader)}
     *                   <br>
     * <tt>
     * <pre>
     *      streamWriter = new TStreamWriter(reader, bufferSize);
     * </pre>
     * </tt>
     * 
     * @param reader the Reader as TStreamWriter source.
     * @param bufferSize the buffer size; currently not used.
     * @exception Exception if any parsing problem occurs.
     */
    public TStreamWriter(Reader reader, int bufferSize) throws Exception {
        initialize(null,reader,bufferSize);
    }

    /**
     * Constructor which delegates directly onto setWritableStream() with reader.<br>
     * {@link #setWritableStream(java.io.Reader) setWritableStream(Reader)}
     *                   <br>
     * <tt>
     * <pre>
     *      streamWriter = new TStreamWriter(reader);
     * </pre>
     * </tt>
     * 
     * @param reader the Reader as TStreamWriter source.
     * @exception Exception if any parsing problem occurs.
     */
    public TStreamWriter(Reader reader) throws Exception {
        initialize(null,reader,-1);
    }

    /**
     * Sets the given document name, regardless if it equals <tt>null</tt> value or not!
     * <br>
     * In case of <tt>null</tt> sets the document name to "".
     * 
     * @param docname the document name to be set (which may be null).
     */
    public void setDocname(String docname) {
        // Id and docname live in the root handler, so they become part of the root tag built at
        // writeTo time.
        streamRootElementHandler.setDocname(docname);
    }

    /**
     * Sets the given id, regardless if it equals <tt>null</tt> or not!<br>
     * In case of <tt>null</tt> sets the id to "".
     * 
     * @param id the id to be set (may be <tt>null</tt>).
     */
    public void setId(String id) {
        streamRootElementHandler.setId(id);
    }

    /**
     * Returns the document name of this XML object.
     * 
     * @return the current document name.
     */
    public String getDocname() {
        return streamRootElementHandler.getDocname();
    }

    /**
     * Returns the id of this XML object.
     * 
     * @return the id of this XML object.
     */
    public String getId() {
        return streamRootElementHandler.getId();
    }

    /**
     * Returns the start tag of this stream based XML object. Note, that the start tag is only available
     * 		when a {@link #setWritableStream(java.io.InputStream) consumable stream} is set.
     *  
     * @return the start tag String. In case where the built in stream has no valid content (e.g. empty) 
     * 		an empty string is returned.
     */
    public String getStartTag() {
       // Empty until a stream's root start tag has been read.
       return streamRootElementHandler.getTagName(); 
    }
    

    /**
     * Sets the underlying consumable stream which is the source of the document.
     * This method reads the stream up to the root start tag, collects the root element information
     * (including id and docname) and resets the stream for the later serialization.
     * 
     * @param inputStream the input stream to be wrapped by this object.
     * @exception Exception if any problem during reading from the wrapped input stream occurs.
     */
    public void setWritableStream(InputStream inputStream) throws Exception {
        // The stream is read twice: here up to the root start tag, and again in writeTo. Marking
        // with Integer.MAX_VALUE keeps whatever the parser reads ahead available for reset.
        TBufferedByteArrayInputStream bufferedInputStream = new TBufferedByteArrayInputStream(inputStream,true);
        // mark whole stream for resetting purposes
        bufferedInputStream.mark(Integer.MAX_VALUE);
        // The handler throws on the first start element, so only the abort path resets the stream
        // and marks it writable; a parse that returns normally leaves inputSource and
        // hasWritableStream as they were.
        try {
            // parsing is aborted by the handler once the root start tag is read
            newSAXParser().parse(new InputSource(bufferedInputStream), streamRootElementHandler);
        } catch (SAXException e) {
            // only the abort exception of the handler is expected
            if ( e.getException() != TStreamRootElementHandler.getRootElementEndedException() ) {
                // we have encountered a problem reading the stream
                throw e;
            }
            // now we can reset stream before creating an input source from it
            bufferedInputStream.reset();
            // After reset the new InputSource starts at the beginning, so the second parse sees
            // the prolog and the original root tag again; the writing handler swaps that root tag
            // for the collected one.
            this.inputSource = new InputSource(bufferedInputStream);
            hasWritableStream = true;
        }
    }

    /**
     * Sets the underlying consumable stream which is the source of the document.
     * This method reads the stream up to the root start tag, collects the root element information
     * (including id and docname) and resets the stream for the later serialization.
     * 
     * @param reader the Reader for reading the incoming consumable input stream which is wrapped by this XMLObject's instance.
     * @exception Exception if any problem during reading from the wrapped input stream occurs.
     */
    public void setWritableStream(Reader reader) throws Exception {
        // Same two-pass scheme as the byte variant, on characters.
        TBufferedReader bufferedReader = new TBufferedReader(reader,true);
        // mark whole stream for resetting purposes
        bufferedReader.mark(Integer.MAX_VALUE);
        try {
            // parsing is aborted by the handler once the root start tag is read
            newSAXParser().parse(new InputSource(bufferedReader), streamRootElementHandler);
        } catch (SAXException e) {
            // only the abort exception of the handler is expected
            if ( e.getException() != TStreamRootElementHandler.getRootElementEndedException() ) {
                // we have encountered a problem reading the stream
                throw e;
            }
            // now we can reset stream before creating an input source from it
            bufferedReader.reset();
            // As above, the second parse restarts at the first character.
            this.inputSource = new InputSource(bufferedReader);
            hasWritableStream = true;
        }
}

    /**
     * Serializes the underlying consumable stream to the passed Writer, using the collected
     * root element (with id and docname) as start tag. The stream is consumed afterwards.
     * 
     * @param writer the Writer to write on.
     * @exception Exception if any problem occurs.
     */
    public void writeTo(Writer writer) throws Exception {
        // A stream must have been set and not yet written.
        TContractVerifier.precondition(hasWritableStream,"No consumable stream is given!");

        // Handlers are made on the first call and re-pointed at each new writer; the decl
        // handler's setWriter also clears its buffers, so each document gets its own opening " [
        // ".
        if ( streamWritingDefaultHandler == null ) {
            streamWritingDefaultHandler = new TStreamWritingDefaultHandler(writer);
            streamWritingDeclHandler = new TStreamWritingDeclHandler(writer);
            streamWritingLexicalHandler = new TStreamWritingLexicalHandler(writer,streamWritingDeclHandler);
        } else {
            streamWritingDefaultHandler.setWriter(writer);
            streamWritingLexicalHandler.setWriter(writer);
            streamWritingDeclHandler.setWriter(writer);            
        }
        // now we set the collected root element if any
        streamWritingDefaultHandler.setRootElement(streamRootElementHandler.getRootElementAsString());
        // we now serialize the available content of the underlying stream
        SAXParser saxParser = newSAXParser();
        
        // we now set the LexicalHandler and DeclHandler
        saxParser.getXMLReader().setProperty("http://xml.org/sax/properties/lexical-handler", streamWritingLexicalHandler);
        // Each call builds a fresh parser, so both handler properties must be set again every
        // time.
        saxParser.getXMLReader().setProperty(TStreamWritingDeclHandler.PROPERTY_ID, streamWritingDeclHandler);
        // This parse consumes the stream. The root tag written is the one built just before from
        // the root handler, so id and docname set after setWritableStream are included.
        saxParser.parse(inputSource,streamWritingDefaultHandler);
        
        // flush the written content
        if ( writer != null ) {
            // A null writer is allowed: nothing is written, yet the stream is still consumed.
            writer.flush();
        }
        // Cleared only after the parse and flush complete; an exception above leaves it set.
        hasWritableStream = false;
    }

    /**
     * Serializes the underlying consumable stream to the passed OutputStream using
     * TPreference's encoding.
     * @param outputStream the Outputstream to write on.
     * @exception Exception if any problem occurs.
     */
    public void writeTo(OutputStream outputStream) throws Exception {
        TContractVerifier.precondition(hasWritableStream,"No consumable stream is given!");
        // The encoding comes from TPreference. The wrapper is never closed, so outputStream stays
        // open; the flush in writeTo(Writer) pushes its buffered bytes out.
        Writer writer = new OutputStreamWriter(outputStream,TPreference.getInstance().getEncoding());
        writeTo(writer);
    }    
    
    /**
     * Gives informations about a given underlying consumable input stream.
     * 
     * @return true if this writer has an underlying consumable stream.
     */
    public boolean hasWritableStream() {
        return hasWritableStream;
    }

    /**
     * Returns the underlying inputsource that can be used for processing received response.
     * 
     * @return the inputsource that functions as source for the response.
     */
    public InputSource getInputSource() {
        return inputSource;
    }
    
    private void initialize(InputStream inputStream, Reader reader,int bufferSize) throws Exception {
        // One root handler serves every stream of this writer; its startDocument resets it per
        // parse.
        if ( streamRootElementHandler == null ) {
            this.streamRootElementHandler = new TStreamRootElementHandler();
        }
        if ( inputStream != null ) {
            setWritableStream(inputStream);
        } else  if ( reader != null ) {
            setWritableStream(reader);
        }
    }

    private SAXParser newSAXParser()  throws Exception {
    	// The factory is not made namespace-aware, so names are handled by qName and xmlns
    	// declarations arrive as ordinary attributes. Disabling validation is required: a failure
    	// there propagates.
    	SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
    	// don't do any validation
    	saxParser.getXMLReader().setFeature("http://xml.org/sax/features/validation", false);
    	// The external entity features are optional: a parser that rejects them is traced and
    	// still used.
    	try {
    		// don't resolve external entities
    		saxParser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
    		saxParser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	} catch ( SAXException e ) {
    		TTrace.trace(this,"Could not disable external entity resolution of the SAXParser:\n" + e.toString());
    	}
    	// load-external-dtd is an Apache Xerces feature that other parsers may not recognise;
    	// failure is only traced.
    	try {
    		// don't load external DTDs
    		saxParser.getXMLReader().setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    	} catch ( SAXException e ) {
    		TTrace.trace(this,"Could not initialize the SAXParser with the <http://apache.org/xml/features/nonvalidating/load-external-dtd> feature:\n" + e.toString());
    		TTrace.trace(this,"However, we try to continue!");	
    	}
         return saxParser;
    }

    /**
     * True from a successful setWritableStream until the next completed writeTo.
     */
    private boolean hasWritableStream = false;
    private InputSource inputSource = null;

    private TStreamRootElementHandler streamRootElementHandler = null;
    private TStreamWritingDefaultHandler streamWritingDefaultHandler = null;
    private TStreamWritingLexicalHandler streamWritingLexicalHandler = null;
    private TStreamWritingDeclHandler streamWritingDeclHandler = null;
}
