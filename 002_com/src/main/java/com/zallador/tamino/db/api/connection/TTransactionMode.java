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
import com.zallador.tamino.db.api.common.TAccessFailureException;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamHeader;

/**
 * Class <code>TTransactionMode</code> represents a basic transaction mode.<p>
 * <br>A transaction mode coordinates different characteristics within 
 * a Tamino server transaction in an abstract way. 
 * These characteristics are:
 * <ul>
 * 		<li><code>TSessionState</code>,</li>
 * 		<li><code>TTransactionParameter</code> values and</li>
 *      <li><code>TCommandParameter</code> values</li>
 * </ul>
 * that are needed per server stream (<code>TCommandStream</code>, 
 * <code>TQuery.TResultStream</code>). These parameter are coordinated 
 * per abstract mode within the corresponding operations (<code>begin()</code> and 
 * <code>end()</code> as well as <code>update()</code> and 
 * <code>writeTo(TCommandStatement)</code>. In addition, a transaction mode 
 * method <code>supports(command)</code> is defined that gives true if the current 
 * transaction mode supports the given <code>TCommand</code> object.
 */

public abstract class TTransactionMode implements TTransaction {

	private TTransactionParameters transactionParameters = null;
	private TSessionState sessionState = null;
	private boolean isReleased = false;
	private TTransactionModeCoordinator transactionModeCoordinator = null;

	private final static boolean PRE_CHECK = Precondition.isEnabled (TTransactionMode.class);
	private final static boolean POST_CHECK = Postcondition.isEnabled (TTransactionMode.class);

	private static final String LOG_NAME = LoggerUtil.getThisClassName ();
	private static Logger logger = LoggerFactory.getLogger (LOG_NAME, "$Revision: 1.25 $");

	/**
	 * Construtor for the basic TTransactionMode.
	 * 
	 * @param transactionModeCoordinator
	 *            instance of TTransactionModeCoordinator
	 */
	public TTransactionMode (TTransactionModeCoordinator transactionModeCoordinator) {
		// The coordinator owns the session state, the transaction parameters and the accessor. The
		// getters below delegate to it, so all modes of one coordinator share the same objects.
		this.transactionModeCoordinator = transactionModeCoordinator;
	}

	/**
	 * Updates the transaction mode values with the values from the stream depending on transaction type. Executed with
	 * the response header.
	 * 
	 * @param stream
	 *            stream of the command response
	 * @throws TTransactionModeUpdateException
	 *             error on transaction update
	 */
	public void update (TInputStream stream) throws TTransactionModeUpdateException {
		try {
			// Only session state conflicts are caught here; they are turned into a
			// TTransactionModeUpdateException.
			doUpdate (stream.getHeader ());
		} catch (TSessionStateUpdateException sue) {
			if (logger.isLoggable (Level.WARNING)) {
				logger.warning ("Transaction mode cannot be updated." + sue);
			}
			// When stream.isGiven() is true, the failure is reported as an access failure built
			// from the stream (TAJCNE0208). Otherwise the session exception itself is the cause
			// (TAJCNE0210).
			if (stream.isGiven ()) {
				TAccessFailureException e = new TAccessFailureException (stream);
				throw new TTransactionModeUpdateException (TConnectionMessages.TAJCNE0208, e);
			}
			throw new TTransactionModeUpdateException (TConnectionMessages.TAJCNE0210, sue);
		}
	}

	/**
	 * Each mode decides how the response header changes its state; a rejected session update
	 * surfaces as TSessionStateUpdateException.
	 */
	protected abstract void doUpdate (TStreamHeader header) throws TSessionStateUpdateException;

	/**
	 * Coordinates the transaction mode values to be set based on the transaction type.
	 * 
	 * @param statement
	 *            statement to update with the correct parameters
	 */
	public abstract void writeTo (TCommandStatement statement);

	/**
	 * Checks if the command is supported by the transaction.
	 * 
	 * @param command
	 *            command to test if it is supported
	 */
	public abstract boolean supports (TCommand command);

	/**
	 * Checks if the command needs the sessionID and sessionKey
	 * 
	 * @param command
	 *            command to test if sessionID and sessionKey is needed
	 */
	public abstract boolean needsSessionState (TCommand command); 
	 
	/**
	 * Starts this transaction mode.
	 * 
	 * @throws TAccessorException
	 *             error on accessing the database 
	 */
	public abstract void begin () throws TAccessorException;

	/**
	 * Ends this transaction mode.
	 * 
	 * @throws TAccessorException
	 *             error on database access
	 */
	public abstract void end () throws TAccessorException;

	/**
	 * Gets transaction parameters associated with parent transaction mode coordinator.
	 * 
	 * @return transaction parameters associated with parent transaction mode coordinator.
	 */
	public TTransactionParameters getTransactionParameters () {
		return transactionModeCoordinator.getTransactionParameters ();
	}

	/**
	 * Gets session state associated with parent transaction mode coordinator.
	 * 
	 * @return session state associated with parent transaction mode coordinator.
	 */
	public TSessionState getSessionState () {
		return transactionModeCoordinator.getSessionState ();
	}

	/**
	 * Gets generic accessor associated with parent transaction mode coordinator.
	 * 
	 * @return generic accessor associated with parent transaction mode coordinator.
	 */
	protected TGenericAccessor getGenericAccessor () {
		return transactionModeCoordinator.getGenericAccessor ();
	}

	/**
	 * use() and release() only flip a flag. The coordinator sets it when it ends a mode and checks
	 * it before releasing a local or global mode.
	 */
	protected void use () {
		isReleased = false;
	}

	/**
	 * Frees the use of the transaction mode.
	 */
	protected void release () {
		isReleased = true;
	}

	protected boolean isReleased () {
		return isReleased;
	}
}
