package com.zallador.tamino.db.api.objectModel.stream;

import com.zallador.tamino.db.api.common.TContractVerifier;
import com.zallador.tamino.db.api.io.TStreamReadException;
import com.zallador.tamino.db.api.io.TStreamWriteException;
import com.zallador.tamino.db.api.objectModel.TXMLObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import org.xml.sax.InputSource;

/**
 * This class represents an ADAPTER for a stream content based XML resource. The underlying
 * stream is consumed when the object is written out.
 * <p>
 * The following example shows how to write a 'consumable' stream based XML resource:
 * 
 * <pre>
 * // Wrap the input stream in this class.
 * TStreamAdapter dataAdapter = new TStreamAdapter(xmlSource);
 * try {
 *     collection.insert(dataAdapter);
 * } catch (TException e) {
 *     fail(e.getMessage());
 * }
 * </pre>
 * <p>
 * A {@link com.zallador.tamino.db.api.io.TStreamReadException TStreamReadException}
 * is thrown, if problems appear during reading the underlying stream.
 * <p>
 * In addition, a {@link com.zallador.tamino.db.api.io.TStreamWriteException TStreamWriteException} 
 * is thrown, if any problem appear during serialization of the underlying stream.
 * <p>
 * This class is not thread safe.
 * 
 * @see com.zallador.tamino.db.api.objectModel.TXMLObject
 * @see com.zallador.tamino.db.api.objectModel.stream.TStreamObjectModel
 * @see com.zallador.tamino.db.api.response.stream.TStreamInputStreamInterpreter
 */

public class TStreamAdapter extends TXMLObject implements Serializable {
    /**
     * Constructs an instance of this class that wraps no stream. A consumable stream can be
     * provided later by one of the <tt>readFrom</tt> methods.
     */
    public TStreamAdapter() {
        // The cast picks the Reader overload; a bare null would match the InputSource, Reader and
        // InputStream constructors and not compile. With no stream, writeTo fails its precondition
        // until readFrom supplies one.
        this((Reader)null);
    }

    /**
     * Constructor that expects an {@link org.xml.sax.InputSource InputSource} whose byte stream
     * or character stream is wrapped. If both are given, the byte stream is used.
     * 
     * @param inputSource
     *            the <tt>InputSource</tt> wrapping the consumable stream based XML resource.
     */
    public TStreamAdapter(InputSource inputSource) {
        // If the InputSource carries both a byte stream and a character stream, only the byte
        // stream is used; with neither, the adapter starts without a stream.
        initialize(inputSource.getByteStream(), inputSource.getCharacterStream());
    }

    /**
     * Constructor that expects a character stream for which this class shall represent a
     * 'consumable' resource.
     * 
     * @param reader
     *            the character stream (consumable) to be wrapped by this object.
     */
    public TStreamAdapter(Reader reader) {
        initialize(null,reader);
    }

    /**
     * Constructor that expects a byte stream for which this class shall represent a
     * 'consumable' resource.
     * 
     * @param inputStream
     *            the byte stream (consumable) to be wrapped by this object.
     */
    public TStreamAdapter(InputStream inputStream) {
        initialize(inputStream,null);
    }

    /**
     * {@inheritDoc}
     */
    public void setDocname(String docname) {
        streamWriter.setDocname(docname);
    }

    /**
     * {@inheritDoc}
     */
    public void setId(String id) {
        streamWriter.setId(id);
    }

    /**
     * {@inheritDoc}
     */
    public String getDocname() {
        return streamWriter.getDocname();
    }

    /**
     * {@inheritDoc}
     */
    public String getId() {
        return streamWriter.getId();
    }

    /**
     * {@inheritDoc}
     */
    public String getDoctype() {
    	String doctype = super.getDoctype();
    	
    	// Falls back to the qName of the root start tag read from the stream, e.g. "" becomes
    	// "doc" for a stream starting with <doc>.
    	if ( doctype.length() == 0 ) {
    		doctype = streamWriter.getStartTag();
    	} 
    	return doctype;
    }    
    /**
     * {@inheritDoc}
     */
    public Object getDocument() {
        // Document and element are the same InputSource; after writeTo it has been read to the
        // end.
        return streamWriter.getInputSource();
    }

    /**
     * {@inheritDoc}
     */
    public Object getElement() {
        return streamWriter.getInputSource();
    }

    /**
     * {@inheritDoc}
     */
    public void readFrom(InputStream inputStream) throws TStreamReadException {
        try {
            // The stream is parsed up to the root start tag here, so a malformed prolog surfaces
            // now as a TStreamReadException rather than at writeTo.
            streamWriter.setWritableStream(inputStream);
        } catch (Exception e) {
            throw new TStreamReadException("Reading from byte input stream caused problems",e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void readFrom(Reader reader) throws TStreamReadException {
        try {
            streamWriter.setWritableStream(reader);
        } catch (Exception e) {
            throw new TStreamReadException("Reading from character input stream caused problems",e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void writeTo(OutputStream outputStream) throws TStreamWriteException {
        // The wrapped stream can be written only once; the writer clears its flag after the first
        // complete writeTo.
        TContractVerifier.precondition(this.streamWriter.hasWritableStream(),"There is currently no consumable XML resource given! Provide consumable resource first!");
        try {
            streamWriter.writeTo(outputStream);
        } catch (Exception e) {
            throw new TStreamWriteException("Problem during serialization to output stream.",e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void writeTo(Writer writer) throws TStreamWriteException {
        TContractVerifier.precondition(this.streamWriter.hasWritableStream(),"There is currently no consumable XML resource given! Provide consumable resource first!");
        try {
            streamWriter.writeTo(writer);
        } catch (Exception e) {
            throw new TStreamWriteException("Problem during serialization to writer.",e);
        }
    }

    /**
     * {@inheritDoc}
     */
    protected boolean canWriteToOutputStream() {
        // Turns false after the first complete writeTo.
        return streamWriter.hasWritableStream();
    }
    
    /**
     * Writes the XML object to an {@link java.io.ObjectOutputStream ObjectOutputStream}. This is an
     * internal method used by the Java serialization mechanism. End users should not call this method
     * directly.
     * 
     * @param out
     *            the ObjectOutputStream to write on.
     * @throws IOException
     *             if an I/O error occurs while writing to the specified stream.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
    	super.writeStateTo(out);
    }
    /**
     * {@inheritDoc}
     */
    protected void writeDocumentStateTo(ObjectOutputStream out) throws IOException {
        try {
            // Serializing consumes the wrapped stream: the document is captured as one String, and
            // afterwards the adapter holds no writable stream. With no stream, writeTo's
            // precondition fails instead.
            StringWriter stringWriter = new StringWriter();
            writeTo(stringWriter);
            out.writeObject(stringWriter.toString());
        } catch (TStreamWriteException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Reads the XML object's state from an {@link java.io.ObjectInputStream ObjectInputStream}.
     * This is an internal method used by the Java Serialization mechanism. Do not use it
     * explicitly.
     * 
     * @param in
     *            the <tt>ObjectInputStream</tt> to read from.
     * @throws IOException
     *             if any I/O error occurs while reading from the specified stream.
     * @throws ClassNotFoundException
     *             if some class used by this XML object cannot be found.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    	// Deserialization runs no constructor or field initializer of this Serializable class, so
    	// streamWriter must be created before the inherited state reading reaches
    	// readDocumentStateFrom.
    	initialize(null, null);
    	super.readStateFrom(in);
    }

    /**
     * {@inheritDoc}
     */
    protected void readDocumentStateFrom(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            String xml = (String)in.readObject();
            // writeTo emitted id and docname as root attributes, so re-reading the String recovers
            // them along with the content.
            StringReader reader = new StringReader(xml);
            readFrom(reader);
        } catch (TStreamReadException e) {
            throw new IOException("Problem during deserializing the document state from an ObjectInputStream instance!");
        }
    }

    private void initialize(InputStream inputStream, Reader reader) {
        try {
            // The byte stream wins over the reader; both null yields a writer with no stream.
            if ( inputStream != null ) {
                streamWriter = new TStreamWriter(inputStream);
            } else if ( reader != null ) {
                streamWriter = new TStreamWriter(reader);
            } else {
                streamWriter = new TStreamWriter();
            }
        } catch (Exception e) {
            // Any read or parse failure while wrapping the stream is reported through a failed
            // precondition, not a checked exception.
            TContractVerifier.precondition(false,"TStreamAdapter could not be intitialized with underlying input stream. Check for XML stream correctness!");
        }
    }
    
    private String id = "";
    private TStreamWriter streamWriter = null;
}
