/*
 * Wraps commit and rollback so that an application holding a TConnectionWrapper can end the
 * underlying local transaction and the managed connection hears about it. Each call first finds
 * the current local transaction through the wrapper's managed connection, acts on it, and then
 * sends the matching event to that managed connection. A failed commit is reported as a rollback
 * event before the exception is rethrown.
 */
package com.zallador.tamino.db.api.connector.spi;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.tamino.db.api.connection.TConnectionMessages;
import com.zallador.tamino.db.api.connection.TLocalTransaction;
import com.zallador.tamino.db.api.connection.TTransaction;
import com.zallador.tamino.db.api.connection.TTransactionException;

public class TLocalTransactionWrapper implements TLocalTransaction {
    private final static String LOG_NAME = "com.zallador.tamino.db.api.connector.TLocalTransactionWrapper";
	
    private static Logger logger = LoggerFactory.getLogger(LOG_NAME);
	
    /**
     * The transaction is looked up through this handle on every call rather than stored, so after
     * associateConnection() the wrapper follows the handle's current managed connection.
     */
    private TConnectionWrapper connectionWrapper;
	
    public TLocalTransactionWrapper(TConnectionWrapper connectionWrapper) {
        super();
        this.connectionWrapper = connectionWrapper;
    }
	
    /* (non-Javadoc)
     * @see com.zallador.tamino.db.api.connection.TTransaction#commit()
     */
    public void commit() throws TTransactionException {
        // find transaction through connection wrapper
        TLocalTransaction taminoLocalTransaction = getTaminoLocalTransaction();
        try {
            taminoLocalTransaction.commit();
            // The commit event is sent only after the underlying commit returned without an
            // exception.
            this.connectionWrapper.getMc().sendEventCommit();
        } catch (TTransactionException e) {
            // A failed commit is reported as a rollback event, then the same exception is rethrown
            // to the caller.
            this.connectionWrapper.getMc().sendEventRollback();
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see com.zallador.tamino.db.api.connection.TTransaction#rollback()
     */
    public void rollback() throws TTransactionException {
        // find transaction through connection wrapper;
        TLocalTransaction taminoLocalTransaction = getTaminoLocalTransaction();
        try {
            taminoLocalTransaction.rollback();
            // The rollback event is sent whether the underlying rollback succeeds or fails.
            this.connectionWrapper.getMc().sendEventRollback();
        } catch (TTransactionException e) {
            this.connectionWrapper.getMc().sendEventRollback();
            throw e;
        }
    }
	
    /**
     * get Tamino transaction object from managed connection
     */
    private TLocalTransaction getTaminoLocalTransaction()
        throws TTransactionException {

        // Null here means the handle was invalidated and has no managed connection.
        TaminoManagedConnection managedConnection =
            this.connectionWrapper.getMc();
        if (managedConnection == null) {
            throw new TTransactionException(
                TConnectionMessages.TAJCNE0215);
        }
        // In a non-managed setup this is the transaction returned by useLocalTransactionMode().
        TTransaction taminoTransaction =
            managedConnection.getTCon().getTransaction();
        if (taminoTransaction == null) {
            throw new TTransactionException(
                TConnectionMessages.TAJCNE0215);
        }

        // Anything other than a local transaction, such as none at all or another transaction
        // type, ends in the same TAJCNE0215 exception as the two null checks above.
        if (!(taminoTransaction instanceof TLocalTransaction)) {
            throw new TTransactionException(
                TConnectionMessages.TAJCNE0215);
        }
        return (TLocalTransaction)taminoTransaction;
    }

    /**
     * additional in-depth logging
     * 
     * @param msg message to be logged
     */
    private void trace(String msg){

        if (logger.isLoggable(Level.INFO)) {
            logger.info(
                    Integer.toHexString(this.hashCode()) + ": " + msg);
        }

    }
	
}
