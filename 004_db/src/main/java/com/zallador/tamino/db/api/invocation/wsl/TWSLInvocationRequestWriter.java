/*
 * Builds a multipart/form-data POST body in memory for a WSL connection. setConnection must run
 * first: it sets the request method, accept charset and content type on the connection and starts
 * a fresh buffer. Each write call then appends one part, framed by the boundary. close ends the
 * body and hands the bytes to the connection through setBody. A single writer can be reused across
 * requests, because each setConnection replaces the buffer and writer.
 */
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

public class TWSLInvocationRequestWriter extends TInvocationRequestWriter {

  private TOutputStreamWriter outputStreamWriter = null;
  private static final String BOUNDARY;
  private static final String START_BOUNDARY;
  private static final String END_BOUNDARY;
  private static final String LINE_SEPARATOR;
  private ByteArrayOutputStream byteArray;
  private WSL wsl;

  static {
      // The receiver splits the body wherever the boundary occurs, so part content must not
      // contain it. initialize sends the same value in the Content-Type header.
      BOUNDARY = "---------------------------7d16151062e";
      // Each part opens with START_BOUNDARY, the boundary with "--" in front. END_BOUNDARY adds a
      // further "--" to mark the end of the whole body.
      START_BOUNDARY = "--" + BOUNDARY;
      END_BOUNDARY = START_BOUNDARY + "--";
      // Multipart framing needs CRLF line ends, not the platform separator.
      LINE_SEPARATOR = "\r\n"; // add CR +LF
  }

        /**
         * Name of this class
         */
        private static final String LOG_NAME = LoggerUtil.getThisClassName();
        /**
         * Used logger instance
         */
        private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.1 $");

        private static final boolean PRE_CHECK = Precondition.isEnabled(TWSLInvocation.class);
        private static final boolean POST_CHECK = Postcondition.isEnabled(TWSLInvocation.class);


  /**========================================================================
   * Proprietary methods.
   *========================================================================= */
  public void setConnection(WSL wsl)
                                      throws TInvocationRequestNotWritableException {

      try {
          // An IOException raised while preparing the connection is rethrown as
          // TInvocationRequestNotWritableException, so callers handle only one kind of error.
          initialize (wsl);

		  if (logger.isLoggable(Level.INFO)) logger.info("WSL connection established");

      } catch (IOException ex) {
         throw new TInvocationRequestNotWritableException (ex);
      }
  }

  protected void write(String partName, String partContent)
                                     throws TInvocationRequestNotWritableException {

        try {

            // A part named q with content abc is written as the start boundary, the
            // Content-disposition line, an empty line, then abc, each followed by CRLF. The empty
            // line separates the part's headers from its content.
            outputStreamWriter.write(START_BOUNDARY);
            outputStreamWriter.write(LINE_SEPARATOR);
            outputStreamWriter.write(getContentDispositionHeader(partName));
            outputStreamWriter.write(LINE_SEPARATOR);
            outputStreamWriter.write(LINE_SEPARATOR);
            outputStreamWriter.write(partContent);
            outputStreamWriter.write(LINE_SEPARATOR);

        } catch (Exception ex) {
            // On failure close() still runs: it writes the end boundary and passes the partial
            // body to the connection before the exception is raised. If close fails as well, its
            // exception replaces this one.
            close();
            throw new TInvocationRequestNotWritableException("Single part for multipart request could not be written.", ex);
        }
  }

  protected void write(String partName, TStreamable partContent)
                                     throws TInvocationRequestNotWritableException {

        try {
            outputStreamWriter.write(START_BOUNDARY);
            outputStreamWriter.write(LINE_SEPARATOR);
            outputStreamWriter.write(getContentDispositionHeader(partName));
            outputStreamWriter.write(LINE_SEPARATOR);
            // A streamable part also carries its own Content-Type line, taken from the content,
            // before the empty line.
            outputStreamWriter.write(getContentTypeHeader(partContent.getContentType()));
            outputStreamWriter.write(LINE_SEPARATOR);
            outputStreamWriter.write(LINE_SEPARATOR);
            outputStreamWriter.write(partContent);
            outputStreamWriter.write(LINE_SEPARATOR);
        } catch (Exception ex) {
            close();
            throw new TInvocationRequestNotWritableException("Single part for multipart request could not be written.", ex);
        }
  }

  protected void close() throws TInvocationRequestNotWritableException {
    try {
        outputStreamWriter.write(END_BOUNDARY);
        // The writer is flushed and closed before toByteArray. Otherwise characters still buffered
        // in the writer would be missing from the body handed to the connection.
        outputStreamWriter.flush();
        outputStreamWriter.close();
        wsl.setBody (byteArray.toByteArray (), byteArray.size ());
    } catch (Exception ex) {
        throw new TInvocationRequestNotWritableException("Closing of multipart request caused problems.", ex);
    }
  }

  protected boolean isClosed() {
    // outputStreamWriter is null until setConnection has run, so this may only be called
    // afterwards.
    return outputStreamWriter.isClosed();
  }

  /**========================================================================
   * Private methods
   *========================================================================= */
  private String getContentDispositionHeader(String name) {
      return "Content-disposition: form-data; name=\""+name+"\"";
  }

  private String getContentTypeHeader(String name) {
      return "Content-Type: "+name;
  }

  private void initialize(WSL wsl) throws IOException {
      this.wsl = wsl;
      wsl.setRequestMethod ("POST");
      wsl.setAcceptCharset (TPreference.getInstance().getEncoding());
      wsl.setContentType ("multipart/form-data; boundary=" + BOUNDARY);
      // A new buffer and writer are made on every call, so a reused writer starts each request
      // empty. The charset from TPreference is used both for the header and for encoding the text,
      // which keeps the two in agreement.
      byteArray = new ByteArrayOutputStream();
      outputStreamWriter = new TOutputStreamWriter(byteArray, TPreference.getInstance().getEncoding());
  }


}
