/*
 * Contract for sending command statements to one database URI and receiving the response as a
 * stream. The three invoke overloads add an optional collection, doctype and document name. It
 * also covers the transaction mode coordinator that invokes depend on, closing, the reconnect
 * handler, locale, socket timeout and activity tracking.
 */
package com.zallador.tamino.db.api.invocation;

import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.common.TUri;
import com.zallador.tamino.db.api.connection.TTransactionModeCoordinator;
import com.zallador.tamino.db.api.io.TInputStream;

import java.util.Locale;

public interface TInvocation{

    public TInputStream invoke(TCommandStatement commandStatement) throws TInvocationException;
    
    public TInputStream invoke(TCommandStatement commandStatement, String collection) throws TInvocationException;
    
    public TInputStream invoke(TCommandStatement commandStatement, 
    		String collection, String doctype, String docname) throws TInvocationException;
    
    /**
     * Says whether invoke can carry this command; TAbstractInvocation makes this depend on the
     * coordinator for CURSOR and PREPARE.
     */
    public boolean supports(TCommand command);
    
    
    public void setTransactionModeCoordinator(TTransactionModeCoordinator transactionModeCoordinator);
    
    public void close() throws TInvocationException;

    public boolean isClosed();

    public TUri getDatabaseUri();
    
    /**
     * TAbstractInvocation returns -1 until an invoke other than DIAGNOSE or ADMIN has started.
     */
    public long getLastNonActivityTimeoutRelevantInvokeTimeMillis();
    
    public TCommandStatement getLastExecutedCommandStatement();
    
    public void setPooledConnectionReconnectHandler(TPooledConnectionReconnectHandler reconnectHandler);
    
    public TPooledConnectionReconnectHandler getPooledConnectionReconnectHandler();
    
    public void setLocale(Locale locale);
    
    public Locale getLocale();
    
    /**
     * The timeout value is in milliseconds.
     */
    public void setSocketTimeout(int timeoutMilliseconds);
    
    public int getSocketTimeout();
}
