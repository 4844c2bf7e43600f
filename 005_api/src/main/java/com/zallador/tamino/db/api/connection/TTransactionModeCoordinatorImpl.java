/*
 * Tracks whether a connection is in autocommit, local or global transaction mode, and switches
 * modes by sending connect and disconnect command statements through a generic accessor. One
 * session state and one isolation mode are built in initialize and shared by all three mode
 * objects. Settings made through the isolation setters while in autocommit are therefore the ones
 * written into the connect statement that opens a local transaction. The current mode object
 * decides what is written into outgoing statements and URL connections, and it reads the server's
 * response through updateModeFrom. Every public method is synchronized on the instance, so mode
 * switches and the writes that depend on the current mode do not interleave.
 */
package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.accessor.TAccessFailureMessage;
import com.zallador.tamino.db.api.accessor.TAccessorException;
import com.zallador.tamino.db.api.accessor.TGenericAccessor;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.command.TCommandValue;
import com.zallador.tamino.db.api.common.TContractVerifier;
import com.zallador.tamino.db.api.common.TTrace;
import com.zallador.tamino.db.api.io.TInputStream;

import java.net.URLConnection;
import java.util.HashMap;

public class TTransactionModeCoordinatorImpl implements TTransactionModeCoordinator {
	/**
	 * Keys into transactionModeMap. Mode checks compare by reference against the map entry, so
	 * each key must keep the same single instance for the object's lifetime.
	 */
	private static final String AUTOCOMMIT_TRANSACTION_MODE = "AutoCommitTransactionMode";
	private static final String LOCAL_TRANSACTION_MODE = "LocalTransactionMode";
	private static final String GLOBAL_TRANSACTION_MODE = "GlobalTransactionMode";

	public TTransactionModeCoordinatorImpl(TGenericAccessor genericAccessor) {
		initialize(genericAccessor);
	}

	/**
	 * Releases whichever mode is active. The finally block then forces autocommit and drops the
	 * transaction even if the release threw, so a failed disconnect still leaves the coordinator
	 * in autocommit with no transaction.
	 */
	public synchronized void useAutoCommitMode()
			throws TTransactionModeChangeException {
		try {
			if (usesAutoCommitMode()) {
				releaseAutoCommitTransactionMode();
			} else if (usesLocalTransactionMode()) {
				releaseLocalTransactionMode();
			} else if (usesGlobalTransactionMode()) {
				releaseGlobalTransactionMode();
			}
		} catch (TTransactionModeChangeException modeChangeException) {
			// Rethrown unchanged; the catch only lets the finally block reset the state before the
			// exception leaves.
			throw modeChangeException;
		} finally {
			transactionMode = (TTransactionMode) transactionModeMap
					.get(AUTOCOMMIT_TRANSACTION_MODE);
			transaction = null;
		}
	}

	/**
	 * Reference comparison works because initialize stores one instance per key and
	 * transactionMode is only ever assigned entries taken from the map.
	 */
	public synchronized boolean usesAutoCommitMode() {
		return (transactionMode == transactionModeMap
				.get(AUTOCOMMIT_TRANSACTION_MODE));
	}

	/**
	 * The precondition allows this only from autocommit. The mode is switched to local first, then
	 * a CONNECT "*" statement is executed, and only after it succeeds is a transaction object
	 * created and returned.
	 */
	public synchronized TLocalTransaction useLocalTransactionMode()
			throws TTransactionModeChangeException {
		TContractVerifier.precondition(usesAutoCommitMode(),
				"Currently no autocommit mode given. Local transaction mode cannot be initiated!");

		try {
			releaseAutoCommitTransactionMode();

			// initiate local transaction
			TTransactionMode localTransactionMode = (TTransactionMode) transactionModeMap
					.get(LOCAL_TRANSACTION_MODE);
			transactionMode = localTransactionMode;

			TCommandStatement statement = createCommandStatement();
			statement.addCommand(TCommand.CONNECT, new TCommandValue("*"));
			// Adds the settings made through setIsolationLevel and setLockwaitMode to the connect
			// statement.
			isolationMode.writeTo(statement);

			genericAccessor.execute(statement);

			transaction = new TLocalTransactionImpl(genericAccessor);
			return (TLocalTransaction) transaction;
		} catch (TAccessorException accessorException) {
			// The local transaction could not be created, fall back to autocommit mode.
			transactionMode = (TTransactionMode) transactionModeMap
					.get(AUTOCOMMIT_TRANSACTION_MODE);
			// The mode was set back to autocommit just above, so this call takes the autocommit
			// branch. It does not try to disconnect a transaction that was never created, and it
			// still clears transaction.
			useAutoCommitMode();
			// Prefers the accessor's failure message as the exception text when one is present.
			if (accessorException.hasAccessFailureMessage()) {
				throw new TTransactionModeChangeException(
						accessorException.getAccessFailureMessage().toString(),
						accessorException);
			} else {
				throw new TTransactionModeChangeException(
						"Local transaction mode could not be established. Falling back to autocommit mode!",
						accessorException);
			}
		}
	}

	public synchronized boolean usesLocalTransactionMode() {
		return (transactionMode == transactionModeMap
				.get(LOCAL_TRANSACTION_MODE));
	}

	public synchronized boolean usesGlobalTransactionMode() {
		return (transactionMode == transactionModeMap
				.get(GLOBAL_TRANSACTION_MODE));
	}

	/**
	 * Like the two setters below, this is allowed only in autocommit; the values are picked up
	 * when useLocalTransactionMode writes the isolation mode into its connect statement.
	 */
	public synchronized void resetIsolationMode() {
		TContractVerifier.precondition(usesAutoCommitMode(),
				"Isolation Mode can only be changed during autocommit mode!");
		isolationMode.reset();
	}

	public synchronized void setIsolationLevel(TIsolationLevel isolationLevel) {
		TContractVerifier.precondition(usesAutoCommitMode(),
				"Isolation Level can only be changed during autocommit mode!");
		isolationMode.setIsolationLevel(isolationLevel);
	}

	public synchronized void setLockwaitMode(TLockwaitMode lockwaitMode) {
		TContractVerifier.precondition(usesAutoCommitMode(),
				"Lockwait Mode can only be changed during autocommit state!");
		isolationMode.setLockwaitMode(lockwaitMode);
	}

	/**
	 * Returns the level that was set explicitly. If none was set, it returns the default for the
	 * current mode; in global mode only a trace is written and null is returned.
	 */
	public synchronized TIsolationLevel getIsolationLevel() {
		TIsolationLevel isolationLevel = isolationMode.getIsolationLevel();

		if (isolationLevel == null) {
			if (usesLocalTransactionMode()) {
				isolationLevel = TIsolationMode.DEFAULT_LOCAL_TRANSACTION_MODE.getIsolationLevel();
			} else if (usesAutoCommitMode()) {
				isolationLevel = TIsolationMode.DEFAULT_AUTO_COMMIT_MODE.getIsolationLevel();
			} else {
				TTrace.trace(this, "Unsopported transaction mode!");
			}
		}

		return isolationLevel;
	}

	/**
	 * Uses the same fallback as getIsolationLevel, applied to the lockwait mode.
	 */
	public synchronized TLockwaitMode getLockwaitMode() {
		TLockwaitMode lockwaitMode = isolationMode.getLockwaitMode();

		if (lockwaitMode == null) {
			if (usesLocalTransactionMode()) {
				lockwaitMode = TIsolationMode.DEFAULT_LOCAL_TRANSACTION_MODE.getLockwaitMode();
			} else if (usesAutoCommitMode()) {
				lockwaitMode = TIsolationMode.DEFAULT_AUTO_COMMIT_MODE.getLockwaitMode();
			} else {
				TTrace.trace(this, "Unsopported transaction mode!");
			}
		}

		return lockwaitMode;
	}

	/**
	 * Delegates to whichever mode object is current, so the same statement receives different mode
	 * data depending on the last switch.
	 */
	public synchronized void writeModeTo(TCommandStatement commandStatement) {
		transactionMode.writeTo(commandStatement);
	}

	public synchronized void writeModeTo(URLConnection urlConnection) {
		transactionMode.writeTo(urlConnection);
	}

	/**
	 * The current mode object reads mode data from the response. The update exception it may throw
	 * is wrapped by TAbstractInvocation.
	 */
	public synchronized void updateModeFrom(TInputStream inputStream)
			throws TTransactionModeUpdateException {
		transactionMode.update(inputStream);

	}

	public synchronized boolean supports(TCommand command) {
		return transactionMode.supports(command);
	}

	/**
	 * Empty: leaving autocommit sends no command.
	 */
	private synchronized void releaseAutoCommitTransactionMode()
			throws TTransactionModeChangeException {
	}

	private synchronized void releaseLocalTransactionMode()
			throws TTransactionModeChangeException {
		/*
		 * Releases the local transaction mode by sending a disconnect. If the
		 * first attempt fails with a return value between 9490 and 9499, the
		 * disconnect is sent once more.
		 */
		if (usesLocalTransactionMode() && transaction == null) {

			/*
			 * This special case occurs, when the local transaction mode could
			 * not be established properly and a local transaction could not be
			 * created for example
			 */
			return;
		}

		// Reached only when a transaction exists. The precondition also rejects a transaction that
		// is already released, and any call outside local mode.
		TContractVerifier.precondition(usesLocalTransactionMode()
				&& !transaction.isReleased(),
						"Local transaction can only be released within active local transaction mode!");

		// Counts the sends, so the loop runs at most twice. If the first send fails with a
		// matching return value, attempt is 1 < 2 and the loop retries; if the second send fails,
		// attempt is 2 and the exception is thrown.
		int attempt = 0;
		boolean retry = true;
		while (retry) {
			try {
				attempt++;

				TCommandStatement statement = createCommandStatement();
				statement
				.addCommand(TCommand.DISCONNECT, new TCommandValue("*"));

				genericAccessor.execute(statement);
				retry = false;
			} catch (TAccessorException accessorException) {
				if (accessorException.hasAccessFailureMessage()) {
					TAccessFailureMessage message = accessorException
							.getAccessFailureMessage();
					message.getReturnValue();
					if ((attempt < 2)
							&& (message.matchesReturnValue("9490", "9499"))) {
						retry = true;
					} else {
						retry = false;
						throw new TTransactionModeChangeException(
								accessorException.getAccessFailureMessage()
								.toString(), accessorException);
					}
				} else {
					retry = false;
					throw new TTransactionModeChangeException(
							"Local transaction mode could not be released properly. Falling back to autocommit mode.",
							accessorException);
				}
			} finally {
				// Runs on every pass but cleans up only when no retry follows, that is after
				// success or just before an exception leaves. The session state is then reset and
				// the transaction marked released, even if the disconnect failed.
				if (!retry) {
					sessionState.reset();
					transaction.release();
				}
			}
		}
	}

	/**
	 * Empty: leaving global mode sends no command from here.
	 */
	private synchronized void releaseGlobalTransactionMode()
			throws TTransactionModeChangeException {
	}

	/**
	 * Creates one session state and one isolation mode and hands both to all three mode objects,
	 * so every mode sees the same settings; the coordinator starts in autocommit.
	 */
	private void initialize(TGenericAccessor genericAccessor) {
		this.genericAccessor = genericAccessor;
		sessionState = new TSessionState();
		isolationMode = new TIsolationMode();
		transactionModeMap = new HashMap();
		transactionModeMap.put(AUTOCOMMIT_TRANSACTION_MODE,
				new TAutoCommitTransactionMode(isolationMode, sessionState));
		transactionModeMap.put(LOCAL_TRANSACTION_MODE, new TLocalTransactionMode(
				isolationMode, sessionState));
		transactionModeMap.put(GLOBAL_TRANSACTION_MODE,
				new TGlobalTransactionMode(isolationMode, sessionState));
		transactionMode = (TTransactionMode) transactionModeMap
				.get(AUTOCOMMIT_TRANSACTION_MODE);
	}

	private TCommandStatement createCommandStatement() {
		return new TCommandStatement();
	}

	private TGenericAccessor genericAccessor = null;
	private TSessionState sessionState = null;
	private TIsolationMode isolationMode = null;
	private HashMap transactionModeMap = null;
	private TTransactionMode transactionMode = null;
	/**
	 * Non-null only between a successful local connect and the next useAutoCommitMode.
	 * releaseLocalTransactionMode uses a null value to recognise a local mode that failed to open.
	 */
	private TAbstractTransaction transaction = null;
}
