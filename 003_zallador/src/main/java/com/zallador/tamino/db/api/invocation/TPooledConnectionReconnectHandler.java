/*
 * Re-establishes a pooled connection that may have gone stale. prepare keeps a copy of the CONNECT
 * statement and its parameters. reconnect runs once, on the first call after the connection is
 * handed out. When the connection reports it may be stale, reconnect replays that CONNECT and
 * resets the transaction session state from the response. Failures are only counted and never
 * propagated, and both counters can be read by callers.
 */
package com.zallador.tamino.db.api.invocation;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.common.TException;
import com.zallador.tamino.db.api.connection.TDarkConnection;
import com.zallador.tamino.db.api.io.TInputStream;

/**
 *  Standard implementation for connection restores after lost/stale connections in a pooled environment.
 */
public class TPooledConnectionReconnectHandler
{
    /**
     * The connection supplies the first-call and staleness flags and the locale that reconnect
     * uses.
     */
    public TPooledConnectionReconnectHandler(TDarkConnection connection)
    {
        this.connection = connection;
    }

    /**
     * store connection parameters
     */
    public void prepare(TRetryInvocation invocation, TCommandStatement commandStatement, String collection, String doctype, String docname, boolean useTransactionMode)
    {
        if (logger.isLoggable (Level.FINE)) { logger.fine("prepare called for pooled connection reconnect handler");}
        TCommand command = commandStatement.getCommand();
        // Only a CONNECT statement is recorded, and statements of any other kind leave the stored
        // values unchanged. A clone is stored, not the caller's statement object.
        if (command == TCommand.CONNECT)
        {
            this.connectStatement = (TCommandStatement) commandStatement.clone();
            this.connectCollection = collection;
            this.connectDoctype = doctype;
            this.connectDocname = docname;
            this.connectUseTransactionMode = useTransactionMode;
        }
    }


    /**
     *  Do the connection retries.
     */
    public void reconnect(TRetryInvocation invocation)
    {
        if (logger.isLoggable (Level.FINE)) { logger.fine("reconnect called for pooled connection reconnect handler");}
        
        // only the first call after the connection was handed out needs action
        if (!connection.isFirstCallPending())
        {
            return;
        }
        // The flag is cleared before the attempt, so a failed reconnect is not tried again on
        // later calls. For example, a stale first call raises reconnects to 1 and, if the invoke
        // fails, failedReconnects to 1; the next call returns early.
        connection.setFirstCallPending(false);

        if ( connection.isInDangerToBeStale() )
        {
            TInputStream resultInputStream = null;
            try
            {
                if (logger.isLoggable (Level.FINE)) { logger.fine("The pooled connection might be stale, we try to reconnect");}
                // The count goes up before the invoke, so reconnects includes failed attempts as
                // well as successful ones.
                reconnects++;
                //reconnect
                resultInputStream = invocation.doInvoke(this.connectStatement, this.connectCollection, this.connectDoctype, 
                                                this.connectDocname, this.connectUseTransactionMode);
                // reset the session data
                invocation.getTransactionModeCoordinator().resetSessionState();
                // update the transaction mode from the connect response
                try
                {
                    invocation.getTransactionModeCoordinator().updateModeFrom(resultInputStream);
                }
                catch (TException sessionLostException)
                {
                    if (logger.isLoggable (Level.FINE)) { logger.fine("shouldn't happen: Exception after re-connect");}
                    // The wrapper is itself a TInvocationException, so the enclosing catch absorbs
                    // it and counts it as a failed reconnect, and nothing escapes reconnect.
                    throw new TInvocationException (new TInvocationMessages().createTResourceId(connection.getLocale(), "TAJIVE0312"), sessionLostException, connection.getLocale());
                }
            }
            catch (TInvocationException invocationException)
            {
                if (logger.isLoggable (Level.FINE)) { logger.fine("shouldn't happen: Exception after re-connect");}
                // The failure is recorded only in this counter, and the caller goes on with the
                // connection as it is.
                failedReconnects++;
            }
            
        }
    }
    
    /**
     * @return the number of reconnect attempts that happened
     */
    public int getReconnects()
    {
        return this.reconnects;
    }


    /**
     * @return the number of failed reconnects that happened
     */
    public int getFailedReconnects()
    {
        return this.failedReconnects;
    }


    private TDarkConnection connection          = null;
    private String          connectCollection   = null;
    private String          connectDoctype      = null;
    private String          connectDocname      = null;
    /**
     * Stays false until prepare sees a CONNECT statement.
     */
    private boolean         connectUseTransactionMode   = false;
    /**
     * Stays null until prepare is given a CONNECT statement, and it is the statement that
     * reconnect replays.
     */
    private TCommandStatement connectStatement  = null;
    private int             reconnects          = 0;
    private int             failedReconnects    = 0;
    

    // instrumentation
    private final static String LOG_NAME = LoggerUtil.getThisClassName();
    private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.5 $");
}
