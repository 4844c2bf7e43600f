/*
 * Sends Tamino database commands through a shared WSL object and turns each reply into a
 * TInputStream. doInvoke can time the call, then doInvokeReal either sends DIAGNOSE, RETRIEVE and
 * RETRIEVE_HEAD to doGetInvoke, which issues a GET or HEAD with the statement as query string, or
 * hands any other statement to the request writer. Both paths build the target with getURL, call
 * submit, let getInputStream read status, body and headers back from the same WSL object, and
 * clear their per-request WSL settings in a finally block. One WSL instance is begun in the
 * constructor, reused by every invoke and ended in doClose, so all calls on an instance share its
 * state and belong between construction and close.
 */
package com.zallador.tamino.db.api.invocation.wsl;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandItem;
import com.zallador.tamino.db.api.command.TCommandItemPair;
import com.zallador.tamino.db.api.command.TCommandParameter;
import com.zallador.tamino.db.api.command.TCommandParameterValue;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.common.TUri;
import com.zallador.tamino.db.api.invocation.TAbstractInvocation;
import com.zallador.tamino.db.api.invocation.TAuthorizationException;
import com.zallador.tamino.db.api.invocation.TCommunicationException;
import com.zallador.tamino.db.api.invocation.TInvocationException;
import com.zallador.tamino.db.api.invocation.http.THTTPCommunicationException;
import com.zallador.tamino.db.api.invocation.http.THTTPInvocationMessages;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamHeader;
import com.zallador.tamino.db.api.logging.TTimeLogger;
import com.zallador.tamino.db.api.logging.TTimekeeper;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;

/**
* Low level (API) class 
* Internal use only!!!
* Switching over to WSL for the query to be submitted.
*/

public class TWSLInvocation extends TAbstractInvocation {

  private WSL wsl = null; // The WSL connection
  /**
   * Writes a command statement's parameters onto the WSL object; doInvokeReal points it at wsl
   * again before every write.
   */
  private TWSLInvocationRequestWriter invocationRequestWriter = null;
  
  private static final String LOG_NAME = LoggerUtil.getThisClassName();
  private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.17 $");
  
  // Time-Logging instance
  private static TTimeLogger timeLogger = TTimeLogger.getInstance();
  
  private static final boolean PRE_CHECK = Precondition.isEnabled(TWSLInvocation.class);
  private static final boolean POST_CHECK = Postcondition.isEnabled(TWSLInvocation.class);

  /**
   * Calls wsl.begin() before the credentials are set, so the WSL object is ready before any
   * invoke. The superclass also keeps the URI, which getURL later reads back through
   * getDatabaseUri.
   */
  public TWSLInvocation (TUri databaseURI, String database, String user, String password)
    throws TInvocationException {
    super (databaseURI, database, user, password);
    wsl = new WSL();
    invocationRequestWriter = new TWSLInvocationRequestWriter();
    wsl.begin();
    
    wsl.setUserId (user);
    wsl.setPassword (password);
    
    if (logger.isLoggable(Level.INFO))
      logger.info("TWSLInvocation called with 4 arguments");
  }
  
  /**
   * Uses an empty database name.
   */
  
  public TWSLInvocation (TUri databaseURI, String user, String password)
    throws TInvocationException {
    // All setup, including wsl.begin(), runs in the four-argument constructor; this one only adds
    // its own log line.
    this(databaseURI, "", user, password);
    if (logger.isLoggable(Level.INFO))
      logger.info("TWSLInvocation called with 3 argument");
  }
  
  /**
   * Uses an empty database name, user name and password.
   */
  public TWSLInvocation (TUri databaseURI)
    throws TInvocationException {
    this(databaseURI, "", "", "");
    if (logger.isLoggable(Level.INFO))
      logger.info("TWSLInvocation called with 1 argument");
  }
  
  /**
   * Ends the WSL session that the constructor started with begin().
   */
  protected void doClose() throws TInvocationException {
    wsl.end();
    if (logger.isLoggable(Level.INFO))
      logger.info("doClose() called");
  }

  /**
   * Kept for the connection; the WSL library takes no timeout.
   */
  public int getSocketTimeout() {
    return socketTimeout;
  }

  public void setSocketTimeout(int aSocketTimeout) {
    socketTimeout = aSocketTimeout;
  }

  private int socketTimeout;
  
  public TInputStream doInvoke(TCommandStatement commandStatement,
                               String collection,
                               String doctype,
                               String docname,
                               boolean localMode)
    throws TInvocationException {
    
    // With time logging on, a DURATION parameter of "normal" is added to the caller's statement
    // object itself before sending. The communication timekeeper is ended in finally, so the
    // measurement closes on success and on exception alike.
    if (timeLogger.isLoggingOn()) {
      
      TTimekeeper timekeeper = timeLogger.getCommunicationTimekeeper();
      
      try {
        commandStatement.addCommandParameter
          (TCommandParameter.DURATION,
           new TCommandParameterValue("normal"));
        return doInvokeReal(commandStatement, collection, doctype, docname,
                            localMode);
      } finally {
        timekeeper.end();
      }
    } else {
      return doInvokeReal(commandStatement, collection, doctype, docname,
                          localMode);
    }
  }

  private TInputStream doInvokeReal(TCommandStatement commandStatement,
                                    String collection,
                                    String doctype,
                                    String docname,
                                    boolean localMode)
    
    throws TInvocationException {
    
    if (logger.isLoggable(Level.INFO))
      logger.info("- doInvoke called: " +  commandStatement);
    // DIAGNOSE, RETRIEVE and RETRIEVE_HEAD leave for the GET/HEAD path before the preconditions
    // below run; doGetInvoke repeats only the closed check.
    if (workaroundIsRequiredFor (commandStatement.getCommand()))
      return doGetInvoke (commandStatement, collection, doctype,
                          docname, localMode);
    
    // A statement whose toString() is empty is rejected the same way as a missing one.
    Precondition.check(commandStatement != null &&
                       !commandStatement.toString().equals(""),
                       "No TCommandStatement instance given!");
    
    Precondition.check(!isClosed(),
                       "Connection with Tamino is closed. " +
                       "Commands cannot be invoked on Tamino anymore!");
    
    try {    
      // 1. step: assemble url
      
      String urlString = getURL(collection, doctype, docname);
      
      if (logger.isLoggable(Level.INFO)) {
        logger.info("Invoke for url: " + urlString);
        logger.info("On collection: " + collection +
                    " doctype: " + doctype + " docname: " + docname);
        logger.info("Command Statement: " + commandStatement.toString());
      }
      
      // 2. step: set the target uri
      
      HttpURLConnection httpconnection = null;
      wsl.setUri (urlString);
      
      
      // 3. prepare connection
      
      invocationRequestWriter.setConnection (wsl);
      
      // 4. write request (write http parameters)
      
      invocationRequestWriter.write(commandStatement);
      
      // 5. submit the request and reset the wsl settings
      wsl.submit();

      // 7. invocation was okay => get InputStream
      
      TInputStream result = getInputStream(wsl);
      
      // 8. update stream header
      
      updateStreamHeader(result, collection, doctype);
      
      if (logger.isLoggable(Level.INFO))
        logger.info("Stream Header: " + result.getHeader());
      
      return result;
      
    } catch (TAuthorizationException exception) {
      if (logger.isLoggable(Level.SEVERE))
        logger.severe("TAuthorizationException thrown");
      throw exception;
      
    } catch (Exception exception) { // for malformedurlexception, ioexception
      // Exceptions not taken by the clause above are wrapped in a TCommunicationException with the
      // connection's locale; only TAuthorizationException passes through unchanged.
      throw new TCommunicationException(exception, getLocale());
    } finally {
      // Clears the per-request fields so they do not carry into the next call on the
      // shared WSL instance.
      wsl.setUri (null);
      // All of these fields are reset because doGetInvoke sets method, query string, URI and
      // charset on the same WSL object, but not content type or body, so leftovers from this
      // request would otherwise go out with the next one.
      wsl.setRequestMethod (null);
      wsl.setAcceptCharset (null);
      wsl.setContentType (null);
      wsl.setBody (null, 0L);
    }
  }
  
  
  /**
   * Sends the statement as a GET, or as a HEAD for RETRIEVE_HEAD, with the whole statement text as
   * query string instead of using the request writer. In non-autocommit mode it echoes the WSL
   * object's current session id and key as X-INO headers; HEAD requests also get isolation and
   * lock headers.
   */
  private TInputStream doGetInvoke(TCommandStatement commandStatement,
                                   String collection,
                                   String doctype,
                                   String docname,
                                   boolean localMode)
    
    throws TInvocationException {
    
    Precondition.check(!isClosed(),
                       "Connection with Tamino is closed. " +
                       "Commands cannot be invoked on Tamino anymore!");
    
    if (logger.isLoggable(Level.INFO))
      logger.info("- doGetInvoke called: " +  commandStatement);
    
    try {
      
      // 1. step: assemble url
      
      String urlString = getURL(collection, doctype, docname);
      
      if (logger.isLoggable(Level.INFO))
        logger.info ("Invoke for url: " + urlString);
      
      // 2. step: choose request method
      
      HttpURLConnection httpconnection = null;
      boolean head =
        (commandStatement.getCommand() == TCommand.RETRIEVE_HEAD);
      String method = (head) ? "HEAD" : "GET";
      
      wsl.setRequestMethod (method);
      
      // 3. build command parameter string
      
      if (commandStatement != null)
        wsl.setQueryString (commandStatement.toString());
      
      // 4. wsl connection
      
      wsl.setUri (urlString);
      // The accepted charset comes from the global encoding preference, not from the statement.
      wsl.setAcceptCharset (TPreference.getInstance().getEncoding());
      
      // additional transactional headers for wsl connection in non-autocommit
      // mode:
      
      if (getTransactionModeCoordinator() != null &&
          !getTransactionModeCoordinator().usesAutoCommitMode()) {
               // getNumProperty returns what the WSL object holds before this submit, the same
               // property getInputStream later reads as the reply's session id. String
               // concatenation turns a value such as 42 into the header text "42".
               String sessionidString = "" + wsl.getNumProperty ("x-ino-sessionid");
               
               wsl.setInoHeader ("X-INO-Sessionid", sessionidString);
               
               String sessionkeyString = "" + wsl.getNumProperty ("x-ino-sessionkey");
               
               wsl.setInoHeader ("X-INO-Sessionkey", sessionkeyString);
             }
      
      // 5. additional headers for head command
      
      if (head == true) {
        // Only HEAD requests get isolation and lock headers from the statement's parameters.
        setTransactionalHeaders(commandStatement, wsl);
      }
      
      //  6. Start WSL connection
      wsl.buildXIno();
      
      wsl.submit();
      // Session headers and the built X-INO block are cleared right after submit, before the reply
      // is read. If submit throws, these lines are skipped and only the resets in finally run.
      wsl.setInoHeader ("X-INO-Sessionid", null);
      wsl.setInoHeader ("X-INO-Sessionkey", null);
      wsl.setXIno (null);
      // 7. Success code - Prepare input stream
      
      TInputStream result = getInputStream(wsl);
      
      // 8. update stream header
      
      updateStreamHeader(result, collection, doctype);
      
      if (logger.isLoggable(Level.INFO))
        logger.info("Stream Header: " + result.getHeader());
      
      return result;
      
    } catch (TInvocationException e) {
      if (logger.isLoggable(Level.SEVERE))
        logger.severe("TInvocationException thrown");
      // Every TInvocationException is rethrown unwrapped here; other exceptions are wrapped with
      // the connection's locale.
      throw e;
      
    } catch (Exception e) { // for malformedurlexception, ioexception
      throw new TCommunicationException(e, getLocale());
    } finally {
      // WSL - Reset to initial values
      wsl.resetInoHeaders();
      wsl.setRequestMethod (null);
      
      // 3. build command parameter string
      
      if (commandStatement != null)
        wsl.setQueryString (null);
      
      // 4. wsl connection
      
      wsl.setUri (null);
      wsl.setAcceptCharset (null);
    }
  }
  
  
  /**
   * Status 404 gives a stream that carries the error instead of throwing, and 401 throws
   * TAuthorizationException. 502 and any other status besides 200 throw TCommunicationException.
   * On 200 it returns the body with a header map built from WSL properties.
   */
  private TInputStream getInputStream(WSL wsl)
    throws TCommunicationException, TAuthorizationException {
    
    //response variables
    int statusCode;
    String response = null;
    
    // prepare return value
    TStreamHeader streamheader = new TStreamHeader();
    
    statusCode = wsl.getNumProperty ("status_code");
    
    // not found

    if (statusCode == HttpURLConnection.HTTP_NOT_FOUND)
      {
      if (logger.isLoggable(Level.WARNING))
        logger.warning("File not found while retrieving!");
      
      // On 404 the caller still gets a stream, holding the exception and an empty header; the
      // invoke methods then apply updateStreamHeader to it like any result.
      return new TInputStream(new THTTPCommunicationException (statusCode, response, getLocale()), streamheader);
    }
    
    //wrong userid or password
    
    if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
      if (logger.isLoggable(Level.WARNING))
        logger.warning("Authorization failed. Invalid userId and password!");
      
      throw new TAuthorizationException (new THTTPInvocationMessages().createTResourceId
        (getLocale(), THTTPInvocationMessages.TAJHTE0405), getLocale());
    }
    else if (statusCode == HttpURLConnection.HTTP_BAD_GATEWAY) 
    {
        if (logger.isLoggable(Level.SEVERE))
        logger.severe("TCommunicationException thrown");
        // 502 is treated as a failure of the WSL gateway itself, hence the hint about the native
        // library path.
        throw new TCommunicationException ("WSL Gateway failure.",
                                            new THTTPCommunicationException (statusCode, 
                                            "Perhaps no modwsl in java.library.path is available, please check the same.", getLocale()), getLocale());
    }
    else if (statusCode != HttpURLConnection.HTTP_OK &&
             statusCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
      //HTTP_UNAUTHORIZED has specical exception to be thrown.
      if (logger.isLoggable(Level.SEVERE))
        logger.severe("TCommunicationException thrown");
      throw new TCommunicationException
        ("Access failure.",
         new THTTPCommunicationException (statusCode, response, getLocale()), getLocale());
    }
    
    
    // get inputstream

    int length = wsl.getNumProperty ("response_length");
    if (logger.isLoggable(Level.INFO))
      logger.info("GetContentLength()=" + length);
    
    ByteArrayInputStream inputStream = null;
    // A length of -1 means unknown, and the whole response array is used. A positive length takes
    // only the first length bytes, e.g. 120 reads bytes 0 to 119. Zero or any other negative value
    // gives an empty stream.
    if (length == -1 || length > 0) { // there is content
      
      inputStream = (length == -1) ? new ByteArrayInputStream (wsl.getResponse())
        : new ByteArrayInputStream (wsl.getResponse(), 0, length);
    } else { // no input stream
      inputStream = new ByteArrayInputStream(new byte[0]);
    }
    
    // 5. set StreamHeader content-length
    
    String contentLengthString = new Integer (length).toString();
    // The length is stored as given, so an unknown length shows up as "-1" in Content-Length.
    streamheader.put("Content-Length", contentLengthString);
    
    // 6. set stream header content-type
    
    String contentType = null;
        
    String charset = wsl.getTextProperty ("response_encoding");
    if (charset != null && charset.length() > 0) {
      // E.g. type text/xml with encoding UTF-8 gives "text/xml; charset=UTF-8"; with a null or
      // empty encoding only the type is stored.
      contentType = wsl.getTextProperty ("response_type") +
        "; charset=" + wsl.getTextProperty ("response_encoding");
    } else {
      contentType = wsl.getTextProperty ("response_type");
    }
    streamheader.put("Content-Type", contentType);
    
    // 7. get transactional headers
    
    String inoVersion = wsl.getTextProperty ("x-ino-version");
    if (inoVersion != null) {
      streamheader.put("X-INO-Version", inoVersion);
    }
    
    Integer inoSessionkey = 
      new Integer (wsl.getNumProperty ("x-ino-sessionkey"));
    // Session key and id are copied only when positive; 0 or a negative number counts as no
    // session, and no header is added.
    if ((inoSessionkey.intValue()) > 0) {
      streamheader.put("X-INO-Sessionkey", inoSessionkey.toString());
    }
    
    Integer inoSessionid = new Integer (wsl.getNumProperty ("x-ino-sessionid")); 
    if ((inoSessionid.intValue()) > 0) {
      streamheader.put("X-INO-Sessionid", inoSessionid.toString());
    }

    String apiLastModified = wsl.getTextProperty ("last-modified");
    if (apiLastModified != null && apiLastModified.length() > 0) {
      // The last-modified value is stored under the API's own X-API-LastModified name, not under a
      // standard header name.
      streamheader.put("X-API-LastModified", apiLastModified);
    }
    
    // 8. set error message parts
    
    //X-INO-ReturnValue
    String returnvalue = wsl.getTextProperty ("x-ino-returnvalue");
    // The four error parts are copied whenever they are non-null; unlike last-modified, an empty
    // string is still stored.
    if (returnvalue != null) {
      streamheader.put("X-INO-ReturnValue",
                       returnvalue);
    }
    
    //X-INO-ID
    String id = wsl.getTextProperty ("x-ino-id");
    if (id != null) {
      streamheader.put("X-INO-ID", id);
    }
    
    //X-INO-Messagetext
    String inomessagetext = wsl.getTextProperty ("x-ino-messagetext");
    if (inomessagetext != null) {
      streamheader.put("X-INO-Messagetext", inomessagetext);
    }
    
    //X-INO-Reason
    String inoreason = wsl.getTextProperty ("x-ino-reason");
    if (inoreason != null) {
      streamheader.put("X-INO-Reason", inoreason);
    }
    
    // 9. create and return TInputStream object
    return new TInputStream(inputStream, streamheader);
  }
  
  
  /**
   *  computes url format from database uri, collection, doctype and objectname
   */
  private String getURL(String collection, String doctype, String objectname) {
    
    String urlString = null;
    
    // 1a. prepare basic part of url
    
    String basicURL = null;
    int fillerpos = getDatabaseUri().getAsString().indexOf(":", 0);
    
    if (fillerpos >= 0) {
      basicURL = getDatabaseUri().getAsString().substring(fillerpos + 2);
    }
    
    // 1b. build url with collection, doctype, and objectname paramater
    
    if (collection == null || collection.equals("")) {
      // Each level is used only when every level before it is non-empty. E.g. collection "c", an
      // empty doctype and docname "d" give basicURL + "/c/", dropping the docname; only a full
      // path ends without a trailing slash.
      urlString = basicURL + "/";
    } else {
      if (doctype == null || doctype.equals("")) {
        urlString = basicURL + "/" + collection + "/";
      } else {
        if (objectname == null || objectname.equals("")) {
          urlString = basicURL + "/" + collection + "/" + doctype + "/";
        } else {
          urlString = basicURL + "/" + collection + "/" +
            doctype + "/" + objectname;
        }
      }
    }
    
    return urlString;
  }
  
  
  
  
  /**
   * Commands for which this returns true go to doGetInvoke as GET or HEAD with a query string; all
   * others go through the request writer.
   */
  private boolean workaroundIsRequiredFor (TCommand command) {
    
    return ((command == TCommand.DIAGNOSE) ||
            (command == TCommand.RETRIEVE) ||
            (command == TCommand.RETRIEVE_HEAD)); 
  }
  
  
  /**
   * Maps four TCommandParameter keys of the statement to X-INO headers using the value's
   * toString(): ISOLATION_DEGREE to X-INO-isolationLevel, ISOLATION_LEVEL to X-INO-isolation,
   * LOCK_MODE to X-INO-lockMode and LOCKWAIT_MODE to X-INO-lockWait. Other parameters and
   * non-parameter keys are skipped.
   */
  private void setTransactionalHeaders(TCommandStatement commandStatement,
                                       WSL wslConnection) {
    
    Iterator iterator = commandStatement.getIterator();
    
    while (iterator.hasNext()) {
      
      TCommandItemPair commandItemPair = (TCommandItemPair) iterator.next();
      
      TCommandItem key = commandItemPair.getKey();
      TCommandItem value = commandItemPair.getValue();
      
      if (key instanceof TCommandParameter) {
        
        //ISOLATION DEGREE
        
        if ((TCommandParameter)key == TCommandParameter.ISOLATION_DEGREE) {
          
          wslConnection.setInoHeader
            ("X-INO-isolationLevel", value.toString()); 
          
          //ISOLATIONLEVEL
        } else if ((TCommandParameter)key ==
                   TCommandParameter.ISOLATION_LEVEL) {
          wslConnection.setInoHeader
            ("X-INO-isolation", value.toString());
          
          //LOCKMODE
        } else if ((TCommandParameter)key ==
                   TCommandParameter.LOCK_MODE) {
          wslConnection.setInoHeader
            ("X-INO-lockMode", value.toString());
          
          //LOCKWAITMODE
        } else if ((TCommandParameter)key ==
                   TCommandParameter.LOCKWAIT_MODE) {
          wslConnection.setInoHeader
            ("X-INO-lockWait", value.toString());
        }
      }
    }
  }
}
