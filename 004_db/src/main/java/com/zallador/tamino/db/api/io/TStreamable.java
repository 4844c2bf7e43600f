package com.zallador.tamino.db.api.io;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * An object that can read its content from a stream and write it to a stream.
 * Documents (<code>TDataObject</code>s) are streamables; a request writer sends a
 * streamable command value by letting it write itself to the output stream.
 *
 * @see TXMLStreamable
 */
public interface TStreamable {

    /**
     * Reads the content from the given input stream.
     */
    public void readFrom(InputStream inputStream) throws TStreamReadException;

    /**
     * Reads the content from the given reader.
     */
    public void readFrom(Reader reader) throws TStreamReadException;

    /**
     * Writes the content to the given output stream.
     */
    public void writeTo(OutputStream outputStream) throws TStreamWriteException;

    /**
     * Writes the content to the given writer.
     */
    public void writeTo(Writer writer) throws TStreamWriteException;

    /**
     * Returns the content type of the content, sent as the content type of its request part.
     */
    public String getContentType();

}
