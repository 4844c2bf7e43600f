/*
 * Implements the connection by wrapping one invocation, which every accessor created here shares.
 * The constructor builds a generic helper accessor, wraps it in a transaction mode coordinator and
 * registers that coordinator with the invocation; all transaction mode and parameter methods then
 * delegate to the coordinator. Each accessor factory method creates a response builder and links
 * it back to the accessor it serves. Nearly every public method first checks that the invocation
 * is still open, and the coordinator object doubles as the lock used by close and isClosed.
 */
package com.zallador.tamino.db.api.connection;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.accessor.TAbstractAccessor;
import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TAccessorFactory;
import com.zallador.tamino.db.api.accessor.TAdministrationAccessor;
import com.zallador.tamino.db.api.accessor.TGenericAccessor;
import com.zallador.tamino.db.api.accessor.TNonXMLObjectAccessor;
import com.zallador.tamino.db.api.accessor.TSchemaDefinition2Accessor;
import com.zallador.tamino.db.api.accessor.TSchemaDefinition3Accessor;
import com.zallador.tamino.db.api.accessor.TStreamAccessor;
import com.zallador.tamino.db.api.accessor.TSystemAccessor;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.invocation.TInvocation;
import com.zallador.tamino.db.api.response.TResponseBuilder;
import com.zallador.tamino.db.api.response.TResponseBuilderFactory;

/**
 * This class implements the basic API interface for a database connection.
 * For details, refer to the <i>TConnection</i> interface.
 * Connection is a representation of session between this client and the server.
 * It is a gateway to all operations available to user.
 * Connection is a factory class for specialised accessors.
 */
public class TConnectionImpl implements TConnection
{
	/**
	 * The conditional stores the looked-up Class in connectionImplClass, so the POST_CHECK
	 * initializer that runs next can reuse it instead of calling classForName again.
	 */
	private static final boolean PRE_CHECK =
		Precondition.isEnabled(
			TConnectionImpl.connectionImplClass == null
				? TConnectionImpl.connectionImplClass =
					classForName("com.zallador.tamino.db.api.connection.TConnectionImpl")
				: TConnectionImpl.connectionImplClass);

	/**
	 * PRE_CHECK has already run, so connectionImplClass is set here and the cached Class is passed
	 * straight through.
	 */
	private static final boolean POST_CHECK =
		Postcondition.isEnabled(
			TConnectionImpl.connectionImplClass == null
				? TConnectionImpl.connectionImplClass =
					classForName("com.zallador.tamino.db.api.connection.TConnectionImpl")
				: TConnectionImpl.connectionImplClass);

	private static final String LOG_NAME = LoggerUtil.getThisClassName();
	
	/**
	 * This logger is only used for WARNING-level messages when the transaction mode changes and
	 * when the connection is closed.
	 */
	private static Logger logger =
		LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.31 $");


    /**
     * Invocation, which is used for this connection.
     */
    private TInvocation invocation = null;

    /**
     * Coordinator for managing the transaction mode.
     */
    private TTransactionModeCoordinator transactionModeCoordinator = null;

    /**
     * Factory for response builders.
     */
    private TResponseBuilderFactory responseBuilderFactory = null;

    /**
     * factory for accessors.
     */
    private TAccessorFactory accessorFactory = null;

    /**
     * Constructor
     * The construction of this object is done by the connection factory!
     * <p/>
     * @see TConnectionFactory
     */
    protected TConnectionImpl(TInvocation invocation)
    {
        // The invocation is stored first; every accessor made later gets this same instance, so
        // they all talk over one session.
        this.invocation = invocation;

        // creation of needed factories
        accessorFactory = TAccessorFactory.getInstance();
        responseBuilderFactory = TResponseBuilderFactory.getInstance();

        // create response builder for generic accessor
        Object omFactory = TPreference.getInstance().getDefaultObjectModel();
        // The builder for the coordinator's helper accessor uses the default object model from the
        // preferences, not one chosen by the caller.
        TResponseBuilder responseBuilder =
            responseBuilderFactory.newResponseBuilder(omFactory);

        // create coordinator
        TAccessLocation accessLocation = TAccessLocation.newInstance("");
        // A generic accessor at the empty location is the coordinator's own channel for its work
        // with the server.
        TGenericAccessor accessor =
            accessorFactory.newGenericAccessor(
                accessLocation,
                invocation,
                responseBuilder);
        // The coordinator must exist before close or isClosed can run, because both synchronize on
        // it and a null lock would throw.
        transactionModeCoordinator =
            new TTransactionModeCoordinator(accessor);

        // reset helper accessor
        responseBuilder.setHelperAccessor((TAbstractAccessor) accessor);

        // set transaction mode coordinator for invocations.
        invocation.setTransactionModeCoordinator(transactionModeCoordinator);
    }

    /**
     * @see TConnection#newStreamAccessor(TAccessLocation)
     */
    public TStreamAccessor newStreamAccessor(TAccessLocation accessLocation)
    {
        // isClosed asks the invocation, so once the invocation is closed no further accessor can
        // be made from this connection.
        Precondition.check(!isClosed(), "Connection is already closed!");
        // A stream accessor gets only the location and invocation; unlike the other accessors, no
        // response builder is attached.
        return accessorFactory.newStreamAccessor(accessLocation, invocation);
    }

    /**
     * @see TConnection#newNonXMLObjectAccessor(TAccessLocation)
     */
    public TNonXMLObjectAccessor newNonXMLObjectAccessor(TAccessLocation accessLocation)
    {
        Precondition.check(!isClosed(), "Connection is already closed!");
        Object omFactory = TPreference.getInstance().getDefaultObjectModel();
        // The builder is created before the accessor because the accessor takes it as a
        // constructor argument; the link back from builder to accessor is set afterwards.
        TResponseBuilder responseBuilder =
            responseBuilderFactory.newResponseBuilder(omFactory);

        TNonXMLObjectAccessor nonXMLObjectAccessor =
            accessorFactory.newNonXMLObjectAccessor(
                accessLocation,
                invocation,
                responseBuilder);

        // reset helper accessor
        responseBuilder.setHelperAccessor(
            (TAbstractAccessor) nonXMLObjectAccessor);
        // The returned accessor and its builder now point at each other, so each caller gets its
        // own pair and none is shared between accessors.
        return nonXMLObjectAccessor;
    }

    /**
     * @see TConnection#newXMLObjectAccessor(TAccessLocation, Object)
     */
    public TXMLObjectAccessor newXMLObjectAccessor(
        TAccessLocation accessLocation,
        Object xmlObjectModel)
    {
        Precondition.check(!isClosed(), "Connection is already closed!");
        // The XML accessor is layered on a fresh stream accessor; newStreamAccessor repeats the
        // closed check, which is harmless.
        TStreamAccessor streamAccessor = newStreamAccessor(accessLocation);
        // Here the stream accessor already exists, so it is handed to the builder at creation and
        // no separate setHelperAccessor call is needed.
        TResponseBuilder responseBuilder =
            responseBuilderFactory.newResponseBuilder(
                xmlObjectModel,
                (TAbstractAccessor) streamAccessor);

        return accessorFactory.newXMLObjectAccessor(
            streamAccessor,
            responseBuilder);
    }

    /**
     * @see TConnection#newSchemaDefinition2Accessor(Object)
     */
    public TSchemaDefinition2Accessor newSchemaDefinition2Accessor(
        Object xmlObjectModel)
    {
        Precondition.check(!isClosed(), "Connection is already closed!");
        // The location is fixed to ino:collection whatever the caller wants; only the object model
        // comes from the argument.
        TStreamAccessor streamAccessor =
            newStreamAccessor(TAccessLocation.newInstance("ino:collection"));
        TResponseBuilder responseBuilder =
            responseBuilderFactory.newResponseBuilder(
                xmlObjectModel,
                (TAbstractAccessor) streamAccessor);

        return accessorFactory.newSchemaDefinition2Accessor(
            streamAccessor,
            responseBuilder);
    }

    /**
     * @see TConnection#newSchemaDefinition3Accessor(Object)
     */
    public TSchemaDefinition3Accessor newSchemaDefinition3Accessor(
        Object xmlObjectModel)
    {
        Precondition.check(!isClosed(), "Connection is already closed!");
        // Same construction as the version 2 schema accessor, ino:collection location included;
        // only the factory method differs.
        TStreamAccessor streamAccessor =
            newStreamAccessor(TAccessLocation.newInstance("ino:collection"));
        TResponseBuilder responseBuilder =
            responseBuilderFactory.newResponseBuilder(
                xmlObjectModel,
                (TAbstractAccessor) streamAccessor);

        return accessorFactory.newSchemaDefinition3Accessor(
            streamAccessor,
            responseBuilder);
    }

    /**
     * @see TConnection#newSystemAccessor()
     */
    public TSystemAccessor newSystemAccessor()
    {
	    Precondition.check(!isClosed(), "Connection is already closed!");
        Object omFactory = TPreference.getInstance().getDefaultObjectModel();

        // create response builder
        TResponseBuilder responseBuilder =
            responseBuilderFactory.newResponseBuilder(omFactory);

        // create helper accessor
        TAccessLocation accessLocation = TAccessLocation.newInstance("");
        // The system accessor gets its own generic accessor and builder, separate from the one
        // held by the coordinator.
        TGenericAccessor helperAccessor =
            accessorFactory.newGenericAccessor(
                accessLocation,
                invocation,
                responseBuilder);

        // create system accessor, reset helper accessor
        TAbstractAccessor ha = (TAbstractAccessor) helperAccessor;
        // The builder is linked to its helper before the system accessor is created from that
        // helper.
        responseBuilder.setHelperAccessor(ha);
        return accessorFactory.newSystemAccessor(helperAccessor);
    }

    /**
     * @see TConnection#newAdministrationAccessor()
     */
    public TAdministrationAccessor newAdministrationAccessor()
    {
        Precondition.check(!isClosed(), "Connection is already closed!");
        // Administration works at the empty location with the default object model from the
        // preferences.
        TStreamAccessor streamAccessor =
            newStreamAccessor(TAccessLocation.newInstance(""));
        TResponseBuilder responseBuilder =
            responseBuilderFactory.newResponseBuilder(
                TPreference.getInstance().getDefaultObjectModel(),
                (TAbstractAccessor) streamAccessor);

        return accessorFactory.newAdministrationAccessor(
            streamAccessor,
            responseBuilder);
    }

    /**
     * @see TConnection#useAutoCommitMode()
     */
    public void useAutoCommitMode() throws TTransactionModeChangeException
    {
        Precondition.check(!isClosed(), "Connection is already closed!");
        // Checking isLoggable first skips the logging call when WARNING is disabled.
        if (logger.isLoggable(Level.WARNING)) 
            logger.warning("useAutoCommitMode");
        // The switch itself, and any TTransactionModeChangeException it raises, belong to the
        // coordinator.
        transactionModeCoordinator.useAutoCommitMode();
    }

    /**
     * @see TConnection#usesAutoCommitMode()
     */
    public boolean usesAutoCommitMode()
    {
        Precondition.check(!isClosed(), "Connection is already closed!");
        return transactionModeCoordinator.usesAutoCommitMode();
    }

    /**
     * @see TConnection#useLocalTransactionMode()
     */
    public TLocalTransaction useLocalTransactionMode()
        throws TTransactionModeChangeException
    {
        Precondition.check(!isClosed(), "Connection is already closed!");
        if (logger.isLoggable(Level.WARNING)) 
            logger.warning("useLocalTransactionMode");
        // The local transaction object comes from the coordinator, so the caller and the
        // coordinator share one transaction.
        return transactionModeCoordinator.useLocalTransactionMode();
    }

    /**
     * @see TConnection#usesLocalTransactionMode()
     */
    public boolean usesLocalTransactionMode()
    {
        Precondition.check(!isClosed(), "Connection is already closed!");
        return transactionModeCoordinator.usesLocalTransactionMode();
    }

    /**
     * Use global transaction mode.
     * @param	globalTransactionSpecifier	Global transaction specifier.
     * @return  the <i>TGlobalTransaction</i>.
     */
    public TGlobalTransaction useGlobalTransactionMode(TGlobalTransactionSpecifier globalTransactionSpecifier) throws TTransactionModeChangeException
    {
        Precondition.check(!isClosed(), "Connection is already closed!");
        if (logger.isLoggable(Level.WARNING)) 
            logger.warning("useGlobalTransactionMode");
        // This method and usesGlobalTransactionMode are extra public methods that are reachable
        // only through this class, not through the TConnection type.
        return transactionModeCoordinator.useGlobalTransactionMode(globalTransactionSpecifier);
    }
    
    /**
     * Returns true if this connection is in global transaction mode.
     */
	public boolean usesGlobalTransactionMode() {
        Precondition.check(!isClosed(), "Connection is already closed!");
		return transactionModeCoordinator.usesGlobalTransactionMode();
	}

    /**
     * @see TConnection#getTransaction()
     */
	public TTransaction getTransaction() {
        Precondition.check(!isClosed(), "Connection is already closed!");
		return transactionModeCoordinator.getTransaction();
	}

	/**
	 * @see TConnection#reset()
	 */
	public void reset() throws TTransactionModeChangeException 
	{
        Precondition.check(!isClosed(), "Connection is already closed!");
		 // The mode is switched before the parameters are reset; if the switch throws, the reset
		 // is not reached and the parameters stay as they were.
		 transactionModeCoordinator.useAutoCommitMode();
		 transactionModeCoordinator.resetTransactionParameters();
	}

	/**
	 * @see TConnection#setIsolationLevel(TIsolationLevel)
	 */
	public void setIsolationLevel(TIsolationLevel level) 
	{
        Precondition.check(!isClosed(), "Connection is already closed!");
		// Isolation, lock and lockwait settings are kept by the coordinator, so this connection
		// holds no copy of them and each getter reads back what the coordinator stores.
		transactionModeCoordinator.setIsolationLevel(level);
	}

	/**
	 * @see TConnection#getIsolationLevel()
	 */
	public TIsolationLevel getIsolationLevel() 
	{
        Precondition.check(!isClosed(), "Connection is already closed!");
		return transactionModeCoordinator.getIsolationLevel();
	}

	/**
	 * @see TConnection#setLockwaitMode(TLockwaitMode)
	 */
	public void setLockwaitMode(TLockwaitMode mode) 
	{
        Precondition.check(!isClosed(), "Connection is already closed!");
		transactionModeCoordinator.setLockwaitMode(mode);
	}

	/**
	 * @see TConnection#getLockwaitMode()
	 */
	public TLockwaitMode getLockwaitMode() 
	{
        Precondition.check(!isClosed(), "Connection is already closed!");
		return transactionModeCoordinator.getLockwaitMode();
	}

	/**
	 * @see TConnection#setIsolationDegree(TIsolationDegree)
	 */
	public void setIsolationDegree(TIsolationDegree degree) 
	{
        Precondition.check(!isClosed(), "Connection is already closed!");
		transactionModeCoordinator.setIsolationDegree(degree);
	}

	/**
	 * @see TConnection#getIsolationDegree()
	 */
	public TIsolationDegree getIsolationDegree() 
	{
        Precondition.check(!isClosed(), "Connection is already closed!");
		return transactionModeCoordinator.getIsolationDegree();
	}

	/**
	 * @see TConnection#setLockMode(TLockMode)
	 */
	public void setLockMode(TLockMode mode) 
	{
        Precondition.check(!isClosed(), "Connection is already closed!");
		transactionModeCoordinator.setLockMode(mode);
	}

	/**
	 * @see TConnection#getLockMode()
	 */
	public TLockMode getLockMode() 
	{
        Precondition.check(!isClosed(), "Connection is already closed!");
		return transactionModeCoordinator.getLockMode();
	}

    /**
     * @see TConnection#close()
     */
    public void close() throws TConnectionCloseException
    {
		// Holding the coordinator's lock across the check and the close means a second thread
		// calling close waits, then finds the invocation already closed in its check.
		synchronized (transactionModeCoordinator)
		{
            Precondition.check(!isClosed(), "Connection is already closed!");
            if (logger.isLoggable(Level.WARNING)) 
                logger.warning("close");
            // Any exception from the mode switch or from closing the invocation is wrapped in one
            // TConnectionCloseException carrying message TAJCNE0202.
            try
            {
                // switch to autocommit mode before closing the invocation
                useAutoCommitMode();
                // This runs only if the switch to autocommit succeeded; if the switch throws, the
                // invocation stays open and the connection is not closed.
                invocation.close();
            }
            catch (Exception ex)
            {
                throw new TConnectionCloseException(
                    TConnectionMessages.TAJCNE0202,
                    ex);
            }
		}    
    }

    /**
     * @see TConnection#isClosed()
     */
    public boolean isClosed()
    {
		// close calls isClosed while already holding this lock; Java monitors are reentrant, so
		// the same thread does not block on itself.
		synchronized (transactionModeCoordinator)
		{
        	return invocation.isClosed();
		}
    }

    /**
     * Returns the URI of the database used by this connection.
     */
    public String getDatabaseURI()
    {
        Precondition.check(!isClosed(), "Connection is already closed!");
        // The URI is read from the database object held by the invocation, not stored separately
        // on this connection.
        return invocation.getDatabase().getDatabaseURI();
    }
    
	/**
	 * The field has no initializer, so the value set while the PRE_CHECK initializer ran is not
	 * overwritten later during class initialization.
	 */
	static Class connectionImplClass;

	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex)
		{
			// Turning the checked ClassNotFoundException into an Error lets this helper be called
			// from static field initializers, which cannot throw checked exceptions.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
