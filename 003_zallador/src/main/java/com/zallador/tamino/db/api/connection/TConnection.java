package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TAdministrationAccessor;
import com.zallador.tamino.db.api.accessor.TNonXMLObjectAccessor;
import com.zallador.tamino.db.api.accessor.TPreparedXQuery;
import com.zallador.tamino.db.api.accessor.TSchemaDefinition2Accessor;
import com.zallador.tamino.db.api.accessor.TSchemaDefinition3Accessor;
import com.zallador.tamino.db.api.accessor.TStreamAccessor;
import com.zallador.tamino.db.api.accessor.TSystemAccessor;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;

import java.util.Locale;

/**
 * Client view of a database connection. DEFAULT_TIMEOUT is the sentinel -1, so a negative timeout
 * means "use the default" rather than a real duration. Non-activity timeout and maximum
 * transaction duration are long milliseconds. The socket timeout is an int, which caps it at
 * 2,147,483,647 ms, about 24.8 days. Of the three mode switches, only the local and global ones
 * return a transaction object; useAutoCommitMode returns nothing. The mode switches and reset can
 * fail with TTransactionModeChangeException, so callers must be ready for the mode to stay
 * unchanged.
 */
public interface TConnection {

    /**
     * <code>DEFAULT_TIMEOUT</code> indicates that the default timeout should be used.
     */
    public final static long DEFAULT_TIMEOUT = -1L;

    /**
     * Creates a new {@link TStreamAccessor} object for the supplied {@link TAccessLocation}.
     */
    public TStreamAccessor newStreamAccessor(TAccessLocation accessLocation);

    /**
     * Creates a new {@link TNonXMLObjectAccessor} object for the supplied
     * {@link TAccessLocation}.
     */
    public TNonXMLObjectAccessor newNonXMLObjectAccessor(
            TAccessLocation accessLocation);

    /**
     * Creates a new {@link TXMLObjectAccessor} object for the supplied access location and document.
     */
    public TXMLObjectAccessor newXMLObjectAccessor(TAccessLocation accessLocation, Object xmlDocument);

    /**
     * Creates a new {@link TSchemaDefinition2Accessor} object for the supplied document.
     */
    public TSchemaDefinition2Accessor newSchemaDefinition2Accessor(
            Object xmlDocument);

    /**
     * Creates a new {@link TSchemaDefinition3Accessor} object for the supplied document.
     */
    public TSchemaDefinition3Accessor newSchemaDefinition3Accessor(
            Object xmlDocument);

    /**
     * Creates a new {@link TSystemAccessor} object.
     */
    public TSystemAccessor newSystemAccessor();

    /**
     * Creates a new {@link TAdministrationAccessor} object.
     */
    public TAdministrationAccessor newAdministrationAccessor();

    /**
     * Changes the transaction mode of this connection to AutoCommit.
     * 
     * @throws TTransactionModeChangeException If the transaction mode cannot be changed to AutoCommit.
     */
    public void useAutoCommitMode() throws TTransactionModeChangeException;

    /**
     * Indicates whether this connection is currently operating in AutoCommit mode.
     */
    public boolean usesAutoCommitMode();

    /**
     * Changes the transaction mode of this connection to local transaction management.
     * 
     * @throws TTransactionModeChangeException If the transaction mode cannot be changed to local transaction
     *             management.
     */
    public TLocalTransaction useLocalTransactionMode() throws TTransactionModeChangeException;

    /**
     * Indicates whether this connection is currently operating in local transaction mode.
     */
    public boolean usesLocalTransactionMode();

    /**
     * Changes the transaction mode of this connection to global transaction management.
     * 
     * @param globalTransactionSpecifier the global transaction specifier to be used.
     * @throws TTransactionModeChangeException If the transaction mode cannot be changed to global transaction mode.
     * @return the global transaction.
     */
    public TGlobalTransaction useGlobalTransactionMode(
            TGlobalTransactionSpecifier globalTransactionSpecifier)
            throws TTransactionModeChangeException;

    /**
     * Indicates whether this connection is currently operating in global transaction mode.
     */
    public boolean usesGlobalTransactionMode();

    /**
     * Returns the current transaction.
     * 
     * @return the current transaction.
     */
    public TTransaction getTransaction();

    /**
     * Resets this connection.
     * 
     * @throws TTransactionModeChangeException If the transaction mode cannot be reset.
     */
    public void reset() throws TTransactionModeChangeException;

    /**
     * Sets the lock wait mode of this connection.
     * 
     * @param lockwaitMode the lock wait mode.
     * 
     * @see TLockwaitMode
     */
    public void setLockwaitMode(TLockwaitMode lockwaitMode);

    /**
     * Returns the lock wait mode.
     * 
     * @see #setLockwaitMode
     */
    public TLockwaitMode getLockwaitMode();

    /**
     * Sets the degree of isolation of the transaction.
     * 
     * @param isolationDegree the degree of isolation.
     */
    public void setIsolationDegree(TIsolationDegree isolationDegree);

    /**
     * Returns the current degree of isolation of the connection.
     * 
     * @return the current transaction isolation degree.
     * @see #setIsolationDegree
     */
    public TIsolationDegree getIsolationDegree();

    /**
     * Sets the lock mode of this connection.
     * 
     * @param lockMode the lock mode.
     */
    public void setLockMode(TLockMode lockMode);

    /**
     * Returns the current lock mode of the connection.
     * 
     * @see #setLockMode
     */
    public TLockMode getLockMode();

    /**
     * Sets the non-activity time-out in milliseconds.
     * 
     * @param milli the non-activity time-out in milliseconds.
     */
    public void setNonActivityTimeout(long milli);

    /**
     * Returns the current non-activity time-out setting for the connection.
     * 
     * @return the non-activity time-out in milliseconds.
     * @see #setNonActivityTimeout
     */
    public long getNonActivityTimeout();

    /**
     * Sets the maximum duration of a transaction in milliseconds.
     * 
     * @param milli defined maximum time in milliseconds.
     */
    public void setMaximumTransactionDuration(long milli);

    /**
     * Returns the current maximum transaction duration setting for the connection.
     * 
     * @return the maximum transaction duration in milliseconds.
     * @see #setMaximumTransactionDuration
     */
    public long getMaximumTransactionDuration();

    /**
     * Sets the groups used by this connection.
     */
    public void setGroups(String groups);

    /**
     * Closes a connection and releases all resources that are associated with it.
     * 
     * @throws TConnectionCloseException If the connection cannot be closed.
     */
    public void close() throws TConnectionCloseException;

    /**
     * Indicates whether this connection is closed.
     */
    public boolean isClosed();

    /**
     * Indicates whether this connection is currently active.
     */
    public boolean isActive();

    /**
     * Prepares the supplied query for execution.
     */
    public TPreparedXQuery prepareQuery(String query);

    /**
     * Returns the locale of this connection.
     */
    public Locale getLocale();

    /**
     * Sets the socket time-out for this connection in milliseconds.
     */
    public void setSocketTimeout(int millisec);

    /**
     * Returns the socket time-out of this connection.
     * 
     * @see #setSocketTimeout(int)
     */
    public int getSocketTimeout();
}
