package com.zallador.tamino.db.api.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * This writer is an easier way of using an output stream in combination with a
 * writer. The method  {@link TStreamable#writeTo(OutputStream)} forces us to
 * mix up both i/o concepts, so text written before a {@link TStreamable} is
 * flushed first, and the streamable then writes its bytes to the same stream.
 * Optionally all writing can be recorded.
 *
 */

public class TOutputStreamWriter
        extends Writer{

    // --) INSTANCE VARIABLES ----------------------------------------

    /** The internal stream writer where text finally goes to. */
    private OutputStreamWriter outputStreamWriter = null;
    /** The internal output stream, needed to write the byte data. */
    private OutputStream       outputStream       = null;
    /** The internal string writer used for recordings. */
    private StringWriter       stringWriter       = null;
    /** The flag indicating if we use the record writer, default : <code>false</code>. */
    private boolean            useRecording       = false;

    /**
     * Set only by close.
     */
    private boolean isClosed = false;

    // --) CONSTRUCTOR -----------------------------------------------

    /**
     * Constructor of the writer.
     * @param anOutputStream The stream to send the character flow to.
     * @param anEncoding The encoding of the characters to send.
     * @throws UnsupportedEncodingException If the encoding is not supported.
     */
    public TOutputStreamWriter( final OutputStream anOutputStream,
                                final String       anEncoding)
            throws UnsupportedEncodingException {
        super();
        // The OutputStreamWriter buffers encoded text, so any bytes written straight to
        // outputStream must be preceded by a flush.
        outputStreamWriter = new OutputStreamWriter(anOutputStream,anEncoding);
        outputStream       = anOutputStream;
        // Created even when recording is off. It collects every recorded write since construction
        // and is never cleared.
        stringWriter       = new StringWriter();
    }

    // --) METHODS ---------------------------------------------------

    /**
     * Writes a portion of a character array to the underlying stream, and to
     * the string writer used for recording if needed.
     */
    public void write( final char[] aCbuf ,
                       final int    anOffset ,
                       final int    aLength)
            throws IOException {
        // Recorded before sending, so the text is recorded even if sending it fails.
        if ( useRecording ) {
            stringWriter.write(aCbuf, anOffset, aLength);
        }
        outputStreamWriter.write(aCbuf, anOffset, aLength);
    }

    /**
     * Writes a single character.
     */
    public void write(final int aCharacter)
            throws IOException {
        if ( useRecording ) {
            stringWriter.write(aCharacter);
        }
        outputStreamWriter.write(aCharacter);
    }

    /**
     * Writes a portion of a string.
     */
    public void write( final String aString ,
                       final int    anOffset ,
                       final int    aLength)
            throws IOException {
        if ( useRecording ) {
            stringWriter.write(aString, anOffset, aLength);
        }
        outputStreamWriter.write(aString, anOffset, aLength);
    }

    /**
     * Writes a full character string.
     */
    public void write(final String aString)
            throws IOException {
        if ( useRecording ) {
            stringWriter.write(aString);
        }
        outputStreamWriter.write(aString);
    }

    /**
     * Special case writing a {@link TStreamable} to the stream.
     * @throws Exception If the underlying {@link TStreamable} throws
     * an exception.
     */
    public void write(final TStreamable aStreamable)
            throws Exception {
        // Records the streamable's toString, not the bytes it writes.
        if ( useRecording ) {
            // Not so sure, if we should do this ...
            stringWriter.write(aStreamable.toString());
        }
        // Pending text is flushed first so that the streamable's bytes follow it in order on the
        // shared stream.
        outputStreamWriter.flush();
        aStreamable.writeTo(outputStream);
    }

    /**
     * Flush the underlying stream.
     */
    public void flush()
            throws IOException {
        outputStreamWriter.flush();
    }

    /**
     * Close the stream.
     * @see java.io.Writer#close()
     */
    public void close()
            throws IOException {
        // Closing the OutputStreamWriter also closes the given output stream.
        outputStreamWriter.close();
        isClosed = true;
    }

    /**
     * Checks if the writer is already closed.
     * @see #close()
     * @return <code>true</code> if closed, <code>false</code> else.
     */
    public boolean isClosed() {
        return isClosed;
    }

    /**
     * Manipulation of the {@link #useRecording} flag.
     * @param isRecording if <code>true</code>, the writing will be recorded, else
     * not.
     */
    public void useRecordWriting(final boolean isRecording) {
        // Affects only later writes; earlier recordings stay.
        useRecording = isRecording;
    }

    /**
     * Returns the recorded writing.
     * Just the regular method {@link StringWriter#toString()}.
     * The characters send are delivered without stamp or signature.
     * @return The recorded writing.
     * @see StringWriter#toString()
     */
    public String getRecordedWriting() {
        return stringWriter.toString();
    }

}
