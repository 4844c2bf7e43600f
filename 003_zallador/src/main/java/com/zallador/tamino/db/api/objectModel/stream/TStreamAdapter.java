package com.zallador.tamino.db.api.objectModel.stream;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.io.TStreamReadException;
import com.zallador.tamino.db.api.io.TStreamWriteException;
import com.zallador.tamino.db.api.logging.TTimeLogger;
import com.zallador.tamino.db.api.logging.TTimekeeper;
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
 * TStreamAdapter implements the capabilities to read in a raw xml resource. No
 * extensive processing of the resource is performed, and therefore no
 * modification of the handed resource is being performed.
 * 
 * <b>Note: </b> <br>
 * The minimum hand over of the start tag to this stream adapter is provided by
 * the framework. Only this is read and made available by this adapter.
 * 
 * @see org.xml.sax.InputSource
 * @see com.zallador.tamino.db.api.objectModel.stream.TStreamWriter
 */
public class TStreamAdapter extends TXMLObject implements Serializable {

    /**
     * Writer for stream
     */
    private TStreamWriter streamWriter = null;

    @SuppressWarnings("all")
    private static final boolean PRE_CHECK = Precondition.isEnabled(TStreamAdapter.class);
    @SuppressWarnings("all")
    private static final boolean POST_CHECK = Postcondition.isEnabled(TStreamAdapter.class);

    /**
     * Duration logger used within this class
     */
    private static TTimeLogger timeLogger = TTimeLogger.getInstance();

    /**
     * Instantiates TStreamAdapter with no underlying stream. A null system id
     * will be set for this class.
     */
    public TStreamAdapter() {
        // The cast selects the Reader constructor. With a null reader, initialize creates a
        // TStreamWriter without a resource.
        this((Reader)null);
    }

    /**
     * Will instantiate a TStreamAdapter with the underlying inputsource. If the
     * input source does not point to a source containing valid XML, the object
     * state will be undefined.
     * 
     * @param inputsrc the inputsource pointing to the xml-ready resource.
     */
    public TStreamAdapter(final InputSource inputsrc) {
        // Both streams of the input source are passed on. When both are set, initialize uses the
        // byte stream. A null input source fails at getByteStream().
        this.initialize(inputsrc.getByteStream(), inputsrc.getCharacterStream(), null);
    }

    /**
     * Will instantiate a TStreamAdapter with the underlying inputsource. If the
     * input source does not point to a source containing valid XML, the object
     * state will be undefined.
     * 
     * @param inputsrc the inputsource pointing to the xml-ready resource.
     * @param systemID the specified system id.
     */
    public TStreamAdapter(final InputSource inputsrc, final String systemID) {
        this.initialize(inputsrc.getByteStream(), inputsrc.getCharacterStream(), systemID);
    }

    /**
     * Will instantiate a TStreamAdapter with the underlying xml reader.
     * 
     * @param reader (the Reader with the underlying resource to be read)
     */
    public TStreamAdapter(final Reader reader) {
        this.initialize(null, reader, null);
    }

    /**
     * Will instantiate a TStreamAdapter with the underlying xml reader.
     * 
     * @param reader (the Reader with the underlying resource to be read)
     * @param systemID the specified system id.
     */
    public TStreamAdapter(final Reader reader, final String systemID) {
        this.initialize(null, reader, systemID);
    }

    /**
     * Will instantiate a TStreamAdapter with the underlying stream reader.
     * 
     * @param stream (the stream holding the resource to be read)
     */
    public TStreamAdapter(final InputStream stream) {
        this.initialize(stream, null, null);
    }

    /**
     * Will instantiate a TStreamAdapter with the underlying stream reader.
     * 
     * @param stream (the stream holding the resource to be read)
     * @param systemID the specified system id.
     */
    public TStreamAdapter(final InputStream stream,
                          final String systemID) {
        this.initialize(stream, null, systemID);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDocname(final String docname) {
        // Id and docname live only in the stream writer, not in this object.
        this.streamWriter.setDocname(docname);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setId(final String id) {
        this.streamWriter.setId(id);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDocname() {
        return this.streamWriter.getDocname();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getId() {
        return this.streamWriter.getId();
    }

    /**
     * For <code>TStreamAdapter</code> this information represents the given
     * start tag.
     * 
     * @return the given start tag (a <code>String</code> object) or the empty
     *         String
     * @see com.zallador.tamino.db.api.objectModel.TXMLObject#getDoctype()
     */
    @Override
    public String getDoctype() {
        // A doctype set on the base object wins. Only when it is empty is the start tag found by
        // the writer used. The base value must not be null, since length() is called on it.
        String doctype = super.getDoctype();

        if(doctype.length() == 0) {
            doctype = this.streamWriter.getStartTag();
        }

        return doctype;
    }

    /**
     * Returns the underlying document instance an <code>Object</code>.
     * 
     * @return the underlying input source of the stream writer
     */
    @Override
    public Object getDocument() {
        // The document and element views both return the same input source.
        return this.streamWriter.getInputSource();
    }

    /**
     * Returns the underlying element instance as an <code>Object</code>.
     * 
     * @return the underlying input source of the stream writer
     */
    @Override
    public Object getElement() {
        return this.streamWriter.getInputSource();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readFrom(final InputStream stream) throws TStreamReadException {
        // Falls back to the system id stored at construction or through setSystemId.
        this.readFrom(stream, this.getSystemId());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readFrom(final InputStream stream,
                         final String systemId) throws TStreamReadException {

        // timer instrumentation
        if(TStreamAdapter.timeLogger.isLoggingOn()) {
            // The read is timed only when logging is on. The finally block ends the timekeeper
            // even when the read fails.
            final TTimekeeper timekeeper = TStreamAdapter.timeLogger.getTopTimekeeper("readFrom");

            try {
                this.internalReadFrom(stream, systemId);
            }
            finally {
                timekeeper.end();
            }
        }
        else {
            this.internalReadFrom(stream, systemId);
        }

    }

    /**
     * Any failure of the writer is wrapped. TAJSTE1001 marks a byte-stream source and TAJSTE1002 a
     * reader source.
     */
    private void internalReadFrom(final InputStream stream,
                                  final String systemId) throws TStreamReadException {

        try {
            this.streamWriter.setWritableStream(stream, systemId);
        }
        catch(final Exception e) {
            throw new TStreamReadException(TStreamMessages.TAJSTE1001, e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readFrom(final Reader reader) throws TStreamReadException {
        this.readFrom(reader, this.getSystemId());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readFrom(final Reader reader,
                         final String systemId) throws TStreamReadException {
        // timer instrumentation
        if(TStreamAdapter.timeLogger.isLoggingOn()) {
            final TTimekeeper timekeeper = TStreamAdapter.timeLogger.getTopTimekeeper("readFrom");

            try {
                this.internalReadFrom(reader, systemId);
            }
            finally {
                timekeeper.end();
            }
        }
        else {
            this.internalReadFrom(reader, systemId);
        }
    }

    private void internalReadFrom(final Reader reader,
                                  final String systemId) throws TStreamReadException {

        try {
            this.streamWriter.setWritableStream(reader, systemId);
        }
        catch(final Exception e) {
            throw new TStreamReadException(TStreamMessages.TAJSTE1002, e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeTo(final OutputStream stream,
                        final String encoding) throws TStreamWriteException {
        // Writing requires a resource that was given at construction or through readFrom.
        Precondition.check(this.streamWriter.hasWritableStream(), "There is currently no consumable XML resource given! "
                                                                  + "Provide consumable resource first!");
        try {
            this.streamWriter.writeTo(stream, encoding);
        }
        catch(final Exception e) {
            throw new TStreamWriteException(TStreamMessages.TAJSTE1003, e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeTo(final Writer writer,
                        final String encoding) throws TStreamWriteException {
        Precondition.check(this.streamWriter.hasWritableStream(), "There is currently no consumable XML resource given! "
                                                                  + "Provide consumable resource first!");

        try {
            this.streamWriter.writeTo(writer, encoding);
        }
        catch(final Exception e) {
            throw new TStreamWriteException(TStreamMessages.TAJSTE1004, e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean canWriteToOutputStream() {
        return this.streamWriter.hasWritableStream();
    }

    private void writeObject(final ObjectOutputStream out) throws IOException {
        // The base class drives serialization of the object state.
        super.writeStateTo(out);
    }

    /**
     * The whole document is serialized as one XML String, so it is held in memory in full. Only
     * the message of a write failure survives in the IOException.
     */
    protected void writeDocumentStateTo(final ObjectOutputStream out) throws IOException {

        try {
            final StringWriter sw = new StringWriter();
            this.writeTo(sw);
            out.writeObject(sw.toString());
        }
        catch(final TStreamWriteException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * An empty writer is created and the system id is cleared before the base state is read.
     * Without this, readFrom in readDocumentStateFrom would have no writer to feed.
     */
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.initialize(null, null, null);
        super.readStateFrom(in);
    }

    protected void readDocumentStateFrom(final ObjectInputStream in) throws IOException, ClassNotFoundException {

        try {
            final String input = (String)in.readObject();
            // The stored XML text is read back, using the system id current at this point.
            this.readFrom(new StringReader(input));
        }
        catch(final TStreamReadException e) {
            // The original read exception is not kept. Only a fixed message is reported.
            throw new IOException(TStreamMessages.TAJSTE1005.getResourceMessage().getMessageContent());
        }
    }

    /**
     * A byte stream takes priority over a reader. When both are null, the writer has no resource.
     */
    private void initialize(final InputStream stream,
                            final Reader reader,
                            final String systemId) {
        // The system id is recorded before the writer is built, so it is set even if construction
        // fails.
        this.setSystemId(systemId);
        try {

            if(stream != null) {
                this.streamWriter = new TStreamWriter(stream, systemId);
            }
            else if(reader != null) {
                this.streamWriter = new TStreamWriter(reader, systemId);
            }
            else {
                this.streamWriter = new TStreamWriter();
            }
        }
        catch(final Exception e) {
            // A failure to build the writer is reported through a precondition check that carries
            // the cause's text.
            Precondition.check(false,
                               "TStreamAdapter could not be intitialized with underlying "
                                    + "input stream. Check for XML stream correctness! Cause: " + e);
        }
    }
}
