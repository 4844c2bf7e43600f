package com.zallador.tamino.db.api.invocation.http;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.invocation.TInvocationRequestNotWritableException;
import com.zallador.tamino.db.api.invocation.TInvocationRequestWriter;
import com.zallador.tamino.db.api.io.TOutputStreamWriter;
import com.zallador.tamino.db.api.io.TStreamable;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 *  Internally used class to write requests as Multipart/Form-Data
 *  to the requested invocation instance. Does thus implement the
 *  abstract methods of class TInvocationRequestWriter in order to provide
 *  full Multipart/Form-Data support.
 *
 *  @see com.zallador.tamino.db.api.invocation.TInvocationRequestWriter
 *
 *  @xrefitem com.zallador.tamino.db.api.invocation "Invocation"
 */
public class THTTPInvocationRequestWriter extends TInvocationRequestWriter
{

   /**
    *  The boundary used for all requests.
    */
   private final static String BOUNDARY = "---------------------------" + "7d16151062e";

   /**
    *  The start boundary (i.e. at the beginning of a item)
    *  used to separate different name - value pairs.
    */
   private final static String START_BOUNDARY = "--" + BOUNDARY;

   /**
    *  The end boundary (i.e. at the end of the whole request representation)
    *  used to fully separate the whole amount of name - value pairs.
    */
   private final static String END_BOUNDARY = START_BOUNDARY + "--";

   /**
    *  The CRLF line separator used within the request.
    */
   private static final String LINE_SEPARATOR = "\r\n";

   /**
    *  The used connection instance to work on.
    */
   private HttpURLConnection httpConnection = null;

   /**
    *  Output stream writer to write the multipart (MIME) objects.
    */
   private TOutputStreamWriter outputStreamWriter = null;

   /**
    *  The name (Fully Qualified Class Name) of this class for
    *  finding the proper resource strings for this class as well as
    *  setting up the logger instance.
    */
   private static final String LOG_NAME = LoggerUtil.getThisClassName();

   /**
    *  Local variable for the logger instance associated with this
    *  class / the corresponding component and subsumed component.
    */
   private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.8 $");


   /**
    *  Constructs a THTTPInvocationRequestWriter instance
    *  without a connection.
    */
   public THTTPInvocationRequestWriter()
   {

   }


   /**
    *  Constructs a THTTPInvocationRequestWriter instance
    *  initialized for the given connection.
    *
    *  @param  connection  the connestion instance used for invocation.
    *  @throws  TInvocationRequestNotWritableException  if writer can not
    *                                                   be set up properly
    */
   public THTTPInvocationRequestWriter

      (HttpURLConnection connection)
      throws TInvocationRequestNotWritableException
   {

      try
      {

         // Ready to write as soon as it is constructed. The no-argument constructor needs
         // setConnection before any write.
         initialize(connection);
      }

      catch (IOException exception)
      {

         throw new TInvocationRequestNotWritableException(exception);
      }
   }


   /**
    *  Sets the HTTP connection instance used to write
    *  the request to.
    *
    *  @param  connection  the connestion instance used for invocation.
    *  @throws  TInvocationRequestNotWritableException  if writer can not
    *                                                   be set up properly
    */
   public void setConnection

      (HttpURLConnection connection)
      throws TInvocationRequestNotWritableException
   {

      try
      {

         // Must be called for each new connection before anything is written. It replaces both the
         // connection and the output writer.
         initialize(connection);
      }

      catch (IOException exception)
      {

         throw new TInvocationRequestNotWritableException(exception);
      }
   }


   /**
    *  Writes a single name-value pair to Tamino. In case of anything goes
    *  wrong while writing the request to Tamino a
    *  TInvocationRequestNotWritableException will be thrown and the
    *  TInvocationRequestWriter will be closed.
    *
    *  @param  name  the name of the name-value pair.
    *  @param  value  the value of the name-value pair
    *  @throws  TInvocationRequestNotWritableException  if the request can not be
    *                                                   written properly
    */
   protected void write

      (String name, String value)
      throws TInvocationRequestNotWritableException
   {

      try
      {

         // Each part is: start boundary, CRLF, disposition header, an empty line, the value, then
         // CRLF. Example for name "a" and value "1": the start boundary line, then
         // 'Content-disposition: form-data; name="a"', an empty line, then "1".
         outputStreamWriter.write(START_BOUNDARY);
         outputStreamWriter.write(LINE_SEPARATOR);
         outputStreamWriter.write(getContentDispositionHeader(name));
         outputStreamWriter.write(LINE_SEPARATOR);
         outputStreamWriter.write(LINE_SEPARATOR);

         outputStreamWriter.write(value);

         outputStreamWriter.write(LINE_SEPARATOR);
      }

      catch (Exception exception)
      {

         // The writer is closed before the error is raised, so no further parts can be added to
         // this request.
         try
         {

            close();
         }

         catch (TInvocationRequestNotWritableException closeException)
         {

            // the original write error is the one reported
         }
         throw new TInvocationRequestNotWritableException(
            THTTPInvocationMessages.TAJHTE0406, exception);
      }
   }


   /**
    *  Writes a single name-streamable pair to Tamino. In case of anything goes
    *  wrong while writing the request to Tamino a
    *  TInvocationRequestNotWritableException will be thrown and the
    *  TInvocationRequestWriter will be closed.
    *  Will write name-value pair with value being the containing XML
    *  document given streamable instance holds.
    *
    *  @param  name  the name of the name-value pair.
    *  @param  streamable  the value of the name-value pair whose string
    *                      representation will be added to the output stream.
    *  @throws  TInvocationRequestNotWritableException  if the request can not be
    *                                                   written properly
    */
   protected void write

      (String name, TStreamable streamable)
      throws TInvocationRequestNotWritableException
   {

      try
      {

         outputStreamWriter.write(START_BOUNDARY);
         outputStreamWriter.write(LINE_SEPARATOR);
         outputStreamWriter.write(getContentDispositionHeader(name));
         outputStreamWriter.write(LINE_SEPARATOR);
         // Streamable parts add a Content-Type line that the plain string parts do not have.
         outputStreamWriter.write(getContentTypeHeader(streamable.getContentType()));
         outputStreamWriter.write(LINE_SEPARATOR);
         outputStreamWriter.write(LINE_SEPARATOR);

         outputStreamWriter.write(streamable);

         outputStreamWriter.write(LINE_SEPARATOR);
      }
      // try

      catch (Exception exception)
      {

         try
         {

            close();
         }

         catch (TInvocationRequestNotWritableException closeException)
         {

            // the original write error is the one reported
         }
         throw new TInvocationRequestNotWritableException(
            THTTPInvocationMessages.TAJHTE0406, exception);
      }
   }


   /**
    *  Signals the end of writing the request to the request writer.
    * From then on no further writes are allowed as well as all methods
    *  not allowed to be invoked during writing a request.
    *
    *  @throws  TInvocationRequestNotWritableException  if request can not be
    *                                                   closed properly
    */
   protected void close()
      throws TInvocationRequestNotWritableException
   {

      try
      {

         // write the end boundary
         outputStreamWriter.write(END_BOUNDARY);
         // The end boundary is written without a trailing CRLF. Flushing before close makes sure
         // buffered text reaches the connection's output stream.
         outputStreamWriter.flush();

         // close the writer
         outputStreamWriter.close();

         if (logger.isLoggable(Level.INFO))
         {

            // Recorded text is only available when INFO logging was enabled at initialize time;
            // see useRecordWriting below.
            logger.info(

               "Invoking Multipart/Form-Data HTTP request:\n" + outputStreamWriter.getRecordedWriting()
            );
         }
      }
      // try

      catch (Exception exception)
      {

         try
         {

            outputStreamWriter.close();
         }

         catch (Exception closeException)
         {

            // the first error is the one reported
         }

         throw new TInvocationRequestNotWritableException(
            THTTPInvocationMessages.TAJHTE0407, exception);
      }
   }


   /**
    *  Evaluates whether the request writer is closed.
    *
    *  @return  {@code true} whether the request writer is closed, {@code false}
    *          otherwise.
    */
   protected boolean isClosed()
   {

      return outputStreamWriter.isClosed();
   }


   /**
    *  Assembles the content disposition header element for a name-value pair
    *  with name = <code>name</code>.
    *  Holds accordingly to the Multipart/Form-Data specification the format
    *  <code>Content-disposition: form-data; name="name"</code>.
    *
    *  @param  name  the name property of the name-value pair.
    *  @return  The corresponding content disposition header
    *           element as given above.
    */
   private String getContentDispositionHeader

      (String name)
   {

      // Example: name "a" gives 'Content-disposition: form-data; name="a"'.
      return

         "Content-disposition: form-data; name=\"" + name + "\"";
   }


   /**
    *  Assembles the content type header element for a name-streamable pair.
    *
    *  @param  type  the content type of the streamable written as the value
    *                to the name-value pair.
    *  @return  The corresponding content type header element.
    */
   private String getContentTypeHeader

      (String type)
   {

      return "Content-Type: " + type;
   }


   /**
    *  Initializes the HTTP Multipart/Form-Data specific information
    *  at the connection and in the corresponding output stream writer.
    *
    *  @param  connection  the connection to initialize.
    *  @throws  IOException   if the request can not be initialized properly
    */
   private void initialize

      (HttpURLConnection connection)
      throws IOException
   {

      httpConnection = connection;

      // The method, output flag and headers must all be set before getOutputStream, which
      // connects. Setting them afterwards is rejected by HttpURLConnection.
      httpConnection.setRequestMethod("POST");
      httpConnection.setDoOutput(true);
      httpConnection.setRequestProperty("Accept-Charset",
         TPreference.getInstance().getEncoding());
      // The boundary declared here is the one every part uses. Parts prefix it with "--", and the
      // end adds a further "--".
      httpConnection.setRequestProperty("Content-Type",
         "multipart/form-data; boundary=" + BOUNDARY);

      // Uses the same encoding that is announced in Accept-Charset, so the server decodes the body
      // with the charset it was written in.
      outputStreamWriter = new TOutputStreamWriter(connection.getOutputStream(),
            TPreference.getInstance().getEncoding());
      // Records written text only when INFO logging is on, because only close's log message reads
      // it.
      outputStreamWriter.useRecordWriting(logger.isLoggable(Level.INFO));
   }
}
