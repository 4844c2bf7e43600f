/*
 * Writes an invocation request as the body of a multipart/form-data HTTP POST. The constructor or
 * setConnection sets the connection's method and headers and opens a stream writer over its output
 * stream. Each write call then adds one part: a boundary line, a Content-disposition header naming
 * the parameter, a Content-Type header, a blank line, and the value. close adds the closing
 * boundary and closes the stream, so it must follow the last write. When INFO logging is enabled,
 * the writer records everything written and close logs that record.
 */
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
 * This class extends the TInvocationRequestWriter and gives access to the
 * request output stream for the HTTP protocol. 
 */
public class THTTPInvocationRequestWriter extends TInvocationRequestWriter
{

   /**
    * Appears in the request's Content-Type header set by initialize. With two dashes in front it
    * opens each part, and END_BOUNDARY adds two trailing dashes to mark the end of the body.
    */
   private final static String BOUNDARY="---------------------------7d16151062e";
   private final static String START_BOUNDARY="--"+BOUNDARY;
   private final static String END_BOUNDARY=START_BOUNDARY+"--";
   /**
    * Multipart bodies use CRLF between header lines and parts, so this is fixed rather than taken
    * from the platform line separator.
    */
   private final static String LINE_SEPARATOR = "\r\n";
   
   public THTTPInvocationRequestWriter() 
   {
      super();

   }

   /**
    * Failures while configuring the connection or opening its output stream are reported as
    * TInvocationRequestNotWritableException in the writer's locale.
    */
   public THTTPInvocationRequestWriter(HttpURLConnection connection) throws TInvocationRequestNotWritableException
   {
      super();
      try
      {
         initialize(connection);
      }

      catch(IOException ioe)
      {
         throw new TInvocationRequestNotWritableException(ioe,getLocale());
      }

   }

   /**
    * Replaces the output stream writer with one for the new connection. Any earlier writer is not
    * closed here.
    */
   public void setConnection(HttpURLConnection connection) throws TInvocationRequestNotWritableException
   {
      try
      {
         initialize(connection);
      }
      catch(IOException ioe)
      {
         throw new TInvocationRequestNotWritableException(ioe,getLocale());
      }
   }
   
   /**
    * Default implementation of a writing a string value.
    * The passed in key is assumed to be used as HTTP parameter name,
    * the value is assumed to be used as its value.
    * @see #write(String,TStreamable)
    */   
   protected void write(String key, String value)throws TInvocationRequestNotWritableException
   {
      try
      {
         outputStreamWriter.write(START_BOUNDARY);
         outputStreamWriter.write(LINE_SEPARATOR);
         outputStreamWriter.write(getContentDispositionHeader(key));
         outputStreamWriter.write(LINE_SEPARATOR);
         // Declares the preferred encoding from TPreference as the charset. initialize creates the
         // stream writer with the same encoding, so the declared charset matches the bytes sent.
         outputStreamWriter.write(getContentTypeHeader("text/plain",TPreference.getInstance().getEncoding()));
         outputStreamWriter.write(LINE_SEPARATOR);
         // The second CRLF leaves the blank line that ends the part headers. The value follows it,
         // and a final CRLF comes before the next boundary.
         outputStreamWriter.write(LINE_SEPARATOR);
         outputStreamWriter.write(value);
         outputStreamWriter.write(LINE_SEPARATOR);
      }
      catch (Exception e)
      {  
         // Closing ends the body before the error is reported; a failing close does not replace
         // the TAJHTE0406 write error.
         try
         {
            close();
         }
         catch (TInvocationRequestNotWritableException closeException)
         {
            // the original write error is the one reported
         }
         throw new TInvocationRequestNotWritableException
            (new THTTPInvocationMessages().createTResourceId(getLocale(),THTTPInvocationMessages.TAJHTE0406),
             e,getLocale());
      }
   }
    
   /**
    * Default implementation of a writing a streamable value.
    * The passed in key is assumed to be used as HTTP parameter name,
    * the contents of the value is assumed to be used as its value.
    * @see #write(String,String)
    */   
   protected void write(String key, TStreamable value)throws TInvocationRequestNotWritableException
   {
       try
       {  
          outputStreamWriter.write(START_BOUNDARY);
          outputStreamWriter.write(LINE_SEPARATOR);
          outputStreamWriter.write(getContentDispositionHeader(key));
          outputStreamWriter.write(LINE_SEPARATOR);
          // A streamable part takes its Content-Type from the value itself and adds no charset
          // parameter.
          outputStreamWriter.write(getContentTypeHeader(value.getContentType()));
          outputStreamWriter.write(LINE_SEPARATOR);
          outputStreamWriter.write(LINE_SEPARATOR);
          // make sure to use the streamable method
          outputStreamWriter.write(value);
          outputStreamWriter.write(LINE_SEPARATOR);
       }
       catch (Exception e)
       {  
          try
          {
             close();
          }
          catch (TInvocationRequestNotWritableException closeException)
          {
             // the original write error is the one reported
          }
          throw new TInvocationRequestNotWritableException
             (new THTTPInvocationMessages().createTResourceId(getLocale(),THTTPInvocationMessages.TAJHTE0406),
              e,getLocale());
       }
   }


   /**
    * Writes the terminating boundary, and the finally block closes the stream even if that write
    * fails. A failure in either step is reported as TAJHTE0407.
    */
   protected void close() throws TInvocationRequestNotWritableException
   {
       try
       {
          try
          {
             outputStreamWriter.write(END_BOUNDARY);
          }
          finally
          {
             outputStreamWriter.close();
          }
           // Logs only after a successful close. The recording was switched on in initialize under
           // the same INFO check.
           if(logger.isLoggable(Level.INFO))
               logger.info("Invoking Multipart/Form-Data HTTP request:\n"+outputStreamWriter.getRecordedWriting());
       }
       catch (Exception e)
       {  
           throw new TInvocationRequestNotWritableException(new THTTPInvocationMessages().createTResourceId(getLocale(),
               THTTPInvocationMessages.TAJHTE0407),e,getLocale());
       }
   }

   protected boolean isClosed()
   {
       return outputStreamWriter.isClosed();
   }

   private String getContentTypeHeader(String contentType, String charSet)
   { 
     return "Content-Type: "+contentType+"; charset="+charSet;
   }

   private String getContentDispositionHeader(String paramName)
   { 
     return "Content-disposition: form-data; name=\""+paramName+"\"";
   }

   private String getContentTypeHeader(String streamableContentType)
   { 
     return "Content-Type: "+streamableContentType;
   }
     

   /**
    * Sets the method, the output flag and every request property before getOutputStream, because
    * HttpURLConnection rejects header changes once it has connected.
    */
   private void initialize(HttpURLConnection connection) throws IOException
   {
      this.connection=connection;
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Accept-Charset",TPreference.getInstance().getEncoding());
      String acceptEncoding=TPreference.getInstance().getAcceptEncoding();
      // Accept-Encoding and Accept-Language are sent only when non-null and non-empty. For
      // example, Locale.ENGLISH gives the language "en", so the header Accept-Language: en is
      // sent.
      if (acceptEncoding !=null && !acceptEncoding.equals(""))
         connection.setRequestProperty("Accept-Encoding",acceptEncoding);
      String lang=getLocale().getLanguage();
      if (lang!=null && !lang.equals(""))
         connection.setRequestProperty("Accept-Language",lang);
      connection.setRequestProperty("Content-Type","multipart/form-data; boundary="+BOUNDARY);
      // Uses the same encoding as the Accept-Charset header and the charset declared in text
      // parts.
      outputStreamWriter=new TOutputStreamWriter(connection.getOutputStream(),TPreference.getInstance().getEncoding());
      outputStreamWriter.useRecordWriting(logger.isLoggable(Level.INFO));
   }
   
   
   private HttpURLConnection connection=null;
   private TOutputStreamWriter outputStreamWriter=null;
   private static final String LOG_NAME=LoggerUtil.getThisClassName();
   private static Logger logger=LoggerFactory.getLogger(LOG_NAME,"$Revision: 1.19 $");

}
