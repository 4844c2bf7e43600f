package com.zallador.tamino.db.api.invocation.http;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.common.TAccessFailureException;
import com.zallador.tamino.db.api.common.TDatabase;
import com.zallador.tamino.db.api.common.TIdentity;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.invocation.TAbstractInvocation;
import com.zallador.tamino.db.api.invocation.TAuthorizationException;
import com.zallador.tamino.db.api.invocation.TCommunicationException;
import com.zallador.tamino.db.api.invocation.TInvocationException;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TInputStreamCloseListener;
import com.zallador.tamino.db.api.io.TStreamHeader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 *  Internal class used for invocations via HTTP (http and https).
 *  Therefore it extends the abstract class TAbstractInvocation and it
 *  implements the doInvoke(..) method to invoke Tamino via HTTP.
 *
 *  @see com.zallador.tamino.db.api.invocation.TAbstractInvocation
 *
 *  @xrefitem com.zallador.tamino.db.api.invocation "Invocation"
 */
public class THTTPInvocation extends TAbstractInvocation
{

   /**
    *  This constant represents the http master-code for informational messages [1xx].
    */
   private static final int HTTP_MASTER_CODE_INFORMATIONAL = 1;

   /**
    *  This constant represents the http master-code for successfull messages [2xx].
    */
   private static final int HTTP_MASTER_CODE_SUCCESSFUL = 2;

   /**
    *  This constant represents the http master-code for redirection messages [3xx].
    */
   private static final int HTTP_MASTER_CODE_REDIRECTION = 3;

   /**
    *  This constant represents the http master-code for client error messages [4xx].
    */
   private static final int HTTP_MASTER_CODE_CLIENT_ERROR = 4;

   /**
    *  This constant represents the http master-code for server error messages [5xx].
    */
   private static final int HTTP_MASTER_CODE_SERVER_ERROR = 5;

   /**
    *  This string represents the version of invocation type used.
    */
   private static final String INVOCATION_TYPE = "HTTP ge 1.3.1_04";

   /**
    *  The used http header name for the user agent.
    */
   private static final String USER_AGENT_KEY = "User-Agent";


   /**
    *  Local instance of class implementing POST specific
    *  functionality for HTTP (i.e. request writing).
    */
   private THTTPInvocationRequestWriter invocationRequestWriter = null;


   /**
    *  Local instance of class implementing http authentication
    *  specific functionality for HTTP.
    */
   private THTTPAuthorization authorization = null;


   /**
    *  Local instance of class implementing http URL path encoding.
    */
   private TURLPathEncoder urlPathEncoder = null;


   /**
    *  Local instance of the user agent header value.
    */
   private String userAgentValue = null;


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
   private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.48 $");

   /**
    *  Cached class object of this class, loaded lazily by name.
    */
   static Class invocationClass;

   /**
    * Resolved once when the class is initialized, and fixed for the life of the class because the
    * field is static final. Whichever of the two checks runs first fills the shared
    * invocationClass field, so both ask about the same class object.
    */
   private static final boolean PRE_CHECK

      = Precondition.isEnabled(
           invocationClass == null ?
              (invocationClass = classForName("com.zallador.tamino.db.api.invocation.http.THTTPInvocation"))
              : invocationClass
        );

   /**
    * Reuses invocationClass if PRE_CHECK has already loaded it, so the class is looked up by name
    * at most once.
    */
   private static final boolean POST_CHECK

      = Postcondition.isEnabled(
           invocationClass == null ?
              (invocationClass = classForName("com.zallador.tamino.db.api.invocation.http.THTTPInvocation"))
              : invocationClass
        );


   /**
    *  Constructs a THTTPInvocation instance.
    *  From a convenience point of view it simply calls
    *  <code>super(database, collection, doctype, docname)</code>.
    *
    *  @param  database  utilized database.
    *  @param  collection  name of the collection resource containing the resource
    *                      (can be {@code null}, see {@link TInvocation}
    *                      for more information).
    *  @param  doctype  name of the doctype resource containing the resource
    *                   (can be {@code null}, see {@link TInvocation}
    *                   for more information).
    *  @param  docname  name of the resource (document or collection) to be
    *                   processed next (can be {@code null}, see
    *                   {@link TInvocation} for more information).
    *  @throws  TInvocationException  if instance can not be
    *                                 constructed properly
    */
   public THTTPInvocation(

      TDatabase database,
      String collection,
      String doctype,
      String docname
   )
      throws TInvocationException
   {

      super(database, collection, doctype, docname);

      // create the invocation request writer
      invocationRequestWriter = new THTTPInvocationRequestWriter();

      // create the authorization instance
      authorization = new THTTPAuthorization();

      // Takes the encoder from getInstance rather than creating a new one; getURL applies it to
      // every URL this invocation builds.
      urlPathEncoder = TURLPathEncoder.getInstance();
   }


   /**
    *  Constructs a THTTPInvocation instance.
    *  From a convenience point of view it simply calls
    *  <code>this(database, collection, doctype, "")</code>.
    *
    *  @param  database  utilized database.
    *  @param  collection  name of the collection resource containing the resource
    *                      (can be {@code null}, see {@link TInvocation}
    *                      for more information).
    *  @param  doctype  name of the doctype resource containing the resource
    *                   (can be {@code null}, see {@link TInvocation}
    *                   for more information).
    *  @throws  TInvocationException  if instance can not be
    *                                 constructed properly
    */
   public THTTPInvocation(

      TDatabase database,
      String collection,
      String doctype
   )
      throws TInvocationException
   {

      this(database, collection, doctype, "");
   }


   /**
    *  Constructs a THTTPInvocation instance.
    *  From a convenience point of view it simply calls
    *  <code>this(database, "", "", "")</code>.
    *
    *  @param  database  utilized database.
    *  @throws  TInvocationException  if instance can not be
    *                                 constructed properly
    */
   public THTTPInvocation(TDatabase database) throws TInvocationException
   {

      this(database, "", "", "");
   }


   /**
    *  Does implement the invocation of Tamino via HTTP.
    *
    *  @param  statement  the used command statement for this invocation.
    *  @param  collection  name of the collection resource containing the resource
    *                      (can be {@code null}, see {@link TInvocation}
    *                      for more information).
    *  @param  doctype  name of the doctype resource containing the resource
    *                   (can be {@code null}, see {@link TInvocation}
    *                   for more information).
    *  @param  docname  name of the resource (document or collection) to be
    *                   processed next (can be {@code null}, see
    *                   {@link TInvocation} for more information).
    *  @param  allowAutomaticTestSetCreation  flag passed on to the GET
    *                                         workaround; not evaluated by
    *                                         this implementation.
    *  @return  An instance of the TInputStream class.
    *  @throws  TInvocationException  if invocation of this TCommandStatement
    *                                 for given collection, doctype and docname
    *                                 is not possible.
    *  @see  TInvocation#invoke(TCommandStatement)
    */
   public TInputStream doInvoke(

     TCommandStatement statement,
     String collection,
     String doctype,
     String docname,
     boolean allowAutomaticTestSetCreation
   )
     throws TInvocationException
   {

      // This check runs before any other step, so a closed invocation fails before a connection is
      // opened, including for the commands sent with GET.
      Precondition.check(
         !isClosed(),
         "Connection with Tamino is closed. Commands cannot be invoked on Tamino anymore!");

      // DIAGNOSE and RETRIEVE are sent with GET and the statement in the query string. Every other
      // command is posted as multipart form data by the request writer.
      if ((statement != null) && workaroundIsRequiredFor(statement.getCommand()))
      {

         return doGetInvoke(statement, collection, doctype, docname,
            allowAutomaticTestSetCreation);
      }

      // Rejects an empty statement text as well as a missing statement.
      Precondition.check(
         ((statement != null) && (!statement.toString().equals(""))),
         "No TCommandStatement instance given!");

      // declarations
      HttpURLConnection httpURLConnection = null;
      String url = null;
      THTTPAuthorizationResult authorizationResult = null;
      TInputStream tis = null;
      // Basic is always tried first. The loop below repeats until verifyAuthorizationResult
      // returns an empty string, and each pass uses the scheme that the previous pass asked for.
      String schemeInUse = "Basic";

      try
      {

         // The URL is built once and reused on every authorization retry.
         url = getURL(getDatabase(), collection, doctype, docname);

         if (logger.isLoggable(Level.INFO))
         {

           logger.info("POST for url: " + url);
           logger.info("On collection: " + collection +
              " doctype: " + doctype +
              " docname: " + docname);
           logger.info("Command Statement: " + statement.toString());
         }

         // loop over different schemes for authorization (i.e. not Basic)
         while (schemeInUse.length() > 0)
         {

            // create connection instance
            httpURLConnection = getHttpURLConnection(url);

            // set the user-agent tag for this product
            setUserAgentProperty(httpURLConnection);

            // authorize
            authorizationResult = authorize(schemeInUse, httpURLConnection,
               getDomain(), getUserId(), getPassword());

            // setup invocation request writer
            invocationRequestWriter.setConnection(httpURLConnection);
            // The whole body must be written before getInputStream reads the response code,
            // because reading the response commits the request. A retry opens a fresh connection
            // and writes the body again, since a connection whose response has been read cannot be
            // sent a second time.
            invocationRequestWriter.write(statement);

            // get the input stream of this attempt
            tis = getInputStream(httpURLConnection);

            // verify the authorization results
            try
            {
               schemeInUse = verifyAuthorizationResult(authorizationResult);
            }
            catch (TAuthorizationException exception)
            {
               release(tis, httpURLConnection);
               throw exception;
            }

            // the rejected attempt is not used any further
            if (schemeInUse.length() > 0)
            {
               release(tis, httpURLConnection);
            }
         }
         // while (schemeInUse.length() > 0)

         TStreamHeader sh = tis.getHeader();
         // tis is never null here: the loop runs at least once, and getInputStream either returns
         // a stream or throws. Collection and doctype may be null, as the parameter docs allow.
         sh.put("X-API-Collection", collection);
         sh.put("X-API-Doctype", doctype);

         if (logger.isLoggable(Level.INFO))
         {

           logger.info("Stream Header: " + sh);
         }

         return tis;
      }
      // try

      catch (TInvocationException exception)
      {

         // rethrow
         throw exception;
      }

      catch (Exception exception)
      {

         // Any other failure, such as an IOException or a runtime exception from the writer, is
         // wrapped as a communication error. TInvocationException and its subclasses pass through
         // the catch above unchanged.
         throw new TCommunicationException(exception);
      }
   }


   /**
    *  Nothing needs to be released when closing an HTTP invocation.
    */
   protected void doClose()
   {

   }


   /**
    *  Closes the stream of an attempt and disconnects its connection.
    */
   private void release(TInputStream stream, HttpURLConnection connection)
   {
      try
      {
         if (stream != null)
         {
            stream.close();
         }
      }
      catch (Exception ignored)
      {
      }

      connection.disconnect();
   }


   /**
    *  Implements a workaround invocation for commands
    *  not being allowed to execute via post.
    *
    *  @param  statement  the used command statement for this invocation.
    *  @param  collection  name of the collection resource (can be {@code null},
    *                      see {@link TInvocation} for more information).
    *  @param  doctype  name of the corresponding doctype (can be {@code null},
    *                   see {@link TInvocation} for more information).
    *  @param  docname  name of the resource (document or collection) to be
    *                   processed next (can be {@code null}, see
    *                   {@link TInvocation} for more information).
    *  @param  allowAutomaticTestSetCreation  see parameter description for
    *                                         doInvoke method.
    *  @return  A valid {@link TInputStream} instance.
    *  @throws  TInvocationException  if something bad happens.
    */
   private TInputStream doGetInvoke

      (TCommandStatement statement,

      String collection,
      String doctype,
      String docname,
      boolean allowAutomaticTestSetCreation)
      throws TInvocationException
   {
      // declarations
      THTTPAuthorizationResult authorizationResult = null;
      HttpURLConnection httpURLConnection = null;
      TInputStream tis = null;
      // Uses the same retry rule as doInvoke: start with Basic and stop when the next scheme is
      // empty.
      String schemeInUse = "Basic";
      String url = null;

      if (logger.isLoggable(Level.FINE))
      {

         logger.fine("Perform a workaround invocation with HTTP GET.");
      }

      try
      {

         url = getURL(getDatabase(), collection, doctype, docname);

         if (statement != null)
         {

            // The statement is appended after getURL has encoded the path, so the query part is
            // not passed through urlPathEncoder. For example, a database URI plus "/c/" becomes
            // that URL followed by "?" and the statement text.
            url = url + "?" + statement.toString();
         }

         if (logger.isLoggable(Level.INFO))
         {

           logger.info("GET for url: " + url);
           logger.info("On collection: " + collection +
              " doctype: " + doctype +
              " docname: " + docname);
           logger.info("Command Statement: " + statement.toString());
         }

         // loop over different schemes for authorization (i.e. not Basic)
         while (schemeInUse.length() > 0)
         {

            // create connection instance
            httpURLConnection = getHttpURLConnection(url);

            // authorize
            authorizationResult = authorize(schemeInUse, httpURLConnection,
               getDomain(), getUserId(), getPassword());

            // prepare setting the request property
            httpURLConnection.setRequestMethod("GET");

            // set the user agent property
            setUserAgentProperty(httpURLConnection);

            // set request property for charset encoding
            httpURLConnection.setRequestProperty("Accept-Charset",
               TPreference.getInstance().getEncoding());

            // get the input stream of this attempt
            tis = getInputStream(httpURLConnection);

            // verify the authorization results
            try
            {
               schemeInUse = verifyAuthorizationResult(authorizationResult);
            }
            catch (TAuthorizationException exception)
            {
               release(tis, httpURLConnection);
               throw exception;
            }

            // the rejected attempt is not used any further
            if (schemeInUse.length() > 0)
            {
               release(tis, httpURLConnection);
            }
         }
         // end of while loop for scheme in use

         TStreamHeader sh = tis.getHeader();
         // tis comes from the last attempt and is never null, for the same reason as in doInvoke.
         sh.put("X-API-Collection", collection);
         sh.put("X-API-Doctype", doctype);

         if (logger.isLoggable(Level.INFO))
         {

           logger.info("Stream Header: " + sh);
         }

         return tis;
      }
      // try

      catch (TInvocationException exception)
      {

         // rethrow
         throw exception;
      }

      catch (IOException exception)
      {

         // Only IOException is wrapped here. Runtime exceptions leave this method unchanged,
         // unlike doInvoke, which wraps every Exception.
         throw new TCommunicationException(exception);
      }
   }


   /**
    *  Returns the input stream of the passed connection
    *  and throws specific HTTP exception whether available.
    *
    *  @param  httpURLConnection  the connection to take the inputstream from.
    *  @throws  TInvocationException   if an http invocation exception occurs
    *  @return  The input stream including the stream header of the connection.
    */
   private TInputStream getInputStream

      (HttpURLConnection httpURLConnection)
      throws TInvocationException
   {
      TInputStream result = null;
      // -1 means no response code has been read yet. If getResponseCode itself fails, the
      // exception below carries -1 and a null message.
      int responseCode = -1;
      String responseMessage = null;

      try
      {

         InputStream inputStream = null;
         // A final copy, so the anonymous close listener can capture this connection.
         final HttpURLConnection connection = httpURLConnection;
         TInputStreamCloseListener closeListener = null;

         // Reading the response code sends the request if it has not been sent yet, and blocks
         // until the status line arrives.
         responseCode = httpURLConnection.getResponseCode();
         responseMessage = httpURLConnection.getResponseMessage();

         // create closeListener used if autodisconnect
         // is desired
         if (TPreference.getInstance().getAutoDisconnectHttpUrlConnection())
         {

            // Installed only when the preference is set. disconnect then runs when the caller
            // closes the returned TInputStream, not when this method returns.
            closeListener = new TInputStreamCloseListener()
            {

               public void closed(TInputStream stream)
               {

                  connection.disconnect();

                  if (logger.isLoggable(Level.INFO))
                  {

                     logger.info("HttpURLConnection has been disconnected!");
                  }
               }
            };
         }

         // chose the appropriate stream
         switch (getMasterCode(responseCode))
         {

            case HTTP_MASTER_CODE_SUCCESSFUL:
            {

               // On INFO level the stream is wrapped for tracing; otherwise the connection's own
               // stream is used.
               inputStream = getTracedInputStream(httpURLConnection.getInputStream());
               result = new TInputStream(
                  inputStream, getStreamHeader(httpURLConnection));

               // add the appropriate close listener

               if (closeListener != null)
               {

                  result.addCloseListener(closeListener);
               }

               break;
            }

            case HTTP_MASTER_CODE_CLIENT_ERROR:
            {

               // A 401 is returned as a stream with its headers instead of being thrown, so the
               // authorization result can be checked and the request retried with another scheme.
               // The body is read from the error stream, because getInputStream throws an
               // exception for 4xx statuses.
               if (responseCode == 401)
               {

                  inputStream = getTracedInputStream(httpURLConnection.getErrorStream());
                  result = new TInputStream(inputStream,
                     getStreamHeader(httpURLConnection));

                  // add the appropriate close listener

                  if (closeListener != null)
                  {

                     result.addCloseListener(closeListener);
                  }

                  break;
               }

               // A 404 is not thrown. It is carried inside the TInputStream together with the
               // response headers, and the caller decides how to report it.
               if (responseCode == 404)
               {

                  THTTPCommunicationException exception =
                     new THTTPCommunicationException(responseCode, responseMessage);
                  return new TInputStream(exception, getStreamHeader(httpURLConnection));
               }

               // Every other 4xx status is thrown directly.
               THTTPCommunicationException exception =
                  new THTTPCommunicationException(responseCode, responseMessage);
               throw exception;
            }

            case HTTP_MASTER_CODE_SERVER_ERROR:
            {

               // The given database is temporarily offline !
               if (responseCode == 503)
               {

                  // A 503 is the only status that is flagged as retryable.
                  THTTPCommunicationException retryException = new THTTPCommunicationException(
                     responseCode, responseMessage);
                  throw retryException.setRetryPossible();
               }

               // For a 502 the server's error document is read from the error stream into a
               // TAccessFailureException, which becomes the cause of the thrown exception.
               if (responseCode == 502)
               {

                  // Error document from server included - obtaining document...

                  TAccessFailureException accessFailureException =
                     new TAccessFailureException(getTracedInputStream(httpURLConnection.getErrorStream()));
                  throw new THTTPCommunicationException(responseCode,
                     responseMessage, accessFailureException);
               }

               THTTPCommunicationException exception =
                  new THTTPCommunicationException(responseCode, responseMessage);
               throw exception;
            }

            // Any 1xx or 3xx status that reaches this point is treated as a failure and is not
            // followed.
            case HTTP_MASTER_CODE_INFORMATIONAL:
            case HTTP_MASTER_CODE_REDIRECTION:
            {

               THTTPCommunicationException exception =
                  new THTTPCommunicationException(responseCode, responseMessage);
               throw exception;
            }

            // Catches master codes outside 1 to 5. For example, -1 from getResponseCode gives 0
            // and 600 gives 6.
            default:
            {

               if (logger.isLoggable(Level.SEVERE))
               {

                  logger.severe(
                     "Http protocol failure. Unknown HTTP ResponseCode=" + responseCode +
                     " ResponseMessage=" + responseMessage + " !");
               }

               THTTPCommunicationException exception =
                  new THTTPCommunicationException(responseCode, responseMessage);
               throw exception;
            }
         }
         // end of switch
      }
      // try

      catch (IOException exception)
      {

         if (logger.isLoggable(Level.WARNING))
         {

            logger.warning(
               "IOException while retrieving HttpConnection.getInputStream()");
         }

         // Also covers IOExceptions from the tracing read. The exception carries whatever code and
         // message had been read, or -1 and null if none had.
         throw new THTTPCommunicationException(responseCode, responseMessage, exception);
      }

      // Reached only for 2xx and 401. Every other branch returns or throws inside the switch.
      return result;
   }


   /**
    *  Returns special TracedInputStream for logging when logger is LEVEL INFO.
    *
    *  @param  inputStream  to be traced
    *  @return  traced input stream if LEVEL is INFO, passed stream otherwise
    *  @throws  IOException  if an exception occurs while tracing the inputstream
    */
   private InputStream getTracedInputStream

      (InputStream inputStream)
      throws IOException
   {

      // Without INFO logging the stream is returned as it is, with no extra buffering.
      if (!logger.isLoggable(Level.INFO))
      {

         return inputStream;
      }

      // The buffer size, the mark limit and the trace array size are the same value. The traced
      // bytes therefore stay within the mark, and reset can return to the first byte.
      BufferedInputStream bis = new BufferedInputStream(inputStream,
            TPreference.getInstance().getDefaultBufferSize());
      // mark the start so the stream can be reset after tracing
      bis.mark(TPreference.getInstance().getDefaultBufferSize());
      byte[] trace = new byte[TPreference.getInstance().getDefaultBufferSize()];
      bis.read(trace);
      // Decoded with the platform default charset and used only for the log. A short read leaves
      // the rest of the array as zero bytes, which are logged as well.
      logger.info("Stream Contents: " + new String(trace));
      // Rewinds to the mark, so the caller reads the full body, including the bytes that were
      // traced.
      bis.reset();
      // the stream is back at the mark for the original content
      return bis;
   }


   /**
    *  Extracts the stream header from the connection.
    *
    *  @param  httpURLConnection  the connection to take the header from.
    *  @return  The header of the stream including the MIME type and Encoding.
    */
   private TStreamHeader getStreamHeader

      (URLConnection httpURLConnection)
   {

      TStreamHeader result = new TStreamHeader();

      // Starts at index 1 because HttpURLConnection reports the status line at index 0 with a null
      // key. The loop stops at the first null key.
      int i = 1;

      while (httpURLConnection.getHeaderFieldKey(i) != null)
      {

         result.put(

            httpURLConnection.getHeaderFieldKey(i),
            httpURLConnection.getHeaderField(i)
         );

         i++;
      }

      // if there exists a Last-Modified header, add as X-API variable too
      String lastModFieldValue = httpURLConnection.getHeaderField("Last-Modified");

      // An empty Last-Modified value is not copied to X-API-LastModified. The original header
      // stays in the map either way.
      if ((lastModFieldValue != null) && (lastModFieldValue.length() > 0))
      {

         result.put("X-API-LastModified", lastModFieldValue);
      }

      return result;
   }


   /**
    *  Does build the complete URL for the given database and resource names.
    *
    *  @param  database  utilized database.
    *  @param  collection  name of the collection resource.
    *  @param  doctype  name of doctype resource.
    *  @param  docname  name of document resource.
    *  @return  The encoded database url holding the complete URI path
    *           to the resource.
    */
   private String getURL

      (TDatabase database,
      String collection,
      String doctype,
      String docname)
   {

      String url = null;

      // Each name counts only when all names before it are non-empty. For example, collection "c",
      // doctype "d" and an empty docname give URI + "/c/d/". An empty doctype gives URI + "/c/",
      // and any docname is ignored.
      if (collection == null || collection.equals(""))
      {

         url = database.getDatabaseURI() + "/";
      }
      else if (doctype == null || doctype.equals(""))
      {

         url = database.getDatabaseURI() + "/" + collection + "/";
      }
      else if (docname == null || docname.equals(""))
      {

         url = database.getDatabaseURI() + "/" + collection + "/" + doctype +
            "/";
      }
      else
      {

         url = database.getDatabaseURI() + "/" + collection + "/" + doctype +
            "/" + docname;
      }

      // add the encoding
      url = urlPathEncoder.encode(url);

      return url;
   }


   /**
    *  Returns a new connection instance used for http communication
    *  based on the given parameter.
    *
    *  @param  url  The URL for which the connection instance is build.
    *  @return  An instance of java.net.HttpURLConnection for the given databaseURI.
    *  @throws  TCommunicationException  of a communication or protocol error
    *                                    occurs while creating the instance
    */
   private HttpURLConnection getHttpURLConnection

      (String url)
      throws TCommunicationException
   {

      URLConnection urlConnection = null;
      HttpURLConnection httpURLConnection = null;

      try
      {

         // openConnection does not contact the server yet, so the request method and properties
         // can still be set on the result.
         urlConnection =
            (URLConnection)new URL(url).openConnection();
         // Only http and https URLs produce an HttpURLConnection. Any other scheme fails this cast
         // with a ClassCastException, which neither catch below handles.
         httpURLConnection = (HttpURLConnection)urlConnection;
      }

      catch (MalformedURLException protocolException)
      {

         THTTPInvocationMessages.TAJHTE0402.setParams(new Object[] {url});
         throw new TCommunicationException(THTTPInvocationMessages.TAJHTE0402,
            protocolException);
      }

      catch (IOException communicationException)
      {

         // The I/O message is wrapped in parentheses before it is placed in the message text.
         THTTPInvocationMessages.TAJHTE0403.setParams(
            new Object[] {
               new String("(" + communicationException.getMessage() + ")")
            });
         throw new TCommunicationException(
            THTTPInvocationMessages.TAJHTE0403, communicationException);
      }

      return httpURLConnection;
   }


   /**
    *  Checks whether the users request has to be sent via
    *  HTTP GET instead of POST. Simply checks the
    *  command to be a member of a fixed list.
    *
    *  @param  workaroundTCommand  to be checked
    *  @return  true when requests needs to be substituted, false otherwise.
    */
   private boolean workaroundIsRequiredFor
       (TCommand workaroundTCommand)
   {
      // Compares by identity against the TCommand constants; a null command gives false and takes
      // the POST path.
      return

       (
      (workaroundTCommand == TCommand.DIAGNOSE)
      || (workaroundTCommand == TCommand.RETRIEVE)
       );

   }


   /**
    *  Performs authorization for the given scheme.
    *  The domain, user id and password of this invocation are used.
    *
    *  @param  scheme  specifies the authorization scheme to use.
    *  @param  connection  the connection to assign the authorization to.
    *  @param  domain  the domain to authorize against.
    *  @param  userid  the user id to use for authorization.
    *  @param  password  the password to use for authorization.
    *  @return  A THTTPAuthorizationResult instance.
    *  @see com.zallador.tamino.db.api.invocation.http.THTTPAuthorizationResult
    */
   private THTTPAuthorizationResult authorize

      (String scheme,

      URLConnection connection,
      String domain,
      String userid,
      String password)
   {

      return authorization.authorize(scheme, connection, getDomain(),
         getUserId(),
         getPassword());
   }


   /**
    *  Checks the passed authorization result and returns
    *  appropriate scheme to be used next if necessary.
    *
    *  @param  result  the result to be verified.
    *  @return  Name of the authorization scheme to be used next.
    *           Empty String if no more retries necessary.
    *  @throws  TAuthorizationException if given results might hold
    *                                   unhandled statements
    */
   private String verifyAuthorizationResult

      (THTTPAuthorizationResult result)
      throws TAuthorizationException
   {

      // An empty string is what ends the retry loops in doInvoke and doGetInvoke.
      String nextScheme = "";

      // no result or a successfull result needs no retry
      if ((result == null) || (result.isSuccessfull()))
      {

         // A null result means no authorization was attempted, so no retry is made.
         return nextScheme;
      }

      // if result wasn't successfull check whether
      // to retry or not
      if (!authorization.supportsScheme(result.getAuthenticationScheme()))
      {

         // The server asked for a scheme this class cannot produce, so a retry cannot succeed.
         throw new TAuthorizationException(
            THTTPInvocationMessages.TAJHTE0404);
      }

      // the requested scheme has already been used
      if (result.getScheme().equals(result.getAuthenticationScheme()))
      {

         // The server rejected the same scheme it asks for, so retrying would repeat the same
         // request. Throwing here stops the loop from spinning forever.
         throw new TAuthorizationException(
            THTTPInvocationMessages.TAJHTE0405);
      }

      // finally perform the retry
      nextScheme = result.getAuthenticationScheme();
      // Example: Basic was sent, and the server asks for another scheme that is supported. That
      // scheme is returned, and the caller opens a new connection with it.
      return nextScheme;
   }


   /**
    *  Sets the user-agent tag of this product in the given connection.
    *  Will calculate only once the result string and than be reused
    *  on all calls. Constructs the tag as follow:<br>
    *  <code>ProductCode/Version/Invocation Type/Operating System/Platform/Plattform Version</code>
    *
    *  @param  connection  the connection to set the property at.
    */
   private void setUserAgentProperty

      (HttpURLConnection connection)
   {

      // Built once per instance on first use and then reused for every connection, including
      // retries.
      if (userAgentValue == null)
      {

         // Six parts joined by '/': product code, tag name, INVOCATION_TYPE, OS name and version,
         // the literal "Java", and the Java version.
         StringBuffer buffer = new StringBuffer(100);
         buffer.append(TIdentity.getInstance().getProductCode());
         buffer.append('/');
         buffer.append(TIdentity.getInstance().getCVSTagName());
         buffer.append('/');
         buffer.append(INVOCATION_TYPE);
         buffer.append('/');
         buffer.append(TIdentity.getInstance().getOSNameAndVersion());
         buffer.append('/');
         buffer.append("Java");
         buffer.append('/');
         buffer.append(TIdentity.getInstance().getJavaVersion());
         userAgentValue = buffer.toString();
      }

      // set the request property
      connection.setRequestProperty(USER_AGENT_KEY, userAgentValue);
   }


   /**
    *  Calculates the masterCode of given responseCode.
    *  This method simply divides the standardCode by 100.
    *
    *  @param  responseCode  standard HTTP response code.
    *  @return  masterCode of given response code.
    */
   private int getMasterCode

      (int responseCode)
   {

      // Integer division truncates toward zero: 404 gives 4, 503 gives 5, and -1 gives 0, which
      // the default branch handles.
      return (responseCode / 100);
   }

   /**
    *  Loads the class with the given name.
    */
   static Class classForName(String name)
   {
     try
     {
       return Class.forName(name);
     }
     catch( ClassNotFoundException cnf_e )
     {
       // Converted to an Error because this method runs inside static field initializers, which
       // cannot throw checked exceptions.
       throw new NoClassDefFoundError( cnf_e.getMessage() );
     }
   }

}
