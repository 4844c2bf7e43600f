package com.zallador.tamino.db.api.connection;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.accessor.TAccessorException;
import com.zallador.tamino.db.api.accessor.TGenericAccessor;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.io.TInputStream;

import java.util.HashMap;

/**
 * Class <code>TTransactionModeCoordinator</code> coordinates and controls the <code>TSessionState</code>,
 * <code>TTransactionParameters</code> and the transaction mode for transaction operations.
 * <p/>
 * <br>
 * Transaction mode coordinator coordinates <code>TSessionState</code> and <code>TTransactionParameter</code> values
 * that are needed per server stream (<code>TCommandStream</code>, <code>TQuery.TResultStream</code>) within the
 * transaction mode objects that are controlled. Using <code>useAutoCommitMode()</code>,
 * <code>useLocalTransactionMode()</code> and <code>useGlobalTransactionMode()</code> the transaction mode is switched.
 */

public class TTransactionModeCoordinator {

	/**
	 * Keys of the mode map. Each mode is created once in initialize and reused, so the usesXxx
	 * checks can compare by identity.
	 */
	private static final String AUTOCOMMIT_TRANSACTION_MODE = "AutoCommitTransactionMode";
	private static final String LOCAL_TRANSACTION_MODE = "LocalTransactionMode";
	private static final String GLOBAL_TRANSACTION_MODE = "GlobalTransactionMode";

	private TGenericAccessor genericAccessor = null;
	private TSessionState sessionState = null;
	private TTransactionParameters transactionParameters = null;
	private HashMap transactionModeMap = null;
	private TTransactionMode transactionMode = null;

	private final static boolean PRE_CHECK = Precondition.isEnabled (TTransactionModeCoordinator.class);
	private final static boolean POST_CHECK = Postcondition.isEnabled (TTransactionModeCoordinator.class);

	private static final String LOG_NAME = LoggerUtil.getThisClassName ();
	private static Logger logger = LoggerFactory.getLogger (LOG_NAME, "$Revision: 1.19 $");

	/**
	 * Constructor from an accessor.
	 * 
	 * @param accessor
	 *            accessor to be used within the coordinator
	 */
	public TTransactionModeCoordinator (TGenericAccessor accessor) {
		initialize (accessor);
	}

	/**
	 * Takes the transaction mode off all used transaction mode objects and sets the auto commit transaction mode
	 * instead.
	 */
	public synchronized void useAutoCommitMode () throws TTransactionModeChangeException {
		// Whichever mode is current is released; release ends it and resets the session state.
		try {
			if (usesAutoCommitMode ()) {
				releaseAutoCommitTransactionMode ();
			} else if (usesLocalTransactionMode ()) {
				releaseLocalTransactionMode ();
			} else if (usesGlobalTransactionMode ()) {
				releaseGlobalTransactionMode ();
			}
		} catch (TTransactionModeChangeException e) {
			throw e;
		} finally {
			// Autocommit is selected and begun in finally, even when releasing the old mode
			// failed, so the coordinator ends up in autocommit mode. If begin() throws, that
			// exception leaves instead of one from the release.
			transactionMode = (TTransactionMode) transactionModeMap.get (AUTOCOMMIT_TRANSACTION_MODE);
			try {
				transactionMode.begin ();
			} catch (TAccessorException e) {
				throw new TTransactionModeChangeException (e.getAccessFailureMessage ().toString (), e);
			}
		}

	}

	/**
	 * Checks if the commit transaction mode is used.
	 * 
	 * @return indication, if the auto commit transaction mode is used.
	 */
	public synchronized boolean usesAutoCommitMode () {
		// Identity comparison against the single autocommit instance in the map.
		return (transactionMode == transactionModeMap.get (AUTOCOMMIT_TRANSACTION_MODE));
	}

	/**
	 * Takes the autocommit transaction mode and sets a new local transaction mode. The changes are obtained and
	 * returned in the returned local transaction mode object.
	 * 
	 * @return local transaction mode set and controlled by this transaction mode coordinator.
	 */
	public synchronized TLocalTransaction useLocalTransactionMode () throws TTransactionModeChangeException {
		// A local transaction can only start from autocommit; a running local or global
		// transaction must be ended first.
		Precondition.check (usesAutoCommitMode (), "Currently no autocommit mode given. Local transaction mode cannot be initiated!");
		try {
			// Releasing autocommit resets the session state, so the local mode begins without a
			// session.
			releaseAutoCommitTransactionMode ();
			TLocalTransactionMode localTransactionMode = (TLocalTransactionMode) transactionModeMap.get (LOCAL_TRANSACTION_MODE);
			transactionMode = localTransactionMode;
			localTransactionMode.begin ();
			return localTransactionMode;
		} catch (TAccessorException e) {
			// Switching back to autocommit first means useAutoCommitMode releases and restarts
			// autocommit. It does not release the local mode that failed to begin, which would
			// fail the precondition in releaseLocalTransactionMode.
			transactionMode = (TTransactionMode) transactionModeMap.get (AUTOCOMMIT_TRANSACTION_MODE);
			useAutoCommitMode ();
			throw new TTransactionModeChangeException (TConnectionMessages.TAJCNE0211, e);
		}
	}

	/**
	 * Checks if the local transaction mode is used.
	 * 
	 * @return indication, if the local transaction mode is used.
	 */
	public synchronized boolean usesLocalTransactionMode () {
		return (transactionMode == transactionModeMap.get (LOCAL_TRANSACTION_MODE));
	}

	/**
	 * Takes the autocommit or global transaction mode and sets a new global transaction mode. The changes are obtained
	 * and returned in the returned global transaction mode object.
	 * 
	 * @return global transaction mode set and controlled by this transaction mode coordinator.
	 */
	public synchronized TGlobalTransaction useGlobalTransactionMode (TGlobalTransactionSpecifier globalTransactionSpecifier) throws TTransactionModeChangeException {
		// From autocommit a global transaction is begun. From global mode the specifier is
		// enlisted in the running transaction instead.
		Precondition.check (usesAutoCommitMode () || usesGlobalTransactionMode (),
				"Currently no autocommit mode or global transaction mode given. Global transaction mode cannot be initiated!");

		TGlobalTransactionMode globalTransactionMode = null;
		if (usesAutoCommitMode ()) {
			try {
				releaseAutoCommitTransactionMode ();
				globalTransactionMode = (TGlobalTransactionMode) transactionModeMap.get (GLOBAL_TRANSACTION_MODE);
				// The specifier is set before begin() is called.
				globalTransactionMode.setGlobalTransactionSpecifier (globalTransactionSpecifier);
				transactionMode = globalTransactionMode;
				globalTransactionMode.begin ();
			} catch (TAccessorException e) {
				// As for the local mode, switching back to autocommit first keeps
				// useAutoCommitMode from releasing the global mode that failed to begin.
				transactionMode = (TTransactionMode) transactionModeMap.get (AUTOCOMMIT_TRANSACTION_MODE);
				useAutoCommitMode ();
				throw new TTransactionModeChangeException (TConnectionMessages.TAJCNE0213, e);
			}
		} else if (usesGlobalTransactionMode ()) {
			try {
				globalTransactionMode = (TGlobalTransactionMode) transactionModeMap.get (GLOBAL_TRANSACTION_MODE);
				// Already global: no release and no begin, so the session state is kept.
				globalTransactionMode.enlist (globalTransactionSpecifier);
			} catch (TTransactionException e) {
				throw new TTransactionModeChangeException (TConnectionMessages.TAJCNE0214, e);
			}
		}
		// Both branches return the same map instance; it stays null only when neither branch ran.
		return globalTransactionMode;
	}

	/**
	 * Checks if the global transaction mode is used.
	 * 
	 * @return indication, if the global transaction mode is used.
	 */
	public synchronized boolean usesGlobalTransactionMode () {
		return (transactionMode == transactionModeMap.get (GLOBAL_TRANSACTION_MODE));
	}

	/**
	 * Gets the transaction object the database uses within the current session.
	 * 
	 * @return the transaction object the database uses within the current session
	 */
	public synchronized TTransaction getTransaction () {
		return transactionMode;
	}

	/**
	 * Resets the transaction parameters.
	 */
	public synchronized void resetTransactionParameters () {
		transactionParameters.reset ();
	}

	/**
	 * Resets the session state.
	 */
	public synchronized void resetSessionState () {
		sessionState.reset ();
	}

	/**
	 * Sets the isolation level value for the transactionparameter.
	 * 
	 * @param isolationLevel
	 *            new isolation level value.
	 */
	public synchronized void setIsolationLevel (TIsolationLevel isolationLevel) {
		transactionParameters.setIsolationLevel (isolationLevel);
	}

	/**
	 * Gets of the isolation level value within the transactionparameter.
	 * 
	 * @return the isolation level value within the transactionparameter.
	 */
	public synchronized TIsolationLevel getIsolationLevel () {
		return transactionParameters.getIsolationLevel ();
	}

	/**
	 * Sets the lockwaitMode value for the transactionparameter.
	 * 
	 * @param lockwaitMode
	 *            new lockwait mode value.
	 */
	public synchronized void setLockwaitMode (TLockwaitMode lockwaitMode) {
		transactionParameters.setLockwaitMode (lockwaitMode);
	}

	/**
	 * Gets the lockwait mode value within the transactionparameter.
	 * 
	 * @return the lockwait mode value within the transactionparameter.
	 */
	public synchronized TLockwaitMode getLockwaitMode () {
		return transactionParameters.getLockwaitMode ();
	}

	/**
	 * Sets the Isolationdegree value for the transactionparameter.
	 * 
	 * @param isolationDegree
	 *            new Isolation degree value.
	 */
	public synchronized void setIsolationDegree (TIsolationDegree isolationDegree) {
		transactionParameters.setIsolationDegree (isolationDegree);
	}

	/**
	 * Gets the Isolation degree value within the transactionparameter.
	 * 
	 * @return the Isolation degree value within the transactionparameter.
	 */
	public synchronized TIsolationDegree getIsolationDegree () {
		return transactionParameters.getIsolationDegree ();
	}

	/**
	 * Sets the lock mode value for the transactionparameter.
	 * 
	 * @param lockMode
	 *            new lock mode value.
	 */
	public synchronized void setLockMode (TLockMode lockMode) {
		transactionParameters.setLockMode (lockMode);
	}

	/**
	 * Gets the lock mode value within the transactionparameter.
	 * 
	 * @return the lock mode value within the transactionparameter.
	 */
	public synchronized TLockMode getLockMode () {
		return transactionParameters.getLockMode ();
	}

	/**
	 * Sets transaction mode values set within the coordinator in a statement.
	 * 
	 * @param statement
	 *            the statement to update within this method
	 */
	public synchronized void writeModeTo (TCommandStatement statement) {
		// What gets written depends on the mode that is current at call time.
		transactionMode.writeTo (statement);
	}

	/**
	 * Updates the transaction mode with given values from any <code>TInputStream</code> object.
	 * 
	 * @param inputStream
	 *            a <code>TInputStream</code> object with values to set
	 */
	public synchronized void updateModeFrom (TInputStream inputStream) throws TTransactionModeUpdateException {
		transactionMode.update (inputStream);
	}

	/**
	 * Checks if the command is supported by the transaction.
	 * 
	 * @param command
	 *            command to test whether it is supported or not
	 * @return if the command is supported
	 */
	public synchronized boolean supports (TCommand command) {
		return transactionMode.supports (command);
	}

	/**
	 * Checks if the command needs sessionID and sessionKey.
	 * 
	 * @param command
	 *            command to test whether it is needed or not
	 * @return if the command needs it
	 */
	public synchronized boolean needsSessionState (TCommand command) {
		return transactionMode.needsSessionState (command);
	}
	/**
	 * Gets generic accessor associated with the transaction mode coordinator.
	 * 
	 * @return generic accessor associated with the transaction mode coordinator.
	 */
	TGenericAccessor getGenericAccessor () {
		return this.genericAccessor;
	}

	/**
	 * Gets session state associated with transaction mode coordinator.
	 * 
	 * @return session state associated with transaction mode coordinator.
	 */
	TSessionState getSessionState () {
		return this.sessionState;
	}

	/**
	 * Gets transaction parameters associated with transaction mode coordinator.
	 * 
	 * @return transaction parameters associated with transaction mode coordinator.
	 */
	TTransactionParameters getTransactionParameters () {
		return this.transactionParameters;
	}

	/**
	 * Frees the used autocommit transaction mode.
	 */
	private synchronized void releaseAutoCommitTransactionMode () throws TTransactionModeChangeException {
		// Unlike local and global, releasing autocommit has no precondition; it is released both
		// when leaving it and when useAutoCommitMode restarts it.
		release ((TAutoCommitTransactionMode) transactionModeMap.get (AUTOCOMMIT_TRANSACTION_MODE));
	}

	/**
	 * Frees the used local transaction mode.
	 */
	private synchronized void releaseLocalTransactionMode () throws TTransactionModeChangeException {
		// Releasing a mode that is not current, or is already released, breaks this precondition.
		Precondition.check (usesLocalTransactionMode () && (!transactionMode.isReleased ()), "Local transaction can only be released within active local transaction mode!");
		release ((TLocalTransactionMode) transactionModeMap.get (LOCAL_TRANSACTION_MODE));
	}

	/**
	 * Frees the used global transaction mode.
	 */
	private synchronized void releaseGlobalTransactionMode () throws TTransactionModeChangeException {
		Precondition.check (usesGlobalTransactionMode () && (!transactionMode.isReleased ()), "Global transaction can only be released within active global transaction mode!");
		release ((TGlobalTransactionMode) transactionModeMap.get (GLOBAL_TRANSACTION_MODE));
	}

	/**
	 * Frees the used transaction mode.
	 * 
	 * @param transactionMode
	 *            transaction mode to release
	 */
	private synchronized void release (TTransactionMode transactionMode) throws TTransactionModeChangeException {
		try {
			// The session state is reset and the mode marked released in finally, whether end()
			// succeeds or throws. A failed end therefore still leaves no session behind.
			transactionMode.end ();
		} catch (TAccessorException e) {
			throw new TTransactionModeChangeException (TConnectionMessages.TAJCNE0212, e);
		} finally {
			sessionState.reset ();
			transactionMode.release ();
		}
	}

	/**
	 * Initalize this coordinator.
	 */
	private void initialize (TGenericAccessor genericAccessor) {
		this.genericAccessor = genericAccessor;
		// One session state and one set of transaction parameters, shared by all three modes.
		this.sessionState = new TSessionState ();
		this.transactionParameters = new TTransactionParameters ();

		transactionModeMap = new HashMap ();
		transactionModeMap.put (AUTOCOMMIT_TRANSACTION_MODE, new TAutoCommitTransactionMode (this));
		transactionModeMap.put (LOCAL_TRANSACTION_MODE, new TLocalTransactionMode (this));
		transactionModeMap.put (GLOBAL_TRANSACTION_MODE, new TGlobalTransactionMode (this));

		// The coordinator starts in autocommit mode without calling begin().
		transactionMode = (TTransactionMode) transactionModeMap.get (AUTOCOMMIT_TRANSACTION_MODE);
	}

	/**
	 * Gives a string representation of this transaction mode coordinator.
	 * 
	 * @return a string representation
	 */
	public String toString () {
		return new StringBuffer ("TTransactionModeCoordinator( ").append (
				sessionState.toString () + ", " + transactionParameters.toString () + " )").toString ();
	}
}
