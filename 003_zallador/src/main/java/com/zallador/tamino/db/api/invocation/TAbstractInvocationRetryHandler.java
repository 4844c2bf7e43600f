/*
 * No-op base for retry handlers. Every hook does nothing, and both retry hooks return null, which
 * the invocation's retry chain reads as declining, so it moves on to the next handler or fails.
 * Subclasses override only the hooks they need.
 */
package com.zallador.tamino.db.api.invocation;

import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.connection.TTransactionModeUpdateException;
import com.zallador.tamino.db.api.io.TInputStream;

import java.util.Locale;

public class TAbstractInvocationRetryHandler implements TInvocationRetryHandler {

	public void prepare(
			TRetryInvocation invocation, 
			TCommandStatement commandStatement,
			String collection, 
			String doctype, 
			String docname, 
			boolean useTransactionMode) {
		// nothing
	}

	/**
	 * A non-null stream returned here becomes the invoke result and stops the chain. Null passes
	 * the failure on to the next handler.
	 */
	public TInputStream retryAfterInvoke(
			TRetryInvocation invocation, 
			TCommandStatement commandStatement, 
			TInputStream inputStream,
			TInvocationException ex) {
		// use original exception
		return null;
	}

	public void wrapUpAfterInvoke(
			TRetryInvocation invocation, 
			TCommandStatement commandStatement) {
		// nothing
	}

	public TInputStream retryAfterSessionModeUpdate(
			TRetryInvocation invocation, 
			TCommandStatement commandStatement, 
			TInputStream inputStream,
			TTransactionModeUpdateException ex) {
		// use original exception
		return null;
	}

	public void wrapUpAfterSessionModeUpdate(
			TRetryInvocation invocation, 
			TCommandStatement commandStatement) {
		// nothing
	}

	/**
	 * Stored per handler, separately from the invocation's locale, which is what the retry error
	 * messages use.
	 */
	public synchronized void setLocale(Locale locale) {
		this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }
    
    private Locale locale = Locale.getDefault();
}
