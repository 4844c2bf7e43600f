package com.zallador.tamino.db.api.objectModel.stream;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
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
 * Provides a stream capable XML object. After creating this object, the stream gets consumed by applying one of the
 * writeTo overloads. The stream specified when the object is created must hold XML instance data. Otherwise insertion
 * of an invalid object will fail.
 *
 *
 */

public class TStreamAdapter extends TXMLObject implements Serializable {
    //--------------------------------------------------------------------
    /**
     * Writer that holds the consumable stream.
     *
     */
    private TStreamWriter streamWriter = null;
    //--------------------------------------------------------------------
    /**
     * Pre-condition on this object.
     *
     */
    private static final boolean PRE_CHECK = Precondition.isEnabled(TStreamAdapter.class);
    //--------------------------------------------------------------------
    /**
     * Post-condition on this object.
     *
     */
    private static final boolean POST_CHECK = Postcondition.isEnabled(TStreamAdapter.class);
    //--------------------------------------------------------------------
    /**
     * Creates a new TStream object that is not associated with any consumable stream.
     *
     */
    public TStreamAdapter() {
        this((Reader)null);
    }//TStreamAdapter
    //--------------------------------------------------------------------
    /**
     * Creates a new TStream object that is associated with a consumable stream.
     *
     * @param inputSource
     *            XML instance data stream containing of an InputStream or a character stream that is ready for
     *            consumption by Tamino.
     *
     *
     */
    public TStreamAdapter(final InputSource inputSource) {
        initialize(inputSource.getByteStream(),
        inputSource.getCharacterStream(), null);
    }//TStreamAdapter
    //--------------------------------------------------------------------
    /**
     * Creates a new TStream object that is associated with a consumable stream. Explicitely set the system id to be
     * used, when flustering the xml based stream.
     *
     * @param inputSource
     *            The XML instance data stream that is ready for consumption by Tamino. Can be of type InputStream or a
     *            character stream.
     * @param theSystemId
     *            Sets the systemId.
     *
     *
     */
    public TStreamAdapter(final InputSource inputSource, final String theSystemId) {
        initialize(inputSource.getByteStream(),
        inputSource.getCharacterStream(), theSystemId);
    }//TStreamAdapter
    //--------------------------------------------------------------------
    /**
     * Creates a new TStream object that is associated with a consumable stream.
     *
     * @param reader
     *            The character XML instance data stream that may be connected to Tamino.
     *
     *
     */
    public TStreamAdapter(final Reader reader) {
        initialize(null, reader, null);
    }//TStreamAdapter
    //--------------------------------------------------------------------
    /**
     * Explicitely set the system id to be used, when flustering the xml based stream.
     *
     * @param reader
     *            The character input stream. Set the system id to be used, when flustering the xml based stream. The
     *            character input stream that is ready for consumption by Tamino.
     * @param theSystemId
     *            Sets the systemId.
     *
     *
     */
    public TStreamAdapter(final Reader reader, final String theSystemId) {
        initialize(null, reader, theSystemId);
    }//TStreamAdapter
    //--------------------------------------------------------------------
    /**
     * Creates a new TStream object that is associated with a consumable stream.
     *
     * @param stream
     *            The byte XML instance data stream that may be connected to Tamino.
     *
     *
     */
    public TStreamAdapter(final InputStream stream) {
        initialize(stream, null, null);
    }//TStreamAdapter
    //--------------------------------------------------------------------
    /**
     * Explicitely set the system id to be used, when flustering the xml based stream.
     *
     * @param stream
     *            Sets the input stream. Set the system id to be used, when flustering the xml based stream. The byte
     *            XML instance data stream that is ready for consumption by Tamino.
     * @param theSystemId
     *            Sets the systemId.
     *
     *
     */
    public TStreamAdapter(final InputStream stream, final String theSystemId) {
        initialize(stream, null, theSystemId);
    }//TStreamAdapter
    //--------------------------------------------------------------------
    /**
     * Sets the docName of the underlying XML object.
     *
     * @see com.zallador.tamino.db.api.objectModel.TObjectExt#setDocname(java.lang.String)
     */
    @Override
    public void setDocname(final String docName) {
        streamWriter.setDocname(docName);
    }//setDocname
    //--------------------------------------------------------------------
    /**
     * Sets the id of the underlying XML object.
     *
     * @see com.zallador.tamino.db.api.objectModel.TObjectExt#setId(java.lang.String)
     */
    @Override
    public void setId(final String id) {
        streamWriter.setId(id);
    }//setId
    //--------------------------------------------------------------------
    /**
     * Returns the docName of the underlying XML object.
     *
     * @return DocName of the object contained in this stream.
     *
     * @see com.zallador.tamino.db.api.objectModel.TObjectExt#getDocname()
     */
    @Override
    public String getDocname() {
        return streamWriter.getDocname();
    }//getDocname
    //--------------------------------------------------------------------
    /**
     * Returns the id of the underlying XML object.
     *
     * @return Identifier of the object contained in this stream.
     *
     * @see com.zallador.tamino.db.api.objectModel.TObjectExt#getId()
     */
    @Override
    public String getId() {
        return streamWriter.getId();
    }//getId
    //--------------------------------------------------------------------
    /**
     * Returns the doctype name of the underlying XML object. If the doctype of the underlying XML object was not set,
     * then the respective document type of the stream is determined.
     *
     * @return Doctype name of the object contained in this stream.
     *
     * @see com.zallador.tamino.db.api.objectModel.TObjectExt#getDoctype()
     */
    @Override
    public String getDoctype() {
        String doctype = super.getDoctype();

        if (doctype.length() == 0) {
            // No doctype set:
            // Determine doctype from document:
            doctype = streamWriter.getStartTag();
        }

        return doctype;
    }//getDoctype
    //--------------------------------------------------------------------
    /**
     * Returns a reference to the associated InputSource object from an org.xml.sax package.
     *
     * @see com.zallador.tamino.db.api.objectModel.TObjectExt#getDocument()
     */
    @Override
    public Object getDocument() {
        return streamWriter.getInputSource();
    }//getDocument
    //--------------------------------------------------------------------
    /**
     * Returns a reference to the associated InputSource object from an org.xml.sax package.
     *
     * @see com.zallador.tamino.db.api.objectModel.TObjectExt#getElement()
     */
    @Override
    public Object getElement() {
        return streamWriter.getInputSource();
    }//getElement
    //--------------------------------------------------------------------
    /**
     * Fills the underlying resource with data that is read from the given byte input stream using the current system
     * id.
     *
     * @param stream
     *            The byte input stream that should be used as source.
     *
     *
     * @exception com.zallador.tamino.db.api.io.TStreamReadException
     *                Signals that a problem occured when reading the supplied byte stream.
     * @see com.zallador.tamino.db.api.accessor.TInputStream#readFrom(java.io.InputStream)
     */
    @Override
    public void readFrom(final InputStream stream) throws TStreamReadException {
        readFrom(stream, getSystemId());
    }//readFrom
    //--------------------------------------------------------------------
    /**
     * Fills the underlying resource with data that is read from the given byte input stream using the supplied system
     * id.
     *
     * @param stream
     *            The byte input stream that should be used as source.
     * @param theSystemId
     *            A system id to be set or null.
     *
     *
     * @exception com.zallador.tamino.db.api.io.TStreamReadException
     *                Signals that a problem occured when reading the supplied byte stream.
     * @see com.zallador.tamino.db.api.accessor.TInputStream#readFrom(java.io.InputStream, java.lang.String)
     */
    @Override
    public void readFrom(final InputStream stream, final String theSystemId)
    throws TStreamReadException {
        try {
            streamWriter.setWritableStream(stream, theSystemId);
        } catch (Exception ex) {
            throw new TStreamReadException(TStreamMessages.TAJSTE1001, ex);
        }
    }//readFrom
    //--------------------------------------------------------------------
    /**
     * Fills the underlying resource with data that is read from the given character input stream using the current
     * system id.
     *
     * @param reader
     *            The character input stream that should be used as source.
     *
     *
     * @exception com.zallador.tamino.db.api.io.TStreamReadException
     *                Signals that a problem occured when reading the supplied character stream.
     * @see com.zallador.tamino.db.api.accessor.TInputStream#readFrom(java.io.Reader)
     */
    @Override
    public void readFrom(final Reader reader) throws TStreamReadException {
        readFrom(reader, getSystemId());
    }//readFrom
    //--------------------------------------------------------------------
    /**
     * Fills the underlying resource with data that is read from the given character input stream using the supplied
     * system id.
     *
     * @param reader
     *            The character input stream that should be used as source.
     * @param theSystemId
     *            A system id to be set or null.
     *
     *
     * @exception com.zallador.tamino.db.api.io.TStreamReadException
     *                Signals that a problem occured when reading the supplied stream.
     * @see com.zallador.tamino.db.api.accessor.TInputStream#readFrom(java.io.Reader, java.lang.String)
     */
    @Override
    public void readFrom(final Reader reader, final String theSystemId)
    throws TStreamReadException {
        try {
            streamWriter.setWritableStream(reader, theSystemId);
        } catch (Exception ex) {
            throw new TStreamReadException(TStreamMessages.TAJSTE1002, ex);
        }
    }//readFrom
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
     * @exception com.zallador.tamino.db.api.io.TStreamWriteException
     *                Signals that a problem occured when writing to the supplied output stream.
     * @see com.zallador.tamino.db.api.accessor.TOutputStream#writeTo(java.io.OutputStream, java.lang.String)
     */
    @Override
    public void writeTo(final OutputStream stream, final String encoding)
    throws TStreamWriteException {
        Precondition.check(streamWriter.hasWritableStream(),
        "There is currently no consumable XML resource given! Provide consumable resource first!");

        try {

            streamWriter.writeTo(stream, encoding);

        } catch (Exception e) {
            throw new TStreamWriteException(TStreamMessages.TAJSTE1003, e);
        }
    }//writeTo
    //--------------------------------------------------------------------
    /**
     * writeTo writes the component's consumable XML resource to the given character output stream.
     *
     * @param writer The character output stream to write to.
     * @param encoding The encoding to be applied on an output stream.
     *
     * @exception com.zallador.tamino.db.api.io.TStreamWriteException Signals that a problem occured when writing to
     *                the supplied output stream.
     * @see com.zallador.tamino.db.api.accessor.TOutputStream#writeTo(java.io.Writer, java.lang.String)
     */
    @Override
    public void writeTo(final Writer writer, final String encoding)
    throws TStreamWriteException {
        Precondition.check(streamWriter.hasWritableStream(),
        "There is currently no consumable XML resource given! Provide consumable resource first!");

        try {
            streamWriter.writeTo(writer, encoding);
        } catch (Exception e) {
            throw new TStreamWriteException(TStreamMessages.TAJSTE1004, e);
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
        return streamWriter.hasWritableStream();
    }//canWriteToOutputStream
    //--------------------------------------------------------------------
    // SERIALIZATION
    /**
     * Serializes this object by delegating to writeStateTo.
     *
     * @see java.io.IOException
     */
    private void writeObject(final ObjectOutputStream stream) throws IOException {
        super.writeStateTo(stream);
    }//writeObject
    //--------------------------------------------------------------------
    /**
     * Write the document content of this object to the given stream.
     *
     * @param oos
     *            Output stream to which the object state is written.
     *
     *
     * @exception java.io.IOException
     *                If the object content cannot be serialized.
     * @see com.zallador.tamino.db.api.accessor.TInputStream#writeDocumentStateTo(java.io.ObjectOutputStream)
     */
    @Override
    protected void writeDocumentStateTo(final ObjectOutputStream oos)
    throws IOException {
        try {
            StringWriter writer = new StringWriter();
            writeTo(writer);

            oos.writeObject(writer.toString());
        } catch (TStreamWriteException tswe) {
            throw new IOException(tswe.getMessage());
        }
    }//writeDocumentStateTo
    //--------------------------------------------------------------------
    // SERIALIZATION
    /**
     * Deserializes this object. Creates a fresh stream writer before reading the state.
     *
     * @see java.io.IOException
     * @see java.lang.ClassNotFoundException
     *
     */
    private void readObject(final ObjectInputStream ois)
    throws IOException, ClassNotFoundException {
        initialize(null, null, null);

        super.readStateFrom(ois);
    }//readObject
    //--------------------------------------------------------------------
    /**
     * Read the document content of this object from the given stream.
     *
     * @param ois
     *            Input stream from which the object state is read.
     *
     *
     * @exception java.io.IOException
     *                If the object content cannot be de-serialized.
     *
     * @exception java.lang.ClassNotFoundException
     *                If one of the classes of the de-serialized objects does not exist. Since serialized objects
     *                represent their class path, they could be read under a different classpath.
     * @see com.zallador.tamino.db.api.accessor.TInputStream#readDocumentStateFrom(java.io.ObjectInputStream)
     */
    @Override
    protected void readDocumentStateFrom(final ObjectInputStream ois)
    throws IOException, ClassNotFoundException {
        try {
            String content = (String) ois.readObject();

            Reader reader = new StringReader(content);

            readFrom(reader);

        } catch (TStreamReadException tsre) {
            throw new IOException(TStreamMessages.TAJSTE1005.getResourceMessage().getMessageContent());
        }
    }//readDocumentStateFrom
    //--------------------------------------------------------------------
    /**
     * Initializes a stream adapter.
     *
     * @param stream
     *            Input stream to be used as source.
     * @param reader
     *            Reader to be used as source.
     * @param theSystemId
     *            A system id to be used as Document Base URL.
     */
    private void initialize(final InputStream stream, final Reader reader,
    final String theSystemId) {
        setSystemId(theSystemId);

        try {
            if (stream != null) {
                streamWriter = new TStreamWriter(stream, theSystemId);
            } else if (reader != null) {
                streamWriter = new TStreamWriter(reader, theSystemId);
            } else {
                streamWriter = new TStreamWriter();
            }
        } catch (Exception e) {
            Precondition.check(false, "TStreamAdapter could not be "
            +"intitialized with underlying input stream."
            +" Check for XML stream correctness! Cause: " + e);
        }
    }//initialize
}//TStreamAdapter
