package com.zallador.tamino.db.api.connection;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.accessor.TAbstractAccessor;
import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TAccessor;
import com.zallador.tamino.db.api.accessor.TAdministrationAccessor;
import com.zallador.tamino.db.api.accessor.TNonXMLObjectAccessor;
import com.zallador.tamino.db.api.accessor.TSchemaDefinition2Accessor;
import com.zallador.tamino.db.api.accessor.TSchemaDefinition3Accessor;
import com.zallador.tamino.db.api.accessor.TStreamAccessor;
import com.zallador.tamino.db.api.accessor.TSystemAccessor;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.common.TDebug;
import com.zallador.tamino.db.api.invocation.TInvocation;

import java.util.ArrayList;
import java.util.Iterator;

/** A pooled connection represents a session with the database.
 * It can be used in autocommit and local transaction mode.
 * It aggregates and administrates DarkConnections.
 */
public class TPooledConnection implements TConnection
    {
/** the generic connection used in both modes, null if not used
 */
    private TDarkConnection genericConnection=null;
/** the connection operating in autocommit mode, null if not used
 */
    private TDarkConnection autoCommitConnection=null;
/** the connection operating in local transaction mode, null if not used
 */
    private TDarkConnection localTransactionConnection=null;
/** the pool this connection belongs to
 */
    private TConnectionPool pool=null;
/** the list of accessors obtained by this connection
 */
    private ArrayList accessors=null;
/** whether this connection is closed
 */
    private boolean isClosed=false;
/** whether this connection aggregates darkConnections
 */
    private boolean poolTaminoConnections=false;
/** the current transaction mode
 */
    private int transactionMode=AUTO_COMMIT;
/** auto commit mode
 */
    private final static int AUTO_COMMIT= 0;
/** local transaction mode
 */
    private final static int LOCAL_TRANSACTION= 1;

    ///////////////////////////////////////////////////////////////////////////////
    // Contract
    private final static boolean PRE_CHECK =
        Precondition.isEnabled(TPooledConnection.tPooledConnectionClass == null 
                ? tPooledConnectionClass = classForName("com.zallador.tamino.db.api.connection.TPooledConnection") 
                : TPooledConnection.tPooledConnectionClass);
    /**
     * tPooledConnectionClass has no initializer, so the class stored here stays set through static
     * initialization.
     */
    private final static boolean POST_CHECK=
        Postcondition.isEnabled(TPooledConnection.tPooledConnectionClass == null 
                ? tPooledConnectionClass = classForName("com.zallador.tamino.db.api.connection.TPooledConnection") 
                : TPooledConnection.tPooledConnectionClass);
    ///////////////////////////////////////////////////////////////////////////////
    // Logging
    private final static String LOG_NAME= LoggerUtil.getThisClassName();
    private static Logger logger= LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.4 $");

/** initializes the object with an specific generic connection.
    @param genericConnection the connection used
    @param pool the pool this connection belongs to
 */
    public TPooledConnection(TDarkConnection genericConnection, TConnectionPool pool)
        {
        // this(pool) must come first; it opens the connection and creates the accessor list before
        // the generic connection is set.
        this(pool);

        if(logger.isLoggable(Level.FINE)) logger.entering(LOG_NAME, "TPooledConnection(genericConnection,pool)");

    // setting the two which don't need extra care
        this.genericConnection=genericConnection;
        // The single generic connection handles both modes itself; the paired fields stay null.
        this.poolTaminoConnections=false;
        }

/** initializes the object with an specific autocommit and a specific local transaction connection.
    @param autoCommitConnection the connection used in autocommit mode
    @param localTransactionConnection the connection used in local transaction mode
    @param pool the pool this connection belongs to
 */
    public TPooledConnection(TDarkConnection autoCommitConnection, TDarkConnection localTransactionConnection, TConnectionPool pool)
        {
        // Paired form: autocommit and local transaction connections are separate, and accessors
        // are moved between them on each mode switch.
        this(pool);

        if(logger.isLoggable(Level.FINE)) logger.entering(LOG_NAME, "TPooledConnection(autoCommitConnection,localTransactionConnection,pool)");

    // setting the two which don't need extra care
        this.autoCommitConnection=autoCommitConnection;
        this.localTransactionConnection=localTransactionConnection;
        // Selects the paired branch in every method below.
        this.poolTaminoConnections=true;
        }
/** initializes without the internal valus
    @param pool the pool this connection belongs to
 */
    private TPooledConnection(TConnectionPool pool)
        {
    // set the pool
        this.pool=pool;

    // initialize internal state
        //minimal initialization
        accessors=new ArrayList();

        // everything's ready to get and run dark connections  -> open
        open();
        }

/** returns the number of failed reconnects in the pool
 * @return the number of failed reconnects in the pool
 */
    public int getFailedReconnects()
    {
       return poolTaminoConnections ? localTransactionConnection.getInvocation().getPooledConnectionReconnectHandler().getFailedReconnects() : 0;
    }
/** returns the number of reconnects in the pool
 * @return the number of reconnects in the pool
 */
    public int getReconnects()
    {
       return poolTaminoConnections ? localTransactionConnection.getInvocation().getPooledConnectionReconnectHandler().getReconnects() : 0;
    }
/** set the first call after move to pool (for failover support)
    @param firstCallPending the boolean value
 */
    public void setFirstCallPending (boolean firstCallPending)
        {
      // Only the paired form forwards this, and only to the local transaction connection; the
      // generic form ignores it.
      if (poolTaminoConnections)
                 localTransactionConnection.setFirstCallPending(firstCallPending);
        }
/** returns a non-XML object accessor object for the database on the specified location.
    @param accessLocation the location where the database is
    @return accessor to get and store non-XML objects.
 */
    public synchronized TNonXMLObjectAccessor newNonXMLObjectAccessor(TAccessLocation accessLocation)
        {
	// Every accessor handed out is recorded so that mode switches can repoint it and close() can
	// invalidate it. The same holds for the factory methods below.
	Precondition.check(!isClosed, "Pooled Connection already closed!");
        TNonXMLObjectAccessor accessor=getActiveConnection().newNonXMLObjectAccessor(accessLocation);

    // remember to which connection this accessor was given
        accessors.add(accessor);

        return accessor;
        }
/** returns a XML object accessor object for the database on the specified location.
    @param accessLocation the location where the database is
    @param xmlObjectModel object model for the objects in the database
    @return accessor to get and store XML objects.
 */
    public synchronized TXMLObjectAccessor newXMLObjectAccessor(TAccessLocation accessLocation, Object xmlObjectModel)
        {
	Precondition.check(!isClosed, "Pooled Connection already closed!");

        TXMLObjectAccessor accessor=getActiveConnection().newXMLObjectAccessor(accessLocation, xmlObjectModel);

    // remember to which connection this accessor was given
        accessors.add(accessor);

        return accessor;
        }
/** returns a stream accessor object for the database on the specified location.
    @param accessLocation the location where the database is
    @return accessor to get and store stream objects.
 */
    public synchronized TStreamAccessor newStreamAccessor(TAccessLocation accessLocation)
        {
	Precondition.check(!isClosed, "Pooled Connection already closed!");

        TStreamAccessor accessor=getActiveConnection().newStreamAccessor(accessLocation);

    // remember to which connection this accessor was given
        accessors.add(accessor);

        return accessor;
        }
/** returns the accessor for schema definitions.
    @param xmlObjectModel object model for the schema objects
    @return accessor to get schema definitions
 */
    public synchronized TSchemaDefinition2Accessor newSchemaDefinition2Accessor(Object xmlObjectModel)
        {
	Precondition.check(!isClosed, "Pooled Connection already closed!");

        TSchemaDefinition2Accessor accessor=getActiveConnection().newSchemaDefinition2Accessor(xmlObjectModel);

    // remember to which connection this accessor was given
        accessors.add(accessor);

        return accessor;
        }
/** returns the accessor for schema definitions.
    @param xmlObjectModel object model for the schema objects
    @return accessor to get schema definitions
 */
    public synchronized TSchemaDefinition3Accessor newSchemaDefinition3Accessor(Object xmlObjectModel)
        {
	Precondition.check(!isClosed, "Pooled Connection already closed!");

        TSchemaDefinition3Accessor accessor=getActiveConnection().newSchemaDefinition3Accessor(xmlObjectModel);

    // remember to which connection this accessor was given
        accessors.add(accessor);

        return accessor;
        }
/** returns the accessor for system functions
    @return accessor to system functions
 */
    public synchronized TSystemAccessor newSystemAccessor()
        {
	Precondition.check(!isClosed, "Pooled Connection already closed!");

        TSystemAccessor accessor=getActiveConnection().newSystemAccessor();

    // remember to which connection this accessor was given
        accessors.add(accessor);

        return accessor;
        }
/** returns the administration accessor.
    @return the administration accessor
 */
    public synchronized TAdministrationAccessor newAdministrationAccessor()
        {
	Precondition.check(!isClosed, "Pooled Connection already closed!");

        TAdministrationAccessor accessor=getActiveConnection().newAdministrationAccessor();

    // remember to which connection this accessor was given
        accessors.add(accessor);

        return accessor;
        }
/** sets the transaction mode for this connection to
    autocommit mode. This is the default after a
    connection has been acquired.
    @exception TTransactionModeChangeException thrown if there was an error during mode change.
 */
    public synchronized void useAutoCommitMode()
        throws TTransactionModeChangeException
        {
	// In the paired form only the accessors move to the autocommit connection; the local
	// connection keeps whatever mode it has.
	Precondition.check(!isClosed, "Pooled Connection already closed!");
        if(!poolTaminoConnections)
            genericConnection.useAutoCommitMode();
        else
            {
            patchAccessors(autoCommitConnection);
            }
        // Set last, so a throw from the mode change leaves the recorded mode unchanged.
        transactionMode=AUTO_COMMIT;
        }
/** checks wether the autocommit mode is acutally being used.
    @return true if the autocommit mode is in use
 */
    public synchronized boolean usesAutoCommitMode()
        {
        Precondition.check(!isClosed, "Pooled Connection already closed!");
        return (transactionMode==AUTO_COMMIT);
        }

/** activates local transaction mode on this connection.
    This transaction is started implicitly by sending some request to the database.
    It has to be commited or rollbacked explicit.
    @return the local transaction for this ojbect
    @exception TTransactionModeChangeException thrown if there was an error during mode change.
 */
    public synchronized TLocalTransaction useLocalTransactionMode()
        throws TTransactionModeChangeException
        {
        // Accessors are repointed before the transaction is fetched, so they already use the local
        // connection.
        Precondition.check(!isClosed, "Pooled Connection already closed!");
        TLocalTransaction localTransaction=null;
        if(!poolTaminoConnections)
            localTransaction=genericConnection.useLocalTransactionMode();
        else
            {
            patchAccessors(localTransactionConnection);
            // Reuses the transaction already open on the local connection instead of starting a
            // second one.
            localTransaction= (!localTransactionConnection.usesLocalTransactionMode())
                        ? localTransactionConnection.useLocalTransactionMode()
                        : (TLocalTransaction)localTransactionConnection.getTransaction();
            }
        transactionMode=LOCAL_TRANSACTION;
        return localTransaction;
        }
/** checks wether the local transaction mode is acutally being used.
 @return true if the local transaction mode is in use
 */
    public synchronized boolean usesLocalTransactionMode()
        {
        Precondition.check(!isClosed, "Pooled Connection already closed!");
        return (transactionMode==LOCAL_TRANSACTION);
        }
/** returns the transaction object (stetes to use)
    with the transaction.
    @return the TAutocommitObject or an TLocalTransactionObject, depends on the actual mode.
 */
    public synchronized TTransaction getTransaction()
        {
        Precondition.check(!isClosed(), "Pooled Connection is already closed!");

        return getActiveConnection().getTransaction();
        }
/** resets all transactional properties of this connection
    to default settings.<br/>
    Note that the settings of the transaction objects are not affected.
    @exception TTransactionModeChangeException thrown if there was an error on switching mode ro "*".
 */
    public synchronized void reset()
        throws TTransactionModeChangeException
        {
        // In the paired form both connections get the isolation degree from the pool descriptor,
        // and the mode flag returns to autocommit.
        if(logger.isLoggable(Level.FINE)) logger.entering(LOG_NAME, "reset");

        Precondition.check(!isClosed, "Pooled Connection already closed!");

        if(!poolTaminoConnections)
            genericConnection.reset();
        else
            {
            autoCommitConnection.setIsolationDegree(pool.getDescriptor().getIsolationDegree());
            localTransactionConnection.setIsolationDegree(pool.getDescriptor().getIsolationDegree());
            transactionMode=AUTO_COMMIT;
            }
        }
/** sets the isolation level for this connection.
    @param isolationLevel the isolation level for this session
    @remarks<br/>
    By default a connection has lock isolation level,
    but in some cases read uncommitted might be useful.
 */
    public synchronized void setIsolationLevel(TIsolationLevel isolationLevel)
        {
	// Only the generic connection takes this setting; in the paired form the call changes nothing.
	// Lock wait mode, lock mode, non-activity timeout and maximum transaction duration behave the
	// same way below.
	Precondition.check(!isClosed, "Pooled Connection already closed!");
        if(!poolTaminoConnections)
            genericConnection.setIsolationLevel(isolationLevel);
        }
/** gets the current isolation level for this connection.
    @return isolation level for this connection
    @see #setIsolationLevel
 */
    public synchronized TIsolationLevel getIsolationLevel()
        {
	Precondition.check(!isClosed, "Pooled Connection already closed!");
        // Reads from whichever connection the current mode selects.
        return getActiveConnection().getIsolationLevel();
        }
/** sets the lockwaitmode for this connection.
    @param lockwaitMode the lockwait mode that sets the behaviour during locking
    @remarks<br/>
    By default a connection has lockwait mode yes,
 */
    public synchronized void setLockwaitMode(TLockwaitMode lockwaitMode)
        {
	Precondition.check(!isClosed, "Pooled Connection already closed!");
        if(!poolTaminoConnections)
            genericConnection.setLockwaitMode(lockwaitMode);
        }
/** gets the current lockwait mode for this connection.
    @return the lockwait mode for this connection
    @see #setLockwaitMode
 */
    public synchronized TLockwaitMode getLockwaitMode()
        {
	Precondition.check(!isClosed, "Pooled Connection already closed!");
        return getActiveConnection().getLockwaitMode();
        }
/** sets the isolation degree for this connection.
    @param isolationDegree the isolation degree for this connection
    @remarks<br/>
    By default a connection has isolation degree 3.
    <br/>
    If one wants to be able to read uncommitted data set the isolation degree to 2.
    <br/>
    If one wants the highest isolation degree, e.g. to avoid any non-repeatable
    reads then set it to 4.
    @see TIsolationDegree
 */
    public synchronized void setIsolationDegree(TIsolationDegree isolationDegree)
        {
	// In the paired form the degree goes to both connections, so a later mode switch keeps it.
	Precondition.check(!isClosed, "Pooled Connection already closed!");
        if(!poolTaminoConnections)
            genericConnection.setIsolationDegree(isolationDegree);
        else
            {
            localTransactionConnection.setIsolationDegree(isolationDegree);
            autoCommitConnection.setIsolationDegree(isolationDegree);
            }
        }
/** gets the current isolation degree for this connection.
    @return isolation degree for this connection
    @see #setIsolationDegree
 */
    public synchronized TIsolationDegree getIsolationDegree()
        {
	Precondition.check(!isClosed, "Pooled Connection already closed!");
        return getActiveConnection().getIsolationDegree();
        }
/** sets the lock mode for this connection.
    @param lockMode the lock mode that sets the behaviour during data requests
    @remarks<br/>
    By default a connection has lock mode unprotected,
    but in some cases shared locking might be useful.
 */
    public synchronized void setLockMode(TLockMode lockMode)
        {
	Precondition.check(!isClosed, "Pooled Connection already closed!");
        if(!poolTaminoConnections)
            genericConnection.setLockMode(lockMode);
        }
/** gets the current lock mode for this connection.
    @return lock mode for this connection
    @see #setLockMode
 */
    public synchronized TLockMode getLockMode()
        {
	Precondition.check(!isClosed, "Pooled Connection already closed!");
        return getActiveConnection().getLockMode();
        }
/** sets the nonactivity timeout for this connection.
    @param nonactivityTimeout the timeout for the length of server to client request chats (in msec)
    @remarks<br/>
    A timeout of 60 * 1000 would mean that an not activity between server and client vor more than 60 seconds aborts the server side.<br/>
    The default value of 0 means there is no nonactivity timeout.
 */
    public synchronized void setNonActivityTimeout(long nonactivityTimeout)
        {
	Precondition.check(!isClosed, "Pooled Connection already closed!");
        if(!poolTaminoConnections)
            genericConnection.setNonActivityTimeout(nonactivityTimeout);
        }
/** gets the current nonactivity timeout for this connection.
    @return nonactivity timeout for this connection
    @see #setNonActivityTimeout
 */
    public synchronized long getNonActivityTimeout()
        {
	Precondition.check(!isClosed, "Pooled Connection already closed!");
        return getActiveConnection().getNonActivityTimeout();
        }
/** sets the maximum transaction duration for this connection.
    @param maximumTransactionDuration the maximum duration of a transaction (in msec)
    @remarks<br/>
    This timeout ends a non commited transaction by a rollback.<br/>
    The default value of 0 means there is no maximum duration of a transaction.
 */
    public synchronized void setMaximumTransactionDuration(long maximumTransactionDuration)
        {
	Precondition.check(!isClosed, "Pooled Connection already closed!");
        if(!poolTaminoConnections)
            genericConnection.setMaximumTransactionDuration(maximumTransactionDuration);
        }
/** gets the maximum transaction length for this connection.
    @return the maximum transaction length for this connection
    @see #setMaximumTransactionDuration
 */
    public synchronized long getMaximumTransactionDuration()
        {
	Precondition.check(!isClosed, "Pooled Connection already closed!");
        return getActiveConnection().getMaximumTransactionDuration();
        }
/** closes the connection, making it unusable.
    It returns it to the connection pool.<br/>
    When closing a pooled connection all open accessors of this connection
    are also closed and becoming unusable at the same time.<br/>
    Closing a pooled connection in local transaction mode does a
    commit if the last command was not a COMMIT, ROLLBACK, CONNECT or DISCONNECT.<br/>
    The transaction mode is reset to autocommit.
    @exception TConnectionCloseException thrown if there was a connection error during the close action
 */
    public synchronized void close()
        throws TConnectionCloseException
        {
        // Order: reset, implicit commit if needed, invalidate accessors, mark closed, then hand
        // back to the pool.
        if(logger.isLoggable(Level.FINE)) logger.entering(LOG_NAME, "close");
        boolean isReset=false;
        TTransactionModeChangeException resetFailure=null;

    // reset connection to default-values of pool
        try
            {
            // Reset runs before the commit check. In the paired form it already sets the mode flag
            // to autocommit, but the check below reads the local connection's own mode.
            reset();

    // commit if local transaction is open
            if(poolTaminoConnections
            && localTransactionConnection.usesLocalTransactionMode())
                {
                // A commit is sent only when the last command on the local connection left work
                // open, that is, when it was not COMMIT, ROLLBACK, CONNECT or DISCONNECT.
                TCommandStatement cStatement= localTransactionConnection.getInvocation().getLastExecutedCommandStatement();
                if(cStatement.getCommand() != TCommand.COMMIT
                && cStatement.getCommand() != TCommand.ROLLBACK
                && cStatement.getCommand() != TCommand.CONNECT
                && cStatement.getCommand() != TCommand.DISCONNECT)
                    {
                    try
                        {
                        ((TLocalTransaction) localTransactionConnection.getTransaction()).commit();
                        if(TDebug.isOn()) TDebug.println("TConnectionWapper: implicit commit!!");
                        }
                    catch(TTransactionException te)
                        {
                        // Wrapped so the catch below handles commit failures the same way as reset
                        // failures.
                        throw new TTransactionModeChangeException(te);
                        }
                    }
                }

        // invalidate all open accessors for this connection
            for(Iterator iter= accessors.iterator(); iter.hasNext(); )
                {
                TAccessor accessor=(TAccessor) iter.next();
                // Accessors handed out by this connection become unusable, even if the pooled
                // connection is reused later.
                accessor.invalidate();
                }

        // clear accessor list
            accessors.clear();
            isReset=true;
            }
        catch(TTransactionModeChangeException tme)
            {
            // A failure during reset or the implicit commit is logged here; the connection is then
            // really closed, deleted from the pool and the failure thrown below.
            if(logger.isLoggable(Level.FINE)) logger.fine("shouldn't happen: Exception during close");
            resetFailure=tme;
            }

    // mark connection as closed
        isClosed=true;

        if(!isReset)
            {
            try
                {
                closeWrappedConnections();
                }
            finally
                {
                pool.deleteConnection(this);
                }
            throw new TConnectionCloseException(TConnectionMessages.TAJCNE0202, resetFailure);
            }

    // retain the connection so it may be re-used
        if(!poolTaminoConnections)
            pool.retainConnection(this);
        else
            {
        // retain connection or delete connection, depending if its still healthy
            if(localTransactionConnection.isHealthy())
                pool.retainConnection(this);
            else
                pool.deleteConnection(this);
            }
        }
/** checks if this pooled connection is already closed.
    This allocated and closed connection is recycled.
    @return true if the connection is already closed
 */
    public synchronized boolean isClosed()
        {
        return isClosed;
        }
/** @return database uri of this connection
 */
    public String getDatabaseURI()
        {
        // Not synchronized and not checked for closed; in the paired form the URI comes from the
        // autocommit connection.
        if(!poolTaminoConnections)
            return genericConnection.getInvocation().getDatabaseUri().getAsString();
        else
            return autoCommitConnection.getInvocation().getDatabaseUri().getAsString();
        }
///////////////////////////////////////////////////////////////////////////////////
// called by the container

/** removes the connection(s) actually
    @exception TConnectionCloseException thrown if there was a connection error during the close action
 */
    synchronized void closeWrappedConnections()
        throws TConnectionCloseException
        {
        // Closes the underlying connections. This is separate from close(), which only returns
        // this wrapper to the pool.
        if(!poolTaminoConnections)
            genericConnection.close();
        else
            {
            autoCommitConnection.close();
            localTransactionConnection.close();
            }
        }
/** checks if all connections aggregate by this pooled connections
    are operating correctly.
    @return true if the connection is healthy
 */
    synchronized boolean areWrappedConnectionsOk()
        {
        if(!poolTaminoConnections)
            return genericConnection.isHealthy();
        // Both connections must be healthy in the paired form.
        return autoCommitConnection.isHealthy() && localTransactionConnection.isHealthy();
        }
/** marks this connection as opened.
 */
    synchronized void open()
        {
        // Lets the pool hand out a closed connection again. The accessor list was already cleared
        // by close().
        this.isClosed=false;
        }

    ///////////////////////////////////////////////////////////////////////////////////
    // privates
    //
    /** returns the connection which actually does work
 */
    private TDarkConnection getActiveConnection()
        {
        // In the paired form the active connection follows transactionMode: autocommit uses one
        // connection, local transaction uses the other.
        if(!poolTaminoConnections)
            return genericConnection;
        else
            return (this.transactionMode==AUTO_COMMIT)
                ? autoCommitConnection
                : localTransactionConnection;
        }
/** patches the accessors to use the given connection.
    @param darkConnection the connection the accessors should use after patch
 */
    private void patchAccessors(TDarkConnection darkConnection)
        {
        // All accessors share the target connection's invocation, so their next request goes
        // through that connection.
        TInvocation invocation=darkConnection.getInvocation();
        for(Iterator iter= accessors.iterator(); iter.hasNext(); )
            {
            TAbstractAccessor accessor=(TAbstractAccessor) iter.next();
            accessor.setInvocation(invocation);
            }
        }
    
    /*
     * contract initialization (classForName)
     */
    static Class tPooledConnectionClass;

    /**
     * Converts the checked lookup failure into an Error so it can be used in static initializers.
     */
    static Class classForName(String cName) {
            try {
                    return Class.forName(cName);
            } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
            }
    }
    }
