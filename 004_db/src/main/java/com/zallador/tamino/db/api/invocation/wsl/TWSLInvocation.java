package com.zallador.tamino.db.api.invocation.wsl;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.common.TDatabase;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.invocation.TAbstractInvocation;
import com.zallador.tamino.db.api.invocation.TAuthorizationException;
import com.zallador.tamino.db.api.invocation.TCommunicationException;
import com.zallador.tamino.db.api.invocation.TInvocationException;
import com.zallador.tamino.db.api.invocation.http.THTTPInvocationFailureException;
import com.zallador.tamino.db.api.invocation.http.THTTPInvocationMessages;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamHeader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * When you want to invoke some action on Tamino (e.g. submitting
 * a query to the Tamino XML database, or insert a XML document
 * into the Tamino XML database) you must do that through an invocation.
 * TWSLInvocation is the implementation of
 * {@link TAbstractInvocation} which uses an
 * Webserver Library WSL interface.
 *
 * With a TWSLInvocation instance you can invoke a {@link TCommand}
 * on Tamino by supplying the corresponding {@link TCommandStatement}.
 *
 * @see TAbstractInvocation
 */
public class TWSLInvocation extends TAbstractInvocation {

  /**
   * A single WSL object serves every request of this invocation. Request fields set on it stay
   * until they are set back to null.
   */
  private WSL wsl = null;
  private TWSLInvocationRequestWriter invocationRequestWriter = null;

    /**
     * Name of this class
     */
    private static final String LOG_NAME = LoggerUtil.getThisClassName();
    /**
     * Used logger instance
     */
    private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.4 $");

    private static final boolean PRE_CHECK = Precondition.isEnabled(TWSLInvocation.class);
    private static final boolean POST_CHECK = Postcondition.isEnabled(TWSLInvocation.class);


  /**========================================================================
   * Constructor
   *========================================================================= */
  /**
   * Constructs a new TWSLInvocation instance.
   *
   * @param database   the database instance to which this
   *                   TWSLInvocation instance will connect.
   * @param domain     the mainframe domain of an SAG-API used to
   *                   connect to Tamino.
   * @param userId     the user id used to connect to Tamino
   * @param password   the password used to connect to Tamino
   *
   * @exception TInvocationException Raised, if the connection to the
   *                                 underlying Tamino XML-50 cannot
   *                                 be established.
   */
  public TWSLInvocation(TDatabase database, String domain, String userId, String password)
                                                throws TInvocationException {
    super(database, domain, userId, password);
    wsl = new WSL ();
    invocationRequestWriter = new TWSLInvocationRequestWriter();

    // begin() runs the class-wide startup only if it is still pending, then init() for this
    // object. It comes before the credentials are set.
    wsl.begin();
    wsl.setUserId(userId);
    wsl.setPassword(password);
    if (logger.isLoggable(Level.INFO))
      logger.info("TWSLInvocation called with 4 arguments");
  }

  /**
   * Constructs a new TWSLInvocation instance.
   * Same as <code>new TWSLInvocation(<i>database</i>, "", <i>userId</i>, <i>password</i>)</code>.
   *
   * @param database   the database instance to which this
   *                   TWSLInvocation instance will connect.
   * @param userId     the user id used to connect to Tamino
   * @param password   the password used to connect to Tamino
   *
   * @exception TInvocationException Raised, if the connection to the
   *                                 underlying Tamino XML-50 cannot
   *                                 be established.
   */
  public TWSLInvocation(TDatabase database, String userId, String password)
                                                throws TInvocationException {
    this(database, "", userId, password);
    if (logger.isLoggable(Level.INFO))
      logger.info("TWSLInvocation called with 3 argument");
  }

  /**
   * Constructs a new TWSLInvocation instance with userId and password "".
   *
   * @param database   the database instance to which this
   *                   TWSLInvocation instance will connect.
   *
   * @exception TInvocationException Raised, if the connection to the
   *                                 underlying Tamino XML-50 cannot
   *                                 be established.
   * @see #TWSLInvocation(TDatabase,String,String,String)
   */
  public TWSLInvocation(TDatabase database)
                                                throws TInvocationException {
    this(database, "", "", "");
    if (logger.isLoggable(Level.INFO))
      logger.info("TWSLInvocation called with 1 argument");
  }


  /**
   * This calls end(), not WSL.close(), so the class-wide needsStartup flag is left as it is.
   */
  protected void doClose() throws TInvocationException {
    wsl.end();
    if (logger.isLoggable(Level.INFO))
      logger.info("doClose() called");
  }

  /**========================================================================
   * Invocation invoking.
   *========================================================================= */
  /**
   * For internal use only. Invoked in base class for really
   * invoking the action, specified by the
   * {@link TCommandStatement} instance.
   *
   * Should throw a TAuthorizationException if a authorization problem occured.
   */
  public TInputStream doInvoke(TCommandStatement commandStatement, String collection, String doctype, String docname, boolean useTransactionMode)
                                                 throws TInvocationException {
    if (logger.isLoggable(Level.INFO))
      logger.info("- doInvoke called: " + commandStatement);
    
    // Workaround start GET
    if (workaroundIsRequiredFor(commandStatement.getCommand())) {
      return doGetInvoke(commandStatement, collection, doctype, docname, useTransactionMode);
    }
    // Workaround end GET

    Precondition.check(commandStatement != null && !commandStatement.toString().equals (""),
        "No TCommandStatement instance given!");
    Precondition.check(!isClosed(),
        "Connection with Tamino is closed. Commands cannot be invoked on Tamino anymore!");
    try {

      String url = getURL(getDatabase(), collection, doctype, docname);
      
      if (logger.isLoggable(Level.WARNING)) logger.warning ("Invoke for url: " + url);
      
      if (logger.isLoggable(Level.WARNING)) logger.warning ("On collection: " + collection + " doctype: " + doctype + " docname: " + docname);
      
      if (logger.isLoggable(Level.WARNING)) logger.warning ("Command Statement: " + commandStatement.toString ());
      
      TInputStream inputStream = null;


      // Order matters. The URI is set first, then the writer sets method, content type and body,
      // and only then is the request submitted.
      wsl.setUri (url);
      try {

      invocationRequestWriter.setConnection(wsl);
      invocationRequestWriter.write(commandStatement);

      wsl.submit ();
      } finally {

      // These are cleared because the WSL object is shared. Otherwise a later GET would carry this
      // POST's method, content type and multipart body.
      wsl.setUri (null);
      wsl.setRequestMethod (null);
      wsl.setAcceptCharset (null);
      wsl.setContentType (null);
      wsl.setBody (null, 0);
      }

      // This reads the status of the request just submitted, so it must come after submit().
      inputStream = getInputStream (wsl);

      // if we got here, we could obtain an input stream.
      // now we know that we have proper authentication.
      // from this moment on we can use the header information.
      TStreamHeader header = inputStream.getHeader();
      // These headers are added only once a stream exists. A 404 result also gets them, on its
      // otherwise empty header.
      header.put("X-API-Collection", collection);
      header.put("X-API-Doctype",    doctype );

      if (logger.isLoggable(Level.WARNING)) logger.warning ("Stream Header: " + header);

      return inputStream;

    } catch (TAuthorizationException ex) {
        if (logger.isLoggable(Level.SEVERE)) logger.severe("TAuthorizationException thrown");
        throw ex;
    } catch (Exception ex) {
        throw new TCommunicationException(ex);

    }

  }



  /**
   * Method used for diagnosing/retrieving by HTTP GET.
   *
   * @param commandStatement  command statement
   * @param collection        collection
   * @param doctype           document type
   * @param docname           document name
   * @return input stream
   * @throws TInvocationException
   */
  private TInputStream doGetInvoke(TCommandStatement commandStatement, String collection, String doctype, String docname, boolean useTransactionMode)
           throws TInvocationException {


    Precondition.check(!isClosed(),"Connection with Tamino is closed. Commands cannot be invoked on Tamino anymore!");

    if (logger.isLoggable(Level.INFO))
      logger.info("- doGetInvoke called: " + commandStatement);

      try {

	  String url = getURL(getDatabase(), collection, doctype, docname);
	  
	  if (logger.isLoggable(Level.WARNING)) logger.warning ("Invoke for url: " + url);
	  
      TInputStream inputStream = null;


      // Content type and body are not set here. The POST path cleared them after its own submit.
      try {
      wsl.setRequestMethod ("GET");
        if ( commandStatement != null ) {
            wsl.setQueryString (commandStatement.toString ());
        }

	   wsl.setUri (url);

	   wsl.setAcceptCharset (TPreference.getInstance().getEncoding());          

	   // outside auto-commit mode the x-ino header is sent with this request only
	   if (getTransactionModeCoordinator () != null && !getTransactionModeCoordinator().usesAutoCommitMode()) {
		wsl.setXIno ("x-ino");
		wsl.submit ();
	   } else {
		wsl.submit ();
	   }
	   } finally {
	   wsl.setXIno (null);

	   // The query string is cleared only if it was set, so a null statement leaves the field as
	   // it was.
	   wsl.setRequestMethod (null);
        if ( commandStatement != null ) {
            wsl.setQueryString (null);
        }

	   wsl.setUri (null);
	   wsl.setAcceptCharset (null);
	   }

	   inputStream = getInputStream (wsl);

	// if we got here, we could obtain an input stream.
	// now we know that we have proper authentication.
	// from this moment on we can use the header information.
	TStreamHeader header = inputStream.getHeader();
	header.put("X-API-Collection", collection);
	header.put("X-API-Doctype",    doctype );

    if (logger.isLoggable(Level.INFO)) logger.info  (header.toString());

	if (logger.isLoggable(Level.WARNING)) logger.warning ("Stream Header: " + header);

	return inputStream;
    }
    catch (TInvocationException ex) {
      if (logger.isLoggable(Level.SEVERE)) logger.severe("TInvocationException thrown");
      throw ex;
    } catch (Exception ex) {
      throw new TCommunicationException(ex);
    }
  }


  /**
   * This maps the native response properties to a TInputStream and a TStreamHeader. No response
   * message is ever filled in, so failures carry null.
   */
  private TInputStream getInputStream(WSL wsl)
                                         throws TCommunicationException,
                                                TAuthorizationException {

    int responseCode = wsl.getNumProperty ("status_code");

    String responseMessage = null;

    TStreamHeader streamHeader = new TStreamHeader();

    // A 404 does not throw. The caller gets a stream holding the failure, with an empty header.
    if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {

	    if (logger.isLoggable(Level.WARNING)) logger.warning ("File not found while retrieving!");

	    return new TInputStream (new THTTPInvocationFailureException (responseCode, responseMessage), streamHeader);
    }

    if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED){

	    if (logger.isLoggable(Level.WARNING)) logger.warning ("Authorization failed. Invalid userId and password!");

        throw new TAuthorizationException(THTTPInvocationMessages.TAJHTE0405);
     }

    // Only 200 gets past this point. Any other status, even 201 or 204, throws.
    if (responseCode != HttpURLConnection.HTTP_OK &&
      responseCode != HttpURLConnection.HTTP_UNAUTHORIZED) {

	    if (logger.isLoggable(Level.SEVERE)) logger.severe("TCommunicationException thrown");

        throw new TCommunicationException("HTTP failure.",
                new THTTPInvocationFailureException(responseCode, responseMessage));
    }

    int contentLength = wsl.getNumProperty ("response_length");

    if (logger.isLoggable(Level.INFO)) logger.info("GetContentLength()=" + contentLength);

    InputStream inputStream = null;

    // With a length of 0 the response bytes are never fetched. A positive length larger than the
    // response array is cut to the array size by ByteArrayInputStream.
    if ((contentLength == -1) || (contentLength > 0)) {
        inputStream = (contentLength == -1) ? new ByteArrayInputStream (wsl.getResponse ())
                                            : new ByteArrayInputStream (wsl.getResponse (), 0, contentLength);
    } else {
        inputStream = new ByteArrayInputStream (new byte [0]);
    }

    // The reported length is stored as given, -1 included.
    streamHeader.put("Content-Length", new Integer(contentLength).toString());

    String encoding = wsl.getTextProperty ("response_encoding");

    // A charset is added only when one is reported, giving e.g. "text/xml; charset=UTF-8".
    if (encoding != null && encoding.length () > 0) {
        streamHeader.put ("Content-Type",
                          wsl.getTextProperty ("response_type") +
                          "; charset=" + wsl.getTextProperty ("response_encoding"));
    } else {
        streamHeader.put ("Content-Type", wsl.getTextProperty ("response_type"));
    }

    String version = wsl.getTextProperty ("x-ino-version");

    if (version != null) {
        streamHeader.put ("X-INO-Version", version);
    }

    // Values of zero or below mean there is no session key or id, so the header is left out.
    Integer key = new Integer (wsl.getNumProperty ("x-ino-sessionkey"));

    if (key.intValue () > 0) {
        streamHeader.put ("X-INO-Sessionkey", key.toString ());
    }

    Integer id = new Integer (wsl.getNumProperty ("x-ino-sessionid"));

    if (id.intValue () > 0) {
        streamHeader.put ("X-INO-Sessionid", id.toString ());
    }

    String lastModified = wsl.getTextProperty ("last-modified");

    if (lastModified != null && lastModified.length () > 0) {
        streamHeader.put ("X-API-LastModified", lastModified);
    }

    return new TInputStream (inputStream, streamHeader);
  }

  /**
   * Builds URL-string.
   */
  private String getURL(TDatabase database, String collection, String doctype, String docname)  {
      String url = null;
      int schemeEnd = database.getDatabaseURI().indexOf(":",0);
      if (schemeEnd >= 0) {
        url = database.getDatabaseURI().substring(schemeEnd+2);
      }

      // Each level is used only when the one before it is non-empty, so a doctype without a
      // collection is ignored. With collection "c" and doctype "d" the result is "/host/db/c/d/".
      if (collection == null || collection.equals("")) {
        url = url + "/";
      } else {
        if (doctype == null || doctype.equals("")) {
          url = url + "/" + collection + "/";
        } else {
          if (docname == null || docname.equals("")) {
              url = url + "/" + collection + "/" + doctype + "/";
          } else {
              // Only a full path to a named document ends without a trailing slash.
              url = url + "/" + collection + "/" + doctype + "/" + docname;
          }
        }
      }

      return url;
  }


  /** 
   * Returns true if the command has to be sent by HTTP GET, otherwise false.
   * 
   * @param command
   * @return boolean
   */
  private boolean workaroundIsRequiredFor(TCommand command) {
	// These two commands are the only ones sent by GET. All others go as multipart POST.
	return
	  (command == TCommand.DIAGNOSE) || (command == TCommand.RETRIEVE) ;
  }

}
