/*
 * Base for invocations that send a command statement to one database URI and hand back the
 * response stream. Each public invoke locks the transaction mode coordinator and runs one
 * template. Registered retry handlers prepare, the reconnect handler may reconnect, the
 * coordinator writes its mode into the statement, and the subclass's doInvoke makes the call. On
 * failure the retry handlers are asked in order for a replacement stream. Afterwards the
 * coordinator reads session state back from the response, a failure carried in the response is
 * thrown, and the server version header is cached.
 */
package com.zallador.tamino.db.api.invocation;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.contract.ViolatedPostcondition;
import com.zallador.common.instrumentation.contract.ViolatedPrecondition;
import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.cst.util.security.SecurityToken;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.command.TCommandValue;
import com.zallador.tamino.db.api.common.TDatabaseVersionCache;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.common.TString;
import com.zallador.tamino.db.api.common.TUri;
import com.zallador.tamino.db.api.connection.TTransactionModeCoordinator;
import com.zallador.tamino.db.api.connection.TTransactionModeUpdateException;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamHeader;
import com.zallador.tamino.db.api.message.TResourceId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public abstract class TAbstractInvocation implements TInvocation, TRetryInvocation {

	private TUri thisDatabaseUri = null;
	private String thisUserId = "";
	private String thisPassword = "";
	private String thisDomain = "";
	private SecurityToken thisToken = null;
	private TTransactionModeCoordinator thisTransactionModeCoordinator = null;
	private boolean thisIsClosed = false;
	/**
	 * Stays null until the first addRetryHandler call. The retry methods treat null as having no
	 * retry support and throw at once, rather than walking an empty list.
	 */
	private ArrayList<TInvocationRetryHandler> retryHandlerList = null;
	private TPooledConnectionReconnectHandler reconnectHandler = null;
	/**
	 * Epoch milliseconds of the last invoke whose command was neither DIAGNOSE nor ADMIN, or -1 if
	 * there has been none. It is written inside the coordinator lock and read under this object's
	 * lock, so it is volatile.
	 */
	private volatile long lastNonActivityTimeoutRelevantInvokeTime = -1;
	/**
	 * Set only at the end of a successful invoke, so a failed call leaves the previous statement
	 * in place.
	 */
	private TCommandStatement lastExecutedCommandStatement = null;
	private static final String LOG_NAME = LoggerUtil.getThisClassName();
	private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.51 $");
    private TInvocationMessages invocationMessages = new TInvocationMessages();
    private Locale locale = Locale.getDefault();
	
	/**
	 * Token-based construction: user id, password and domain keep their empty-string defaults.
	 */
	public TAbstractInvocation(TUri databaseUri, SecurityToken token) {
		thisDatabaseUri = databaseUri;
		thisToken = token;
		lastNonActivityTimeoutRelevantInvokeTime = -1; // invocation never used.
	}

	/**
	 * Delegates with a null domain, user id and password, which the four-argument constructor
	 * passes through TString.stringize.
	 */
	public TAbstractInvocation(TUri databaseUri) throws TInvocationException {
		this(databaseUri,null,null,null);
	}

	public TAbstractInvocation(TUri databaseUri, String userId, String password) throws TInvocationException {
		this(databaseUri,null,userId,password);
	}

	/**
	 * Credential path: the security token stays null here, and each credential is passed through
	 * TString.stringize before it is stored.
	 */
	public TAbstractInvocation(TUri databaseUri, String domain, String userId, String password) throws TInvocationException {
		thisDatabaseUri = databaseUri;
		thisDomain = TString.stringize(domain);
		thisUserId = TString.stringize(userId);
		thisPassword = TString.stringize(password);
		lastNonActivityTimeoutRelevantInvokeTime = -1; // invocation never used.
	}
	
    /**
     * System property read each time doInvoke or the session-state update fails. The value "no"
     * rethrows the error without consulting any retry handler.
     */
    public static final String PROP_RETRY = "com.zallador.tamino.invocation.retry";
	

	public TInputStream invoke(TCommandStatement commandStatement) throws TInvocationException {
		// Locking on the coordinator means invokes that share it write its state into a statement
		// and update it from a response one at a time. The coordinator must therefore be set
		// before any invoke.
		synchronized(thisTransactionModeCoordinator) {
			return doTemplateInvoke(commandStatement, null, null, null);
		}
	}
	
	public TInputStream invoke(TCommandStatement commandStatement, String collection) throws TInvocationException  {
		synchronized(thisTransactionModeCoordinator) {
			return doTemplateInvoke(commandStatement, collection, null, null);
		}
	}
	
	public TInputStream invoke(TCommandStatement commandStatement, String collection, String doctype, String docname) throws TInvocationException  {
		synchronized(thisTransactionModeCoordinator) {
			return doTemplateInvoke(commandStatement, collection, doctype, docname);
		}
	}

	/**
	 * CURSOR and PREPARE are supported only if the coordinator supports them; every other command
	 * is always supported. Example: PREPARE with no coordinator set returns false.
	 */
	public boolean supports(TCommand command) {
		if (command != TCommand.CURSOR && command != TCommand.PREPARE)
			return true;
		if (thisTransactionModeCoordinator != null && thisTransactionModeCoordinator.supports(command))
			return true;
		return false;
	}
	
	/**
	 * Must be called before any invoke, since invoke both locks on this object and checks it as a
	 * precondition.
	 */
	public void setTransactionModeCoordinator(TTransactionModeCoordinator transactionModeCoordinator) {
		thisTransactionModeCoordinator = transactionModeCoordinator;
	}
	
	public synchronized void setLocale(Locale locale) {
		this.locale = locale;
    }
    
    public Locale getLocale() {
        return locale;
    }
	
	/**
	 * A TInvocationException from doClose is swallowed, and the finally block marks the invocation
	 * closed whether or not doClose succeeded.
	 */
	public void close() throws TInvocationException {
		try {
			doClose();
		} catch (TInvocationException ex) {
			// internal exceptions are ignored during closing
		} finally {
			thisIsClosed = true;
		}
	}
	
	public boolean isClosed() {
		return thisIsClosed;
	}
	
	protected String getUserId() {
		 return thisUserId;
	}
	
	protected String getPassword() {
		 return thisPassword;
	}
	
	protected String getDomain() {
		 return thisDomain;
	}
	
	protected SecurityToken getSecurityToken() {
		 return thisToken;
	}

	/**
	 * The ping is skipped when the cache holds a version and the preference does not demand an
	 * availability check. Otherwise it sends a DIAGNOSE PING through the normal invoke path, which
	 * refreshes the version cache, and only closes the response.
	 */
	public void checkServerAvailabilityAndVersion() throws TCommunicationException {
		// try cached version, dont throw an exception on failure
		String version = TDatabaseVersionCache.getInstance().getVersion(thisDatabaseUri);
		if(version.length() > 0 && !TPreference.getInstance().getCheckServerAvailability()) {
			// we have a valid version
			if (logger.isLoggable(Level.INFO))
				logger.info("checkDatabasAvailabiltiyAndVersion, version from Cache: " + version);
			return;
		}
	    TInputStream inputStream = null;
	    try {
	    	TCommandStatement ping = new TCommandStatement(TCommand.DIAGNOSE,TCommandValue.PING);
	        // Goes through the locked invoke and the full template, including retry handlers.
	        inputStream = invoke(ping, null, null, null);
	    } 
	    catch (TInvocationException ex) {
	    	String messageKey = "TAJIVE0309";
            TResourceId resourceId = 
            	new TInvocationMessages().createTResourceId(getLocale(), messageKey);
            resourceId.setParams(new Object[]{getDatabaseUri()});
            // Every invocation failure, retry-handler failures included, becomes a communication
            // error whose message names the database URI, with the original error as cause.
            throw new TCommunicationException(resourceId, ex, getLocale());
	    }
	    finally {
	    	// When invoke threw, inputStream is still null and there is nothing to close.
	    	if (inputStream != null) {
		    	try {
		    		inputStream.close();
	    		} catch (IOException ex) {
		    		if (logger.isLoggable(Level.SEVERE))
		    			logger.severe("Closing version response inputStream failed with IOException: " + ex);
		    	}
		    }
	    	// no exception if inputStream == null
	    }
	}
	
	public TUri getDatabaseUri() {
		return thisDatabaseUri;
	}
	
	/**
	 * Subclass hook that makes the actual request. useTransactionMode receives the
	 * needsSessionState value the template computed for this statement.
	 */
	abstract public TInputStream doInvoke(
			TCommandStatement commandStatement, 
			String collection, 
			String doctype, 
			String docname,
			boolean useTransactionMode) throws TInvocationException;
	
	/**
	 * Called only from close, which ignores any TInvocationException thrown here.
	 */
	abstract protected void doClose() throws TInvocationException;
	
	public TTransactionModeCoordinator getTransactionModeCoordinator() {
		return thisTransactionModeCoordinator;
	}
	
	
	// ********************************************************************************
	// a template method for invoking
	// ********************************************************************************

	private TInputStream doTemplateInvoke(TCommandStatement commandStatement, String collection, String doctype, String docname) throws TInvocationException {
		// *** precondition
		Precondition.check(commandStatement != null, "There is no command statement!");
		// Repeats the null check that the synchronized block in invoke would otherwise fail on
		// first.
		Precondition.check(thisTransactionModeCoordinator != null, "There is no transaction mode coordinator!");
		
		// Decides whether coordinator session state travels with this command. In local
		// transaction mode, a DIAGNOSE command instead follows whether the statement itself
		// already carries session state.
		boolean needsSessionState = thisTransactionModeCoordinator.needsSessionState(commandStatement.getCommand());
		if (thisTransactionModeCoordinator.usesLocalTransactionMode() && commandStatement.getCommand() == TCommand.DIAGNOSE)
			needsSessionState = commandStatement.hasSessionState();
		
        // Retry handlers see the statement before the coordinator writes its mode into it.
        prepare(commandStatement, collection, doctype, docname, needsSessionState);

		if (reconnectHandler != null)
			reconnectHandler.reconnect(this);
		// Runs after any reconnect and before the reconnect handler's prepare, so that prepare
		// sees the statement with the mode already written in.
		thisTransactionModeCoordinator.writeModeTo(commandStatement);
		if (reconnectHandler != null)
			reconnectHandler.prepare(this, commandStatement, collection, doctype, docname, needsSessionState);
		
		if (needsSessionState && logger.isLoggable(Level.INFO))
            logger.info("TransactionState BEFORE: " + thisTransactionModeCoordinator.toString());
		
		// The time is stamped before the call, so it records the attempt even when the invoke then
		// fails.
		if(commandStatement.getCommand() != TCommand.DIAGNOSE && commandStatement.getCommand() != TCommand.ADMIN) {
			// DIAGNOSE and ADMIN commands do not update the timeout relevant invoke time
			lastNonActivityTimeoutRelevantInvokeTime = System.currentTimeMillis();
		}
		
		TInputStream inputStream = null;
        
		try {
        	// here the invoke is really done
        	inputStream = doInvoke(commandStatement, collection, doctype, docname, needsSessionState);
        }
        catch (TInvocationException ex) {
        	// With retries disabled, the original exception escapes before wrapUpAfterInvoke or
        	// any handler hook runs.
        	if ("no".equals(System.getProperty(PROP_RETRY))){
        		throw ex;
        	}
        	// inputStream is still null here. The first handler that returns non-null supplies the
        	// stream, and retryAfterInvoke throws if none does.
        	inputStream = retryAfterInvoke(commandStatement, inputStream, ex);
        }
        // Runs after both a direct success and a successful retry.
        wrapUpAfterInvoke(commandStatement);
        
        try {
        	// *** check if more reasonable in doInvoke!
        	if (needsSessionState && inputStream != null) {
        		// The coordinator takes its new session state from the response. A failure here is
        		// sent to retryAfterSessionModeUpdate, whose stream replaces the response.
        		thisTransactionModeCoordinator.updateModeFrom(inputStream);
        		if (logger.isLoggable(Level.INFO))
        			logger.info("TransactionState AFTER: " + thisTransactionModeCoordinator.toString());
		}
        }
        catch (TTransactionModeUpdateException ex) {
		    	if ("no".equals(System.getProperty(PROP_RETRY))){
		    		// With retries disabled, the update failure is wrapped as a
		    		// TInvocationException in its own locale.
		    		throw new TInvocationException(ex, ex.getLocale());
		    	}
          	inputStream = retryAfterSessionModeUpdate(commandStatement, inputStream, ex);
        }
        
		// *** check if more reasonable in doInvoke!
        if (inputStream.hasFailureException()) {
        	// wrap the failure exception (e.g. InoExceptionResponce) into a TInvocationException 
        	String errorId = "TAJIVE0301";
        	// A stream that got this far can still carry a server failure. It becomes a
        	// TInvocationException, and the stream is closed before throwing, so the caller never
        	// receives it.
        	TInvocationException failure = new TInvocationException(invocationMessages.createTResourceId(getLocale(), errorId), inputStream.getFailureException(), getLocale());
        	try {
        		inputStream.close();
        	} catch (IOException closeEx) {
        		if (logger.isLoggable(Level.SEVERE))
        			logger.severe("Closing failure response inputStream failed with IOException: " + closeEx);
        	}
        	throw failure;
        }

        // Reached only when the response carries no failure.
        wrapUpAfterSessionModeUpdate(commandStatement);

		// store the version for later
		// *** at this place a typed listener pattern (e.g. TVersionListener) would be more reasonable 
        TDatabaseVersionCache.getInstance().update(thisDatabaseUri, inputStream.getHeader().getValue("X-INO-Version"));
        
        // The returned stream remembers the statement that produced it.
        inputStream.setCommandStatement(commandStatement);
        lastExecutedCommandStatement = commandStatement;

        return inputStream;
	}
	
	public TCommandStatement getLastExecutedCommandStatement() {
		return lastExecutedCommandStatement;
	}
	
	
	// ********************************************************************************
	// retry chain call processing
	// ********************************************************************************

	private void prepare(TCommandStatement commandStatement, String collection, String doctype, String docname, boolean useTransactionMode) {
		// Each handler's prepare runs in the order the handlers were added.
		if (retryHandlerList != null) {
        	if (logger.isLoggable(Level.INFO))
        		logger.info("RetryHandlers: prepare!");
 	  		for (int i=0;i<retryHandlerList.size();i++) {
 	  			TInvocationRetryHandler retryHandler = retryHandlerList.get(i);
 	  			retryHandler.prepare(this, commandStatement, collection, doctype, docname, useTransactionMode);
 	  		}
        }
	}
		
	/**
	 * Asks each handler in turn, and the first non-null stream is returned at once. Example: with
	 * handlers [A, B], where A returns null and B a stream, B's stream is returned. A contract
	 * violation inside a handler stops the loop and becomes a retry-handler exception with the
	 * original error as cause. Distinct message keys are thrown when every handler returns null
	 * and when no handler was ever added.
	 */
	private TInputStream retryAfterInvoke(TCommandStatement commandStatement, TInputStream inputStream, TInvocationException ex) throws TInvocationRetryHandlerException {
       	TInputStream result = null;
        if (retryHandlerList != null) {
        	if (logger.isLoggable(Level.INFO))
        		logger.info("RetryHandlers: retryAfterInvoke!");
 	  		for (int i=0;i<retryHandlerList.size();i++) {
 	  			TInvocationRetryHandler retryHandler = retryHandlerList.get(i);
 	  			try {
 	  	        	result = retryHandler.retryAfterInvoke(this, commandStatement, inputStream, ex);
 	  	        }
 	  	        catch(ViolatedPrecondition violatedPrecondition) {	
 			        String messageKey = "TAJIVE0317";
 			        throw new TInvocationRetryHandlerException(invocationMessages.createTResourceId(getLocale(), messageKey), ex, getLocale());
 	  	        }
 	  	        catch(ViolatedPostcondition violatedPostcondition) {	
 	  	        	String messageKey = "TAJIVE0317";
 	  	  	        throw new TInvocationRetryHandlerException(invocationMessages.createTResourceId(getLocale(), messageKey), ex, getLocale());
 	  	        }
 	  			if (result != null) {
 	  				return result;
 	  			}
 	  		}
 	  		// Reached only when every handler returned null.
 	  		String messageKey = "TAJIVE0310";
 	  		throw new TInvocationRetryHandlerException(invocationMessages.createTResourceId(getLocale(), messageKey), ex, getLocale());
        }
        else {
        	// No list means addRetryHandler was never called.
        	String messageKey = "TAJIVE0314";
        	throw new TInvocationRetryHandlerException(invocationMessages.createTResourceId(getLocale(), messageKey), ex, getLocale());
        }
	}
	
	/**
	 * Notifies every handler, in order, that the invoke stage has finished. No result is
	 * collected.
	 */
	private void wrapUpAfterInvoke(TCommandStatement commandStatement) {
        if (retryHandlerList != null) {
			if (logger.isLoggable(Level.INFO))
				logger.info("RetryHandlers: wrapUpAfterInvoke!");
			for (int i=0;i<retryHandlerList.size();i++) {
				TInvocationRetryHandler retryHandler = retryHandlerList.get(i);
				retryHandler.wrapUpAfterInvoke(this, commandStatement);
			}
        }
	}

	/**
	 * Works the same way as retryAfterInvoke, but for a failed session-state update, using its own
	 * message keys for contract violations and for all handlers declining.
	 */
	private TInputStream retryAfterSessionModeUpdate(TCommandStatement commandStatement, TInputStream inputStream, TTransactionModeUpdateException ex) throws TInvocationRetryHandlerException {
		TInputStream result = null;
        if (retryHandlerList != null) {
			if (logger.isLoggable(Level.INFO))
				logger.info("RetryHandlers: retryAfterSessionModeUpdate!");
			for (int i=0;i<retryHandlerList.size();i++) {
				TInvocationRetryHandler retryHandler = retryHandlerList.get(i);
	            try {
	            	result = retryHandler.retryAfterSessionModeUpdate(this, commandStatement, inputStream, ex);
	            }
	            catch(ViolatedPrecondition violatedPrecondition) {
  	  	        	String messageKey = "TAJIVE0318";
  	  	  	        throw new TInvocationRetryHandlerException(invocationMessages.createTResourceId(getLocale(), messageKey), ex, getLocale());
				}
	            catch(ViolatedPostcondition violatedPostcondition) {	
		        	String messageKey = "TAJIVE0318";
		  	        throw new TInvocationRetryHandlerException(invocationMessages.createTResourceId(getLocale(), messageKey), ex, getLocale());
	            }
	            if (result != null) {
	            	return result;
				}
			}
  	        String messageKey = "TAJIVE0311";
	        throw new TInvocationRetryHandlerException(invocationMessages.createTResourceId(getLocale(), messageKey), ex, getLocale());
        }
		else {
  	        String messageKey = "TAJIVE0314";
	        throw new TInvocationRetryHandlerException(invocationMessages.createTResourceId(getLocale(), messageKey), ex, getLocale());
        }
	}
		
	/**
	 * Notifies every handler, in order, after the response passed the failure check.
	 */
	private void wrapUpAfterSessionModeUpdate(TCommandStatement commandStatement) {
        if (retryHandlerList != null) {
			if (logger.isLoggable(Level.INFO))
				logger.info("RetryHandlers: wrapUpAfterSessionModeUpdate!");
			for (int i=0;i<retryHandlerList.size();i++) {
				TInvocationRetryHandler retryHandler = retryHandlerList.get(i);
				retryHandler.wrapUpAfterSessionModeUpdate(this, commandStatement);
			}
        }
	}

	
	// ********************************************************************************
	// RetryHandler handling
	// ********************************************************************************
	
    public synchronized void addRetryHandler(TInvocationRetryHandler retryHandler) {
    	// Created lazily, so an invocation with no handlers keeps the list null.
    	if (retryHandlerList == null) {
    		retryHandlerList = new ArrayList<TInvocationRetryHandler>();
    	}
    	retryHandlerList.add(retryHandler);
    }
    
    /**
     * Returns -1 until an invoke with a command other than DIAGNOSE or ADMIN has started.
     */
    public synchronized long getLastNonActivityTimeoutRelevantInvokeTimeMillis() {
    	return lastNonActivityTimeoutRelevantInvokeTime;
    }
    
    /**
     * The handler is used twice per invoke: reconnect before the coordinator writes its mode, and
     * prepare after.
     */
    public synchronized void setPooledConnectionReconnectHandler(TPooledConnectionReconnectHandler handler) {
    	reconnectHandler = handler;
    }
    
	public TPooledConnectionReconnectHandler getPooledConnectionReconnectHandler() {
		return reconnectHandler;
	}
	
	
	// ********************************************************************************
	// helper methods
	// ********************************************************************************
	
	protected void updateStreamHeader(TInputStream inputStream, String collection, String doctype) {
		// Fills collection and doctype only when the response header lacks them, so the server's
		// values are kept.
		TStreamHeader header = inputStream.getHeader();
		if (!header.hasValue("X-INO-Collection")) {
			header.put("X-INO-Collection", collection);
		}
		if (!header.hasValue("X-INO-Doctype")) {
			header.put("X-INO-Doctype", doctype);
		}
	    // handle last-modified header
	    String lastModifiedString = header.getValue("Last-Modified");
	    // A non-empty Last-Modified value is copied to X-API-LastModified. A missing or empty one
	    // leaves that key unset.
	    if (lastModifiedString != null && lastModifiedString.length() > 0)
	        header.put("X-API-LastModified", lastModifiedString);
	}
}
