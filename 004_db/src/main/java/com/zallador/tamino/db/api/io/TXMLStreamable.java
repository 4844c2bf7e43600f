package com.zallador.tamino.db.api.io;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Used by objects that can be written to or read from an I/O-Stream object.
 */

public interface TXMLStreamable extends TStreamable {


    /**
     * Reads the creation data of this <code>Streamable</code> from the argument <code>InputStream</code>.
     *
     * @param in the <code>InputStream</code> from which the creation data should be read.
     *
     * @param encoding represents the encoding in which the input stream data is encoded.
     *
     * @throws TStreamReadException if an I/O-Error occurred.
     */
    public void readFrom(InputStream in, String encoding)
        throws TStreamReadException;


    /**
     * Reads the creation data of this <code>Streamable</code> from the argument <code>Reader</code>.
     *
     * @param reader the <code>InputStreamReader</code> from which the creation data should be read.
     *
     * @param encoding represents the encoding in which the input stream data is encoded.
     *
     * @throws TStreamReadException if an I/O-Error occurred.
     */
    public void readFrom(Reader reader, String encoding)
        throws TStreamReadException;


    /**
     * Writes all the data that is necessary to create this <code>Streamable</code> to the
     * given <code>OutputStream</code>.
     *
     * @param out the <code>OutputStream</code> to which the creation data should be written to.
     *
     * @param encoding represents the encoding in which the output data will be encoded.
     *
     * @throws TStreamWriteException if an I/O error occurs
     */
    public void writeTo(OutputStream out, String encoding) throws TStreamWriteException;


    /**
     * Writes all the data that is necessary to create this <code>Streamable</code> to the
     * given <code>Writer</code> object.
     *
     * @param writer the <code>OutputStreamWriter</code> to which the creation data should be written to.
     *
     * @param encoding represents the encoding in which the output data will be encoded.
     *
     * @throws TStreamWriteException if an I/O error occurs
     */
    public void writeTo(Writer writer, String encoding) throws TStreamWriteException;


}
