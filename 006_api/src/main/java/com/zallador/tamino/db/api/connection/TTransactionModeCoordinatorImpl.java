/*
 * Coordinates which of three transaction modes (autocommit, local, global) a connection is in, and
 * moves between them by sending CONNECT and DISCONNECT commands through the generic accessor. The
 * three mode objects are built once and share a single isolation mode and session state. The
 * current mode is a reference to one of them, and the uses...Mode tests compare it by identity.
 * Writing and updating of mode data, and command support checks, go to whichever mode is current.
 * Every public method is synchronized on the instance. A failed mode change always ends in
 * autocommit mode.
 */
package com.zallador.tamino.db.api.connection;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.accessor.TAccessorException;
import com.zallador.tamino.db.api.accessor.TGenericAccessor;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.command.TCommandValue;
import com.zallador.tamino.db.api.common.TAccessFailureMessage;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamHeader;

import java.util.HashMap;

/**
 * Implementation of the transaction mode coordinator. This implementation consolidates the concepts of auto commit mode,
 * local transaction mode, and global transaction mode without exposing underlying object relations to the user. To this
 * end, the transaction mode coordinator works on an (internal) abstract transaction mode object.
 * </P>
 * 
 * @see TAbstractTransaction
 * @version $Revision: 1.19 $
 */
public class TTransactionModeCoordinatorImpl implements TTransactionModeCoordinator
{
    // * * * Private constants * * *

    /**
     * Constant name for autocommit transaction mode.
     * </P>
     */
    private static final String AUTOCOMMIT_TRANSACTION_MODE = "AutoCommitTransactionMode";

    /**
     * Constant name for local transaction mode.
     * </P>
     */
    private static final String LOCAL_TRANSACTION_MODE      = "LocalTransactionMode";

    /**
     * Constant name for global transaction mode.
     * </P>
     */
    private static final String GLOBAL_TRANSACTION_MODE     = "GlobalTransactionMode";

    // * * * Private data members * * *

    /**
     * Generic accessor.
     * </P>
     */
    private TGenericAccessor    genericAccessor             = null;

    /**
     * Session state.
     * </P>
     */
    private TSessionState       sessionState                = null;

    /**
     * Isolation mode.
     * </P>
     */
    private TIsolationMode      isolationMode               = null;

    /**
     * Mode map (over transaction modes).
     * </P>
     */
    private HashMap             transactionModeMap          = null;

    /**
     * Transaction mode object to use.
     * </P>
     */
    private TTransactionMode    transactionMode             = null;

    /**
     * Transaction object for directly invoking transaction-related operations.
     * </P>
     */
    private TAbstractTransaction transaction                = null;

    // * * * Contract checks * * *
    private static final boolean PRE_CHECK                  = Precondition.isEnabled(TTransactionModeCoordinatorImpl.class);
    private static final boolean POST_CHECK                 = Postcondition.isEnabled(TTransactionModeCoordinatorImpl.class);

    // * * * Standard logging * * *
    private static final String  LOG_NAME                   = LoggerUtil.getThisClassName();
    /**
     * Used by the isolation level and lockwait getters to warn when they are asked in a mode that
     * has no default settings.
     */
    private static Logger       logger                      = LoggerFactory.getLogger( LOG_NAME, "$Revision: 1.19 $" );

    // * * * Private methods * * *

    /**
     * Initializes data members.
     * </P>
     * 
     * @param genericAccessor
     *            Generic accessor.
     */
    private void initialize(TGenericAccessor genericAccessor)
    {
        this.genericAccessor = genericAccessor;
        // One session state and one isolation mode, created here, are handed to all three mode
        // objects below. Isolation settings made through this coordinator therefore apply to
        // whichever mode is current.
        this.sessionState = new TSessionState();
        this.isolationMode = new TIsolationMode();

        transactionModeMap = new HashMap();

        transactionModeMap.put( AUTOCOMMIT_TRANSACTION_MODE, new TAutoCommitTransactionMode(isolationMode, sessionState) );
        transactionModeMap.put( LOCAL_TRANSACTION_MODE, new TLocalTransactionMode(isolationMode, sessionState) );
        transactionModeMap.put( GLOBAL_TRANSACTION_MODE, new TGlobalTransactionMode(isolationMode, sessionState) );

        // Starts in autocommit mode. Mode tests compare references against the map entries, so
        // transactionMode must always hold one of these exact instances, never a new object.
        transactionMode = (TTransactionMode) transactionModeMap.get( AUTOCOMMIT_TRANSACTION_MODE );

    }

    /**
     * Returns an empty TCommandStatement object to execute (low-level) commands as required.
     * </P>
     * 
     * @return Empty command statement.
     */
    private TCommandStatement createCommandStatement()
    {
        // A fresh statement per call keeps commands added for one request out of the next request.
        return new TCommandStatement();
    }

    // * * * Constructors * * *

    /**
     * Creates an instance of the coordinator in autocommit transaction mode.
     * </P>
     * 
     * @param genericAccessor
     *            Generic accessor.
     */
    public TTransactionModeCoordinatorImpl(TGenericAccessor genericAccessor)
    {
        initialize( genericAccessor );
    }

    // * * * Public methods * * *

    /**
     * 
     * @see com.zallador.tamino.db.api.connection.TTransactionModeCoordinator#useAutoCommitMode()
     */
    public synchronized void useAutoCommitMode() throws TTransactionModeChangeException
    {
        try
        {
            // Picks the release step that matches the mode being left. Only leaving local mode
            // sends a DISCONNECT here.
            if ( usesAutoCommitMode() )
            {
                releaseAutoCommitTransactionMode();
            }
            else if ( usesLocalTransactionMode() )
            {
                releaseLocalTransactionMode();
            }
            else if ( usesGlobalTransactionMode() )
            {
                releaseGlobalTransactionMode();
            }
        }
        catch (TTransactionModeChangeException e)
        {
            // Rethrown unchanged; the finally block below still switches to autocommit first.
            throw e;
        }
        finally
        {
            // Runs even when the release throws, so the coordinator always ends in autocommit with
            // no transaction object, whatever the DISCONNECT outcome.
            transactionMode = (TTransactionMode) transactionModeMap.get( AUTOCOMMIT_TRANSACTION_MODE );
            transaction = null;
        }
    }

    /**
     * 
     * @see com.zallador.tamino.db.api.connection.TTransactionModeCoordinator#usesAutoCommitMode()
     */
    public synchronized boolean usesAutoCommitMode()
    {
        return ( transactionMode == transactionModeMap.get( AUTOCOMMIT_TRANSACTION_MODE ) );
    }

    /**
     * 
     * @see com.zallador.tamino.db.api.connection.TTransactionModeCoordinator#useLocalTransactionMode()
     */
    public synchronized TLocalTransaction useLocalTransactionMode() throws TTransactionModeChangeException
    {
        // Local mode may only be entered from autocommit. Callers in global or local mode must
        // call useAutoCommitMode first.
        Precondition.check( usesAutoCommitMode(),
                            "Currently no autocommit mode given. Local transaction mode cannot be initiated!" );

        try
        {
            releaseAutoCommitTransactionMode();
            // The mode is switched before the CONNECT is sent, and the catch block below reverts
            // it if execution fails.
            transactionMode = (TTransactionMode) transactionModeMap.get( LOCAL_TRANSACTION_MODE );

            TCommandStatement commandStatement = createCommandStatement();
            // Opens the session with CONNECT "*", followed by the isolation level and lockwait
            // settings held in the shared isolation mode, so the transaction starts with the
            // settings the user chose beforehand.
            commandStatement.addCommand( TCommand.CONNECT, new TCommandValue( "*" ) );
            isolationMode.writeTo( commandStatement );

            this.genericAccessor.execute( commandStatement );
            // The transaction object exists only after the CONNECT succeeded. When execution
            // throws, transaction keeps its previous value (null in autocommit).
            transaction = new TLocalTransactionImpl( genericAccessor );
            return (TLocalTransaction) transaction;
        }
        catch (TAccessorException e)
        {
            // Reverting to autocommit before calling useAutoCommitMode makes it dispatch to
            // releaseAutoCommitTransactionMode. Without this it would take the local branch and
            // attempt a DISCONNECT for a session that never connected.
            transactionMode = (TTransactionMode) transactionModeMap.get( AUTOCOMMIT_TRANSACTION_MODE );
            this.useAutoCommitMode();
            // The server's access failure message is preferred as the exception text when present;
            // otherwise a generic fallback message is used.
            if ( e.hasAccessFailureMessage() )
            {
                throw new TTransactionModeChangeException( e.getAccessFailureMessage().toString(), e );
            }
            throw new TTransactionModeChangeException( "Local transaction mode could not be established. Falling back to autocommit mode!",
                                                       e );
        }
    }

    /**
     * 
     * @see com.zallador.tamino.db.api.connection.TTransactionModeCoordinator#usesLocalTransactionMode()
     */
    public synchronized boolean usesLocalTransactionMode()
    {
        return ( transactionMode == transactionModeMap.get( LOCAL_TRANSACTION_MODE ) );
    }

    /**
     * 
     * @see com.zallador.tamino.db.api.connection.TTransactionModeCoordinator#useGlobalTransactionMode(TGlobalTransactionSpecifier)
     */
    public synchronized TGlobalTransaction useGlobalTransactionMode(TGlobalTransactionSpecifier specifier) throws TTransactionModeChangeException
    {
        // Unlike local mode, global mode may also be requested while global mode is already
        // active.
        Precondition.check( usesAutoCommitMode() || usesGlobalTransactionMode(),
                            "Currently no autocommit mode or global transaction mode given. Global transaction mode cannot be initiated!" );

        TGlobalTransaction globalTransaction = null;

        if ( usesAutoCommitMode() )
        {
            try
            {
                releaseAutoCommitTransactionMode(); 
                TGlobalTransactionMode globalTransactionMode = (TGlobalTransactionMode)transactionModeMap.get( GLOBAL_TRANSACTION_MODE );
                // The specifier is stored on the shared global mode object before it becomes
                // current, so the mode object holds it for later calls through the current mode.
                globalTransactionMode.setGlobalTransactionSpecifier( specifier );
                transactionMode = globalTransactionMode;
                
                TCommandStatement commandStatement = createCommandStatement();
                commandStatement.addCommand( TCommand.CONNECT, new TCommandValue( "*" ) );
                // The CONNECT statement carries the global transaction specifier first and the
                // isolation settings after it.
                specifier.writeTo( commandStatement );
                isolationMode.writeTo( commandStatement );

                this.genericAccessor.execute( commandStatement );
            }
            catch (TAccessorException e)
            {
                // Same fallback as in useLocalTransactionMode: the mode is reset first so that
                // useAutoCommitMode does not try to release global mode.
                transactionMode = (TTransactionMode) transactionModeMap.get( AUTOCOMMIT_TRANSACTION_MODE );
                this.useAutoCommitMode();
                if ( e.hasAccessFailureMessage() )
                {
                    throw new TTransactionModeChangeException( e.getAccessFailureMessage().toString(), e );
                }
                throw new TTransactionModeChangeException( "Global transaction mode could not be established. Falling back to autocommit mode!",
                                                           e );
                
            }            
        }
        else if ( usesGlobalTransactionMode() )
        {
        }

        return globalTransaction;
    }

    /**
     * 
     * @see com.zallador.tamino.db.api.connection.TTransactionModeCoordinator#usesGlobalTransactionMode()
     */
    public synchronized boolean usesGlobalTransactionMode()
    {
        return ( transactionMode == transactionModeMap.get( GLOBAL_TRANSACTION_MODE ) );
    }

    /**
     * 
     * @see com.zallador.tamino.db.api.connection.TTransactionModeCoordinator#getTransaction()
     */
    public synchronized TTransaction getTransaction()
    {
        // Non-null only between a successful useLocalTransactionMode and the next
        // useAutoCommitMode, which clears it.
        return this.transaction;
    }

    /**
     * 
     * @see com.zallador.tamino.db.api.connection.TTransactionModeCoordinator#resetIsolationMode()
     */
    public synchronized void resetIsolationMode()
    {
        // Clears explicit settings in the shared isolation mode. The getters below then report the
        // defaults for the current mode.
        isolationMode.reset();
    }

    /**
     * 
     * @see com.zallador.tamino.db.api.connection.TTransactionModeCoordinator#setIsolationLevel(TIsolationLevel)
     */
    public synchronized void setIsolationLevel(TIsolationLevel isolationLevel)
    {
        // Stored in the shared isolation mode; it is written into the next CONNECT that local or
        // global mode sends.
        isolationMode.setIsolationLevel( isolationLevel );
    }

    /**
     * 
     * @see com.zallador.tamino.db.api.connection.TTransactionModeCoordinator#setLockwaitMode(TLockwaitMode)
     */
    public synchronized void setLockwaitMode(TLockwaitMode lockwaitMode)
    {
        this.isolationMode.setLockwaitMode( lockwaitMode );
    }

    /**
     * 
     * @see com.zallador.tamino.db.api.connection.TTransactionModeCoordinator#getIsolationLevel()
     */
    public synchronized TIsolationLevel getIsolationLevel()
    {
        // An explicitly set level wins. Otherwise the default of the current mode is used: with no
        // level set in local mode, DEFAULT_LOCAL_TRANSACTION_MODE supplies it.
        TIsolationLevel isolationLevel = isolationMode.getIsolationLevel();
        if ( isolationLevel == null )
        {
            if ( usesLocalTransactionMode() )
            {
                isolationLevel = TIsolationMode.DEFAULT_LOCAL_TRANSACTION_MODE.getIsolationLevel();
            }
            else if ( usesAutoCommitMode() )
            {
                isolationLevel = TIsolationMode.DEFAULT_AUTO_COMMIT_MODE.getIsolationLevel();
            }
            else
            {
                // In global mode there is no default to fall back on, so a warning is logged and
                // null is returned.
                if ( logger.isLoggable( Level.WARNING ) )
                {
                    logger.warning( "Unsopported transaction mode!" );
                }
            }
        }
        return isolationLevel;
    }

    /**
     * 
     * @see com.zallador.tamino.db.api.connection.TTransactionModeCoordinator#getLockwaitMode()
     */
    public synchronized TLockwaitMode getLockwaitMode()
    {
        // Resolved the same way as getIsolationLevel: the explicit value first, then the local or
        // autocommit default, and in global mode a warning and null.
        TLockwaitMode lockwaitMode = isolationMode.getLockwaitMode();
        if ( lockwaitMode == null )
        {
            if ( usesLocalTransactionMode() )
            {
                lockwaitMode = TIsolationMode.DEFAULT_LOCAL_TRANSACTION_MODE.getLockwaitMode();
            }
            else if ( usesAutoCommitMode() )
            {
                lockwaitMode = TIsolationMode.DEFAULT_AUTO_COMMIT_MODE.getLockwaitMode();
            }
            else
            {
                if ( logger.isLoggable( Level.WARNING ) )
                {
                    logger.warning( "Unsopported transaction mode!" );
                }
            }
        }
        return lockwaitMode;
    }

    /**
     * 
     * @see com.zallador.tamino.db.api.connection.TTransactionModeCoordinator#writeModeTo(TCommandStatement)
     */
    public synchronized void writeModeTo(TCommandStatement commandStatement)
    {
        // The current mode object decides what it adds, so the same call writes different data in
        // each mode.
        transactionMode.writeTo( commandStatement );
    }

    /**
     * 
     * @see com.zallador.tamino.db.api.connection.TTransactionModeCoordinator#writeModeTo(TStreamHeader)
     */
    public synchronized void writeModeTo(TStreamHeader streamHeader)
    {
        // Stream header counterpart of the statement variant above, also delegated to the current
        // mode object.
        transactionMode.writeTo( streamHeader );
    }

    /**
     * 
     * @see com.zallador.tamino.db.api.connection.TTransactionModeCoordinator#updateModeFrom(TInputStream)
     */
    public synchronized void updateModeFrom(TInputStream inputStream) throws TTransactionModeUpdateException
    {
        // Lets the current mode object take state from a server response, such as the shared
        // session state.
        transactionMode.update( inputStream );
    }

    /**
     * 
     * @see com.zallador.tamino.db.api.connection.TTransactionModeCoordinator#supports(TCommand)
     */
    public synchronized boolean supports(TCommand command)
    {
        // Whether a command is allowed depends on the current mode object.
        return transactionMode.supports( command );
    }

    private synchronized void releaseAutoCommitTransactionMode() throws TTransactionModeChangeException
    {
    }

    private synchronized void releaseLocalTransactionMode() throws TTransactionModeChangeException
    {
        // With no transaction object there is nothing to disconnect or release, and the check
        // below would dereference null, so the method returns early.
        if ( usesLocalTransactionMode() && this.transaction == null)
        {
            return;
        }
        
        // The local transaction must not already be released; release() below must run only once
        // per transaction.
        Precondition.check( usesLocalTransactionMode() && 
                !transaction.isReleased(),
                "Local transaction can only be released within active local transaction mode!" );

        int attempts = 0;
        boolean isDisconnectAttemptRequired = true;

        // Loops until a DISCONNECT succeeds or a failure ends the attempts. The flag is cleared on
        // success and on every thrown failure.
        while (isDisconnectAttemptRequired)
        {
            try
            {
                attempts++;

                TCommandStatement commandStatement = createCommandStatement();
                commandStatement.addCommand( TCommand.DISCONNECT, new TCommandValue( "*" ) );

                this.genericAccessor.execute( commandStatement );
                isDisconnectAttemptRequired = false;
                
            }
            catch (TAccessorException e)
            {
                if ( e.hasAccessFailureMessage() )
                {
                    TAccessFailureMessage afm = e.getAccessFailureMessage();
                    afm.getReturnValue();

                    // Trace: the first failure matching the range has attempts == 1, so the loop
                    // retries. If the second attempt fails the same way, attempts == 2 and the
                    // else branch throws.
                    if ( attempts < 2 && afm.matchesReturnValue( "9490", "9499" ) )
                    {
                        // Retry the disconnect once for return values 9490 to 9499
                        isDisconnectAttemptRequired = true;
                    }
                    else
                    {
                        isDisconnectAttemptRequired = false;
                        // The flag is cleared before the throw so that the finally block releases
                        // the transaction even on this failure path.
                        throw new TTransactionModeChangeException( e.getAccessFailureMessage().toString(), e );
                    }
                }
                else
                {        
                    isDisconnectAttemptRequired = false;
                    // Failures without an access failure message are never retried; the first one
                    // is thrown at once.
                    throw new TTransactionModeChangeException( "Local transaction mode could not be released properly. Falling back to autocommit mode.",
                                                               e );
                }

            }
            finally
            {
                // Skipped on a retry pass and run after the last attempt, whether it succeeded or
                // threw. The session state is reset and the transaction released exactly once.
                if ( !isDisconnectAttemptRequired )
                {
                    this.sessionState.reset();
                    this.transaction.release();
                }
            }
        }
    }

    private synchronized void releaseGlobalTransactionMode() throws TTransactionModeChangeException
    {
    }
}
