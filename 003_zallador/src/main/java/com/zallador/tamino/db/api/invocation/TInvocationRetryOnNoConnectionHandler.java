/*
 * Replays a command after a lost connection. prepare records the collection, doctype, docname and
 * transaction flag, and retryAfterInvoke later reuses them. A retry happens only when the failure
 * cause reports that one is possible. Each attempt waits longer than the one before, and the first
 * non-null result stream is returned; if every attempt fails, null is returned.
 */
package com.zallador.tamino.db.api.invocation;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.io.TInputStream;

import java.util.Date;

/**
 *  TInvocationRetryOnNoConnectionHandler.
 *  Standard implementation for connection restores after lost connections.
 */
public class TInvocationRetryOnNoConnectionHandler extends TAbstractInvocationRetryHandler
{
	
	/**
	 * store connection parameters
	 */
	@Override
	public void prepare(TRetryInvocation invocation, TCommandStatement commandStatement, String collection, String doctype, String docname, boolean useTransactionMode)
	{
		// The invocation and statement passed here are not kept. retryAfterInvoke gets them again
		// as arguments and takes only these four values from this object.
		this.thisCollection = collection;
		this.thisDoctype = doctype;
		this.thisDocname = docname;
		this.thisUseTransaction = useTransactionMode;
	}


	/**
	 *  do the connection retries.
	 */
	@Override
	public TInputStream retryAfterInvoke(TRetryInvocation invocation, TCommandStatement commandStatement, TInputStream inputStream, TInvocationException cause)
	{
		if (logger.isLoggable (Level.FINE)) { logger.fine("Retry!");}
		// When no retry is allowed, the method falls straight through and returns null.
		if (cause.isRetryPossible())
		{
			int retryFailedCounter = 0;
			// up to 10 attempts, pausing 100 ms times the attempt number before each one
			while(retryFailedCounter++ < 10)
			{
				// Wait increasingly after the retry failed
				if (logger.isLoggable (Level.FINE)) { logger.fine("Wait!");}
				// The empty loop below spins on the clock until the pause has passed. Because the
				// counter is post-incremented, it is 1 to 10 inside the loop, so pauses run from
				// 100 to 1000 ms, about 5500 ms over all ten attempts.
				Date start = new Date();
				while (new Date().getTime() < (start.getTime() + (100 * retryFailedCounter)));
				if (logger.isLoggable (Level.FINE)) { logger.fine("Go!");}
				if (logger.isLoggable (Level.FINE)) { logger.fine("Attempt:" + retryFailedCounter);}
				try 
				{ 
					// A TInvocationException from this attempt is caught and dropped, so the loop
					// moves on to the next attempt.
					TInputStream resultInputStream = invocation.doInvoke(commandStatement, thisCollection, thisDoctype, thisDocname, thisUseTransaction); 
					// A null stream also counts as a failed attempt and does not end the loop.
					if (resultInputStream != null)
					{
						if (logger.isLoggable (Level.FINE)) { logger.fine("Yeah!");}
						return resultInputStream;
					}
				}
				catch(TInvocationException retryFailedException) { }
			}
		}
		// Reached when retrying is not possible or all ten attempts fail, so callers must handle
		// null.
		return null;
	}


	private String  	thisCollection  = null;
	private String  	thisDoctype		= null;
	private String  	thisDocname		= null;
	/**
	 * Defaults to true until prepare overwrites it.
	 */
	private boolean		thisUseTransaction	= true;


	// instrumentation
	final private static String LOG_NAME = LoggerUtil.getThisClassName();
	private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.7 $");

    
}
