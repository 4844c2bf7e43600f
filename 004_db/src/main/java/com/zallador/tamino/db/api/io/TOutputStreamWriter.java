package com.zallador.tamino.db.api.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * Writes the data as specified by the current encoding setting to the output stream. So in general you have to set the proper encoding
 * before you create this stream.
 */
public class TOutputStreamWriter extends Writer {

    /**
     * Constructor - the only proper constructor.
     */
    public TOutputStreamWriter(OutputStream os, String currEncoding) throws UnsupportedEncodingException {

        // store the parameter
        outputStreamWriter  = new OutputStreamWriter(os, currEncoding);
        // The raw stream is kept so that write(TStreamable) can bypass the character encoder.
        outputStream        = os;

        // Always created, so getRecordedWriting() returns an empty string when recording was never
        // switched on.
        stringWriter        = new StringWriter();

    }

    /**
     * Writes cbuf[] to the output.
     */
    public void write(char[] cbuf, int off, int len) throws IOException {

        if (useRecording) {
            stringWriter.write(cbuf, off, len);
        }
        outputStreamWriter.write(cbuf, off, len);
    }

    /**
     * Writes c to the output.
     */
    public void write(int c) throws IOException {

        if (useRecording) {
            stringWriter.write(c);
        }
        outputStreamWriter.write(c);
    }

    /**
     * Writes string to the output.
     */
    public void write(String str, int off, int len) throws IOException {

        if (useRecording) {
            stringWriter.write(str, off, len);
        }
        outputStreamWriter.write(str, off, len);

    }

    /**
     * Writes string to the output.
     */
    public void write(String str) throws IOException {

        if (useRecording) {
            stringWriter.write(str);
        }
        outputStreamWriter.write(str);

    }

    /**
     * Flushing the encoder first keeps earlier characters ahead of the streamable's bytes in the
     * raw stream; without it they could land after them.
     */
    public void write(TStreamable streamable) throws Exception {

        // Records the streamable's toString(), not the bytes writeTo() actually produces.
        if (useRecording) {
            stringWriter.write(streamable.toString());
        }

        // flush any buffers!
        outputStreamWriter.flush();

        // write the data to the output stream directly
        streamable.writeTo(outputStream);

    }

    /**
     * Flushes the stream.
     */
    public void flush() throws IOException {
        outputStreamWriter.flush();
    }

    /**
     * Closes the stream.
     */
    public void close() throws IOException {
        // Also closes the wrapped OutputStream; isClosed is set only when close() returns
        // normally.
        outputStreamWriter.close();
        isClosed = true;
    }

    /**
     * Is the writer closed?
     */
    public boolean isClosed() {
        return isClosed;
    }

    /**
     * Only writes made while recording is on are captured, and the record is never cleared, so it
     * builds up across on/off cycles.
     */
    public void useRecordWriting(boolean use) {
        useRecording = use;
    }

    public String getRecordedWriting() {
        return stringWriter.toString();
    }

    // output stream writer
    private OutputStreamWriter outputStreamWriter = null;
    private OutputStream       outputStream       = null;

    // string writer
    private StringWriter       stringWriter       = null;
    private boolean            useRecording       = false;
    private boolean            isClosed           = false;

}
