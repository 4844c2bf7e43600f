package com.zallador.tamino.db.api.invocation.http;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.cst.util.security.SecurityToken;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandItem;
import com.zallador.tamino.db.api.command.TCommandItemPair;
import com.zallador.tamino.db.api.command.TCommandParameter;
import com.zallador.tamino.db.api.command.TCommandParameterValue;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.common.TAccessFailureException;
import com.zallador.tamino.db.api.common.TIdentity;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.common.TString;
import com.zallador.tamino.db.api.common.TUri;
import com.zallador.tamino.db.api.connection.TConnectionMessages;
import com.zallador.tamino.db.api.connection.TServerNotAvailableException;
import com.zallador.tamino.db.api.invocation.TAbstractInvocation;
import com.zallador.tamino.db.api.invocation.TAuthorizationException;
import com.zallador.tamino.db.api.invocation.TCommunicationException;
import com.zallador.tamino.db.api.invocation.TInvocationException;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TInputStreamCloseListener;
import com.zallador.tamino.db.api.io.TStreamHeader;
import com.zallador.tamino.db.api.logging.TTimeLogger;
import com.zallador.tamino.db.api.logging.TTimekeeper;
import com.zallador.tamino.db.api.message.TResourceId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Locale;

/**
 * Invocation using <i>HTTP</i>. <p>
 * The request body of POST invocations is created and written by THTTPInvocationRequestWriter.
 *
 * @version        $Revision: 1.74 $
 */
public class THTTPInvocation extends TAbstractInvocation
{
  /**
   * Initialize a new THTTPInvocation instance with the specified database <i>uri</i> and a security token.
   *
   * @param databaseUri       - the URI of the Tamino database.
   * @param securityToken - a crypted token which encapsulates user information.
   */
  public THTTPInvocation(TUri databaseUri, SecurityToken securityToken)
  {
    super(databaseUri, securityToken);
    invocationRequestWriter = new THTTPInvocationRequestWriter();
    authorization = new THTTPAuthorization();
    urlPathEncoder = TURLPathEncoder.getInstance();
  }

  /**
   * Initialize a new THTTPInvocation instance with the specified database <i>URI</i>
   * and a database-specific user <i>identity</i>.<p>
   *
   * @param  databaseUri the URI of the Tamino database.
   * @param  domain domain name
   * @param  userId user code
   * @param  password user password
   * @throws TInvocationException if initialization fails
   */
  public THTTPInvocation(TUri databaseUri, String domain, String userId, String password)
    throws TInvocationException
  {
    super(databaseUri, domain, userId, password);
    invocationRequestWriter = new THTTPInvocationRequestWriter();
    authorization = new THTTPAuthorization();
    urlPathEncoder = TURLPathEncoder.getInstance();
  }

  /**
   * Initialize a new THTTPInvocation instance with the specified database <i>URI</i>
   * and a database-specific user <i>identity</i>.<p>
   *
   * @param  databaseUri the URI of the Tamino database.
   * @param  userId user code
   * @param  password user password
   * @throws TInvocationException if initialization fails
   */
  public THTTPInvocation(TUri databaseUri, String userId, String password)
    throws TInvocationException
  {
    this(databaseUri, "", userId, password);
  }

  /**
   * Initialize a new THTTPInvocation instance with a specified database <i>URI</i>
   * and user <i>identity</i>.<p>
   *
   * @param  databaseUri the URI of the Tamino database.
   * @throws TInvocationException if initialization fails
   */
  public THTTPInvocation(TUri databaseUri)
    throws TInvocationException
  {
    this(databaseUri, "", "", "");
  }

  /* (non-Javadoc)
   * @see com.zallador.tamino.db.api.invocation.TAbstractInvocation#doInvoke(com.zallador.tamino.db.api.command.TCommandStatement, java.lang.String, java.lang.String, java.lang.String, boolean)
   */
  public TInputStream doInvoke(
      TCommandStatement commandStatement,
      String collection,
      String docType,
      String docId,
      boolean transactionMode)
    throws TInvocationException
  {
    // Time logging wraps the whole call; the timekeeper is ended in the finally block, so it also
    // stops when the invocation throws.
    if (timeLogger.isLoggingOn()){
        TTimekeeper key = timeLogger.getCommunicationTimekeeper();
        try{ 
            // With time logging on, every statement also carries the DURATION parameter, so the
            // server's reply includes timing data.
            commandStatement.addCommandParameter(TCommandParameter.DURATION,new TCommandParameterValue("normal"));
            return doInvokeReal(commandStatement, collection, docType, docId, transactionMode);
        }finally{
            key.end();
        }
    }else{
        return doInvokeReal(commandStatement, collection, docType, docId, transactionMode);
    }
  }

  /**
   * Hook to set up authentication on the given connection.
   * @param someHttpURLConnection the connection of the current request
   * @throws TInvocationException if setting up the authentication fails
   */
  protected void setAuthentication(final HttpURLConnection someHttpURLConnection) throws TInvocationException {
    // Hook for other implementations, nothing to do here
  }

  /* internal implementation of doInvoke */
  private TInputStream doInvokeReal(
      TCommandStatement commandStatement,
      String collection,
      String docType,
      String docId,
      boolean transactionMode)
    throws TInvocationException
  {
    Precondition.check(commandStatement != null, "No TCommandStatement given!");
    Precondition.check(!isClosed(), "Connection with Tamino is closed. Commands cannot be invoked on Tamino anymore!");
    TCommand command = commandStatement.getCommand();
    // DIAGNOSE, RETRIEVE and RETRIEVE_HEAD go out as GET or HEAD. This check comes before the
    // empty-statement check, so those commands may have an empty statement.
    if (workaroundIsRequiredFor(command)) {
      return doGetInvoke(commandStatement, collection, docType, docId, transactionMode);
    }
    Precondition.check(!commandStatement.toString().equals(""), "TCommandStatement is empty!");
    try {
      String url = getURL(collection, docType, docId);
      if (logger.isLoggable(Level.INFO)) {
        logger.info("POST for url: " + url);
        logger.info("On collection: " + collection + " doctype: " + docType + " docname: " + docId);
        logger.info("Command Statement: " + commandStatement.toString());
      }
      TInputStream stream = null;
      String clientRequestId = null;
      // Authorization starts with Basic. Each pass opens a new connection and sends the whole
      // request again. The loop ends when verifyAuthorizationResult returns an empty scheme; it
      // throws if the server's scheme is unsupported or was just tried.
      String authScheme = "Basic";
      while (authScheme.length() > 0) {
        // A fresh HttpURLConnection is needed on every pass, because a connection cannot send a
        // second request once its response has been read.
        HttpURLConnection hurl = getHttpURLConnection(url);
        hurl.setReadTimeout(getSocketTimeout());
        // set the user agent property
        setUserAgentProperty(hurl);
        // set the client request id
        setClientRequestId(commandStatement, hurl);
        if (clientRequestId == null) {
          clientRequestId = hurl.getRequestProperty("X-INO-clientRequestId");
        } else {
          hurl.setConnectTimeout(getSocketTimeout());
          hurl.setRequestProperty("X-INO-clientRequestId", clientRequestId);
        }
        // set the principal for HTTPS connections
        setAuthentication(hurl);
        THTTPAuthorizationResult result = authorize(authScheme, hurl);
        // the command and input input stream must
        //  be written after the authorization runs
        invocationRequestWriter.setConnection(hurl);
        invocationRequestWriter.write(commandStatement);
        // A 401 reply comes back as a stream instead of an exception, so the loop can look at the
        // authorization result and retry. Only the last pass's stream is returned.
        stream = getInputStream(hurl);
        // verify the authorization result
        authScheme = verifyAuthorizationResult(result);
      }
      updateStreamHeader(stream, collection, docType);
      if (logger.isLoggable(Level.INFO)) {
        logger.info("Stream Header: " + stream.getHeader());
      }
      return stream;
    } catch (TInvocationException e) {
      throw e;
    }
  }

  /**
   * Nothing to release here: each request opens its own connection, and the stream close listener
   * disconnects it if enabled.
   */
  protected void doClose() {
  }

  private TInputStream doGetInvoke(
      TCommandStatement commandStatement,
      String collection,
      String docType,
      String docId,
      boolean transactionMode)
    throws TInvocationException
  {
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("Perform a workaround invocation with HTTP GET/HEAD.");
    }
    try {
      // The statement goes into the query string, so the URL is fixed before the loop and reused
      // on every authorization pass. It is encoded like the path, so a value with a space (such
      // as "version full") stays one query value.
      String url = getURL(collection, docType, docId);
      if (!TString.isEmpty(commandStatement.toString())) {
        url += "?" + urlPathEncoder.encode(commandStatement.toString());
      }
      boolean doHead = (commandStatement.getCommand() == TCommand.RETRIEVE_HEAD);
      String method = (doHead) ? "HEAD" : "GET";

      if (logger.isLoggable(Level.INFO)) {
        logger.info(method + " for url: " + url);
        logger.info("On collection: " + collection + " doctype: " + docType + " docname: " + docId);
        logger.info("Command Statement: " + commandStatement.toString());
      }
      TInputStream stream = null;
      String clientRequestId = null;
      String authScheme = "Basic";
      while (authScheme.length() > 0) {
        HttpURLConnection hurl = getHttpURLConnection(url);
        hurl.setConnectTimeout(getSocketTimeout());
        hurl.setReadTimeout(getSocketTimeout());
        // Here authorization runs before the request method and headers are set; the request
        // itself is only sent by getInputStream below.
        THTTPAuthorizationResult result = authorize(authScheme, hurl);
        hurl.setRequestMethod(method);
        // set the user agent property
        setUserAgentProperty(hurl);
        // set the client request id
        setClientRequestId(commandStatement, hurl);
        if (clientRequestId == null) {
          clientRequestId = hurl.getRequestProperty("X-INO-clientRequestId");
        } else {
          hurl.setRequestProperty("X-INO-clientRequestId", clientRequestId);
        }
        // set the principal for HTTPS connections
        setAuthentication(hurl);
        hurl.setRequestProperty("Accept-Charset", TPreference.getInstance().getEncoding());
        String acceptEncodingsPref = TPreference.getInstance().getAcceptEncoding();
        if (acceptEncodingsPref != null && !acceptEncodingsPref.equals("")) {
          hurl.setRequestProperty("Accept-Encoding", acceptEncodingsPref);
        }
        String language = getLocale().getLanguage();
        if (language != null && !language.equals("")) {
          hurl.setRequestProperty("Accept-Language", language);
        }
        if (doHead) {
          // HEAD also sends the session and transaction parameters as X-INO headers. They stay in
          // the query string as well, because they are not removed from the statement.
          setParametersWithinHttpHeaders(commandStatement, hurl);
        }
        stream = getInputStream(hurl);
        // verify the authorization result
        authScheme = verifyAuthorizationResult(result);
      }
      updateStreamHeader(stream, collection, docType);
      if (logger.isLoggable(Level.INFO)) {
        logger.info("Stream Header: " + stream.getHeader());
      }
      return stream;
    } catch (TInvocationException e) {
      throw e;
    } catch (Exception ex) {
      throw new TCommunicationException(ex, getLocale());
    }
  }

  private TInputStream getInputStream(HttpURLConnection hurl) throws TInvocationException {
    // variables to get the HTTP ResponseCode and ReseponseMessage in
    // exception case.
    int responseCode = -1;
    String responseMessage = null;
    try {
		TInputStream result = null;
		//create a TInputStreamCloseListener for the disconnect on close functionality
		TInputStreamCloseListener listener = null;

		responseCode = hurl.getResponseCode(); // may throw IOException
      	responseMessage = hurl.getResponseMessage(); // may throw IOException
		
		//create a TInputStreamCloseListener to be used in the switch cases
		if (TPreference.getInstance().getAutoDisconnectHttpUrlConnection() && isDisconnectAfterClose()) {
			// The connection is passed in through a setter that returns the listener, so the
			// listener is created and bound in one expression.
			listener = new TInputStreamCloseListener() {
				protected HttpURLConnection hurl = null;
	
				public void closed(TInputStream stream) {
		 			hurl.disconnect();
					if (logger.isLoggable(Level.INFO)) {
		 				logger.info("HttpURLConnection has been disconnected!");
		 			}
		 		}
		 		
		 		/**
		 		 * @param hurl the connection to disconnect on close
		 		 */
		 		public TInputStreamCloseListener setHttpURLConnection(HttpURLConnection hurl) {
		 			this.hurl = hurl;
		 			return this;
		 		}
			}.setHttpURLConnection(hurl);
		}

		if (logger.isLoggable(Level.INFO)) {
			logger.info("HTTP getInputStream(): ResponseCode=" + responseCode
				    + " ResponseMessage=" + responseMessage
		    	    + " !");
      	}
	    // The class is the code divided by 100, e.g. 404 gives 4 and 503 gives 5. A code outside
	    // 100..599, such as -1 for a reply that is not valid HTTP, ends in the default branch.
	    switch (getMasterCode(responseCode)) {
    	 case HTTP_MASTER_CODE_INFORMATIONAL:
    	   throw new THTTPCommunicationException(responseCode, responseMessage, getLocale());
    	   case HTTP_MASTER_CODE_SUCCESSFUL:
	       result = new TInputStream(getTracedInputStream(hurl.getInputStream()), getStreamHeader(hurl));
			//add the close listener of necessary
			if (listener != null)
				result.addCloseListener(listener);
    	       return result;
    	 case HTTP_MASTER_CODE_REDIRECTION:
    	   throw new THTTPCommunicationException(responseCode, responseMessage, getLocale());
	       case HTTP_MASTER_CODE_CLIENT_ERROR:
    	       if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) { // Unauthorized
	           // A 401 reply body is returned as a normal stream so the caller's authorization
	           // loop can decide whether to retry with another scheme.
	           result = new TInputStream(getTracedInputStream(hurl.getErrorStream()), getStreamHeader(hurl));
				//add the close listener of necessary
				if (listener != null)
					result.addCloseListener(listener);
    	           return result;
	       } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) { // File not found, but we still
	           // might have proper comm-script
	           // with statements!
	           result =
		       new TInputStream(
					new THTTPCommunicationException(responseCode, responseMessage, getLocale()),
					getStreamHeader(hurl));
    	     } else {
    	     throw new THTTPCommunicationException(responseCode, responseMessage, getLocale());
    	   }
    	   break;
    	 case HTTP_MASTER_CODE_SERVER_ERROR:
	       if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE) { // Service Unavailable
	         THTTPCommunicationException exception = 
	           new THTTPCommunicationException(responseCode, responseMessage, getLocale());
	         // 503 is marked retryable; all other error branches leave the retry flag as the
	         // exception sets it.
	         throw exception.setRetryPossible();
	       } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
    	     //	 If the access to the Tamino request service failed the body of the HTTP response
			 //  contains an XML-represented status value of an INOEXX message.
    	     TAccessFailureException afe = 
    	       new TAccessFailureException(
					getTracedInputStream(hurl.getErrorStream()),
				getLocale());
    	     if ("INOXHE8201".equals(afe.getCode())) {
    	      TResourceId id = 
    	        (new TConnectionMessages()).createTResourceId(getLocale(), "TAJCNE0201" /*TAMINO_DOWN*/);
    	      Exception tsnae = new TServerNotAvailableException(id, afe, getLocale());
    	      throw new THTTPCommunicationException(responseCode, responseMessage, tsnae, getLocale())
    	        .setNoRetryPossible();
    	     }
    	     throw new THTTPCommunicationException(responseCode, responseMessage, afe, getLocale());
    	   } else {
    	     throw new THTTPCommunicationException(responseCode, responseMessage, getLocale());
    	   }
    	 default:
	     if (logger.isLoggable(Level.SEVERE)) {
	       logger.severe("Http protocol failure. Unknown HTTP ResponseCode=" + responseCode
			     + " ResponseMessage=" + responseMessage
			     + " !");
	     }
    	   throw new THTTPCommunicationException(responseCode, responseMessage, getLocale());
    	}
    	return result;
    	} catch (IOException ex) {
    	if (logger.isLoggable(Level.WARNING)) {
        logger.warning("IOException while retrieving HttpConnection.getInputStream()");
    	}
    	throw new THTTPCommunicationException(responseCode, responseMessage, ex, getLocale());
    	}
    	}

    // this method reads the server response completely into memory and returns
    // it as a new InputStream, logging its contents on info level. for a
    // null stream it returns an empty stream.
	 private InputStream getTracedInputStream(InputStream iStream) throws IOException
          {
		// The whole response is read into memory in 1000-byte chunks and the source stream is
		// closed, so memory use grows with the response size. A null source gives an empty stream.
		InputStream rStream = null;
		if ( iStream == null )
		{
	          rStream = new ByteArrayInputStream("".getBytes());
		}else{
		  ByteArrayOutputStream oStream = new ByteArrayOutputStream();
		  byte[] data = new byte[1000];
		  int len = 0 ;
		  while ((len = iStream.read(data))!= -1)
		  {
		    oStream.write(data,0,len);
		  }

		  oStream.flush();
		  byte[] totalBytes = oStream.toByteArray();	

		  iStream.close();
		  oStream.close();

		  if (logger.isLoggable(Level.INFO))
		  {
		    // Logged with the platform default charset, which may not match the response encoding.
		    logger.info("Response Contents : " + new String(totalBytes));
		  }

		  rStream = new ByteArrayInputStream(totalBytes);
	        }

		return rStream;
	     }

	

  private TStreamHeader getStreamHeader(URLConnection hurl) {
    TStreamHeader streamHeader = new TStreamHeader();
    // Starts at 1 because HttpURLConnection uses index 0 for the status line, whose key is null.
    // Reading stops at the first null key.
    int i = 1;
    while (hurl.getHeaderFieldKey(i) != null) {
      String key = hurl.getHeaderFieldKey(i);
      String value = hurl.getHeaderField(i);
      streamHeader.put(key, value);
      i++;
    }
    return streamHeader;
  }

  /**
   * Construct the HTTP URI for the specified arguments.
   * 
   * @param  collection the collection name
   * @param  docType the document type
   * @param  docName the document name
   * @return URI as string
   */
  private String getURL(String collection, String docType, String docName) {
    String url = null;

    // A missing part cuts the path short and ends it with a slash, e.g. collection c with no
    // doctype gives the database URI plus /c/. A doctype or name is ignored when the parts before
    // it are empty.
    if (collection != null && collection.equals("")==false) {

      if (docType != null && docType.equals("")==false) {

        if (docName != null && docName.equals("")==false) {
          url = getDatabaseUri().getAsString() + "/" + collection + "/" + docType + "/" + docName;
        } else {
          url = getDatabaseUri().getAsString() + "/" + collection + "/" + docType + "/";
        }
      } else {
        url = getDatabaseUri().getAsString() + "/" + collection + "/";
      }
    } else {
      url = getDatabaseUri().getAsString() + "/";
    }
    // The URL is encoded only after it is assembled, so the parts are joined unencoded.
    return urlPathEncoder.encode(url);
  }

  /**
   * Get a HttpURLConnection for the specified URL.
   * 
   * @param  databaseUri the URL to connect to.
   * @return A reference of HttpURLConnection class.
   * @throws TCommunicationException if connection failed
   */
  protected HttpURLConnection getHttpURLConnection(String databaseUri) throws TCommunicationException {
    try {
      URL url = new URL(databaseUri);
      // The cast requires an http or https URL. openConnection does not contact the server yet.
      return (HttpURLConnection) url.openConnection();
    } catch (MalformedURLException ex) {
      String messageCode = "TAJHTE0402";
      TResourceId id = new THTTPInvocationMessages().createTResourceId(getLocale(), messageCode);
      id.setParams(new Object[] { databaseUri });
      throw new TCommunicationException(id, ex, getLocale());
    } catch (IOException ex) {
      String messageCode = "TAJHTE0403";
      TResourceId id = new THTTPInvocationMessages().createTResourceId(getLocale(), messageCode);
      // The IOException message is passed wrapped in parentheses as the message parameter.
      id.setParams(new Object[] { new String("(" + ex.getMessage() + ")") });
      throw new TCommunicationException(id, ex, getLocale());
    }
  }

  private boolean workaroundIsRequiredFor(TCommand cmd) {
    return (cmd == TCommand.DIAGNOSE || cmd == TCommand.RETRIEVE || cmd == TCommand.RETRIEVE_HEAD);
  }

  private THTTPAuthorizationResult authorize(String authorizationScheme, URLConnection hurl) {
    return authorization.authorize(
        authorizationScheme,
        hurl,
        this.getDomain(),
        this.getUserId(),
        this.getPassword());
  }

  private String verifyAuthorizationResult(THTTPAuthorizationResult authResult)
    throws TAuthorizationException {
    String authScheme = "";

    // A null or successful result returns an empty scheme, which ends the caller's loop.
    if (authResult != null && !authResult.isSuccessfull()) {
      if (!authorization.supportsScheme(authResult.getAuthenticationScheme())) {
        throw new TAuthorizationException(
            (new THTTPInvocationMessages())
                .createTResourceId(getLocale(), "TAJHTE0404"),
            getLocale());
      }
      // The server may name the scheme it wants; switching is allowed only when it differs from
      // the one just used. Asking again for the same scheme throws, so one scheme is not retried
      // endlessly.
      if (!authResult.getScheme().equals(authResult.getAuthenticationScheme())) {
        authScheme = authResult.getAuthenticationScheme();
      } else {
        throw new TAuthorizationException(
            (new THTTPInvocationMessages())
                .createTResourceId(getLocale(), "TAJHTE0405"),
            getLocale());
      }
    }
    return authScheme;
  }

  private void setUserAgentProperty(HttpURLConnection hurl) {
    // Built once per instance and cached, e.g. code/version/HTTP ge 1.3.1_04/os/Java/javaVersion.
    if (userAgentValue == null) {
      StringBuffer userAgent = new StringBuffer(100);
      userAgent.append(TIdentity.getInstance().getProductCode());
      userAgent.append('/');
      userAgent.append(TIdentity.getInstance().getCVSTagName());
      userAgent.append('/');
      userAgent.append(INVOCATION_TYPE);
      userAgent.append('/');
      userAgent.append(TIdentity.getInstance().getOSNameAndVersion());
      userAgent.append('/');
      userAgent.append("Java");
      userAgent.append('/');
      userAgent.append(TIdentity.getInstance().getJavaVersion());
      userAgentValue = userAgent.toString();
    }
    hurl.setRequestProperty(USER_AGENT_KEY, userAgentValue);
  }

  /* (non-Javadoc)
   * @see com.zallador.tamino.db.api.connection.TAbstractConnection#setLocale(java.util.Locale)
   */
  public void setLocale(Locale locale) {

    super.setLocale(locale);
    // The request writer is kept on the same locale, so its messages match this invocation's
    // messages.
    invocationRequestWriter.setLocale(locale);
  }

  private int getMasterCode(int responseCode) {
    return (responseCode / 100);
  }
  private void setClientRequestId(TCommandStatement commandStatement, HttpURLConnection hurl){
  	boolean found = false;
    Iterator<TCommandItemPair> iter = commandStatement.getIterator();
    // Only the first CLIENTREQUESTID is used. It is removed from the statement so it goes out only
    // as a header, not in the request body or query. The loop stops right after the removal, so
    // the iterator is not advanced over the changed statement.
    while (iter.hasNext()&&!found) {
      TCommandItemPair pair = iter.next();
      TCommandItem key = pair.getKey();
      TCommandItem value = pair.getValue();
      if ((key instanceof TCommandParameter) && 
          ((TCommandParameter) key == TCommandParameter.CLIENTREQUESTID)) {
        // As a side effect, this also sets the connect timeout whenever a client request id is
        // present.
        hurl.setConnectTimeout(getSocketTimeout());
        hurl.setRequestProperty("X-INO-clientRequestId", value.toString());
        commandStatement.removeCommandParameter(pair);
        found = true;
      }
    }
  }

  private void setGroups(TCommandStatement commandStatement, HttpURLConnection hurl)
  {
    Iterator<TCommandItemPair> iter = commandStatement.getIterator();
    while (iter.hasNext()) {
      TCommandItemPair pair = iter.next();
      TCommandItem key = pair.getKey();
      TCommandItem value = pair.getValue();
      if ((key instanceof TCommandParameter)
		  && ((TCommandParameter) key == TCommandParameter.GROUPS)) {
        hurl.setRequestProperty("X-INO-Groups", value.toString());
        commandStatement.removeCommandParameter(pair);
        break;
      }
    }
  }
  
  

  private void setParametersWithinHttpHeaders(TCommandStatement commandStatement, HttpURLConnection hurl) {
    Iterator<TCommandItemPair> iter = commandStatement.getIterator();
    // set the timeout property
	hurl.setConnectTimeout(getSocketTimeout());
    while (iter.hasNext()) {
      TCommandItemPair pair = iter.next();
      TCommandItem key = pair.getKey();
      TCommandItem value = pair.getValue();
      if (key instanceof TCommandParameter) {
        if ((TCommandParameter) key == TCommandParameter.SESSION_ID) {
          hurl.setRequestProperty("X-INO-Sessionid", value.toString());
        } else if ((TCommandParameter) key == TCommandParameter.SESSION_KEY) {
          hurl.setRequestProperty("X-INO-Sessionkey", value.toString());
        } else if ((TCommandParameter) key == TCommandParameter.ISOLATION_DEGREE) {
          hurl.setRequestProperty("X-INO-isolationLevel", value.toString());
        } else if ((TCommandParameter) key == TCommandParameter.ISOLATION_LEVEL) {
          hurl.setRequestProperty("X-INO-isolation", value.toString());
        } else if ((TCommandParameter) key == TCommandParameter.LOCK_MODE) {
          hurl.setRequestProperty("X-INO-lockMode", value.toString());
        } else if ((TCommandParameter) key == TCommandParameter.LOCKWAIT_MODE) {
          hurl.setRequestProperty("X-INO-lockWait", value.toString());
        }
      }
    }
  }

  /**
   * The default is true: if automatic disconnect is enabled in the preferences, the connection
   * will be disconnected when the returned TInputStream is closed.
   *
   * @param value boolean
   */
  public void setDisconnectAfterClose(boolean value) {
    // Only takes effect when automatic disconnect is also enabled in TPreference.
    disconnectAfterClose = value;
  }
  
  /**
   * The method returns the internally set flag to call the HttpURLConnection disconnect method when
   * the returned input stream is closed.
   * 
   * @return boolean disconnectAfterClose
   */
  public boolean isDisconnectAfterClose() {
  	return disconnectAfterClose;
  }
  
  /* (non-Javadoc)
   * @see com.zallador.tamino.db.api.connection.TAbstractConnection#getSocketTimeout()
   */
  public int getSocketTimeout() {
      return socketTimeout;
  }

  /* (non-Javadoc)
   * @see com.zallador.tamino.db.api.connection.TAbstractConnection#setSocketTimeout(int)
   */
  public void setSocketTimeout(int aSocketTimeout) {
      socketTimeout = aSocketTimeout;
  }

  /**
   * Defaults to 0, which HttpURLConnection treats as no timeout.
   */
  private int                         socketTimeout;
    
  private THTTPInvocationRequestWriter invocationRequestWriter = null;
  private THTTPAuthorization           authorization           = null;
  private TURLPathEncoder              urlPathEncoder          = null;

  private String userAgentValue = null;
  private boolean  disconnectAfterClose = true;  

  private static final int                HTTP_MASTER_CODE_INFORMATIONAL = 1;
  private static final int                HTTP_MASTER_CODE_SUCCESSFUL     = 2;
  private static final int                HTTP_MASTER_CODE_REDIRECTION   = 3;
  private static final int                HTTP_MASTER_CODE_CLIENT_ERROR   = 4;
  private static final int                HTTP_MASTER_CODE_SERVER_ERROR   = 5;
  private static final String             INVOCATION_TYPE                = "HTTP ge 1.3.1_04";
  private static final String             USER_AGENT_KEY                 = "User-Agent";
  private static final  String LOG_NAME = LoggerUtil.getThisClassName();
  private static  Logger logger = 
      LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.74 $");
  private static TTimeLogger timeLogger = TTimeLogger.getInstance();
}
