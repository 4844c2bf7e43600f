package com.zallador.tamino.db.api.invocation.wsl;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.invocation.TInvocationRequestNotWritableException;
import com.zallador.tamino.db.api.invocation.TInvocationRequestWriter;
import com.zallador.tamino.db.api.io.TOutputStreamWriter;
import com.zallador.tamino.db.api.io.TStreamable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * <p>Description: This class can be used to transmit data from the
 * client to the WSC (Web Service Container of the Tamino XML Server)
 * as a multipart/form-data request; the following types of data are
 * supported: String and TStreamable objects.</p>
 * <p>If you have to transmit TStreamable objects (e.g. objects of type
 * TStreamableFile), you should set the content type of this object
 * before the writing occurs; it is sent as the part's Content-Type
 * header.</p>
 */
public class TWSLInvocationRequestWriter extends TInvocationRequestWriter {

    private WSL wsl;

    /**
     * The server splits the body wherever "--" plus this boundary appears, so no part's content
     * may contain it. The same value is declared in the Content-Type header in initialize.
     */
    private static final String BOUNDARY = "---------------------------7d16151062e";
    private static final String START_BOUNDARY = "--" + BOUNDARY;
    /**
     * The closing marker is the part marker plus a trailing "--". It tells the receiver that no
     * more parts follow.
     */
    private static final String END_BOUNDARY = START_BOUNDARY + "--";
    /**
     * Multipart headers and separators use CRLF line ends whatever the local platform is.
     */
    private static final String LINE_SEPARATOR = "\r\n";

    private TOutputStreamWriter outputStreamWriter = null;
    private ByteArrayOutputStream byteArray;

    private static final String LOG_NAME = LoggerUtil.getThisClassName();
    private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.3 $");
    private static final boolean PRE_CHECK = Precondition.isEnabled(TWSLInvocation.class);
    private static final boolean POST_CHECK = Postcondition.isEnabled(TWSLInvocation.class);

    /**
     * Call this before write, close or isClosed, because those methods use the writer and buffer
     * created here. A second call starts a new, empty buffer, and any parts not yet closed are
     * dropped.
     */
    public void setConnection(WSL wsl) throws TInvocationRequestNotWritableException {
        try {
            initialize(wsl);
            if (logger.isLoggable(Level.INFO)) {
                logger.info("WSL connection established");
            }
        } catch (IOException ioe) {
            throw new TInvocationRequestNotWritableException(ioe, getLocale());
        }
    }

    /**
     * Writes a part that shall be transmitted as a string.
     *
     * @param name the name of the part (as the HTML tag
     * [input type="File" name="..."] or the equivalent WSC name).
     * @param value the string that shall be transferred.
     * @exception TInvocationRequestNotWritableException if the
     * part could not be written due to an error.
     */
    protected void write(String name, String value)
            throws TInvocationRequestNotWritableException {
        try {
            outputStreamWriter.write(START_BOUNDARY);
            outputStreamWriter.write(LINE_SEPARATOR);
            outputStreamWriter.write(getContentDispositionHeader(name));
            outputStreamWriter.write(LINE_SEPARATOR);
            // The second CRLF leaves an empty line, which ends the part headers. Everything from
            // here to the next boundary is the value.
            outputStreamWriter.write(LINE_SEPARATOR);
            outputStreamWriter.write(value);
            outputStreamWriter.write(LINE_SEPARATOR);
        } catch (Exception e) {
            // On failure the request is still closed, so the end marker is written and the bytes
            // buffered so far become the WSL body.
            close();
            throw new TInvocationRequestNotWritableException(
                    "Single part for multipart request could not be written.", e, getLocale());
        }
        return;
    }

    /**
     * Writes a part that shall be transmitted as TStreamable.
     *
     * @param name the name of the part (as the HTML tag
     * [input type="File" name="..."] or the equivalent WSC name).
     * @param streamable the data object that shall be transferred.
     * @exception TInvocationRequestNotWritableException if the
     * part could not be written due to an error.
     */
    protected void write(String name, TStreamable streamable)
            throws TInvocationRequestNotWritableException {
        try {
            outputStreamWriter.write(START_BOUNDARY);
            outputStreamWriter.write(LINE_SEPARATOR);
            outputStreamWriter.write(getContentDispositionHeader(name));
            outputStreamWriter.write(LINE_SEPARATOR);
            // The content type is read from the streamable at this moment, so it has to be set
            // before write is called.
            outputStreamWriter.write(getContentTypeHeader(streamable.getContentType()));
            outputStreamWriter.write(LINE_SEPARATOR);
            outputStreamWriter.write(LINE_SEPARATOR);
            outputStreamWriter.write(streamable);
            outputStreamWriter.write(LINE_SEPARATOR);
        } catch (Exception e) {
            close();
            throw new TInvocationRequestNotWritableException(
                    "Single part for multipart request could not be written.", e, getLocale());
        }
        return;
    }

    /**
     * Closes this object's writer, i.e. the object can't
     * transmit any more data to the WSC. The closing multipart
     * marker is written and the collected bytes are handed to the
     * underlying WSL object as the request body.
     *
     * @exception TInvocationRequestNotWritableException if the
     * writer could not be closed due to an error.
     */
    protected void close() throws TInvocationRequestNotWritableException {

        try {
            // No CRLF is written before the end marker, because every part already ends with one.
            // Two parts therefore give "--B CRLF ... CRLF --B CRLF ... CRLF --B--".
            outputStreamWriter.write(END_BOUNDARY);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            // Nothing reaches the WSL object until this point; all parts stay in memory until
            // close.
            wsl.setBody(byteArray.toByteArray(), byteArray.size());
        } catch (Exception e) {
            throw new TInvocationRequestNotWritableException(
                    "Closing of multipart request caused problems.", e, getLocale());
        }
    }

    protected boolean isClosed() {
        return outputStreamWriter.isClosed();
    }

    private String getContentDispositionHeader(String name) {
        return "Content-disposition: form-data; name=\"" + name + "\"";
    }

    private String getContentTypeHeader(String contentType) {
        return "Content-Type: " + contentType;
    }

    private void initialize(WSL wsl) throws IOException {
        this.wsl = wsl;

        wsl.setRequestMethod("POST");
        // The accepted charset and the writer's encoding come from the same preference, so sent
        // and expected text share one encoding.
        wsl.setAcceptCharset(TPreference.getInstance().getEncoding());
        wsl.setContentType("multipart/form-data; boundary=" + BOUNDARY);

        byteArray = new ByteArrayOutputStream();
        outputStreamWriter = new TOutputStreamWriter(
                byteArray,
                TPreference.getInstance().getEncoding());
    }
}
