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
 * Base for the transaction modes. Parameters, session state and accessor are always read from the
 * coupled coordinator, never from this object.
 */
public abstract class TTransactionMode implements TTransaction {
    private TTransactionParameters transactionParameters = null;
    private TSessionState sessionState = null;

    private boolean isReleased = false;

    // the TTransactionModeCoordinator to which this TTransactionMode is coupled.
    private TTransactionModeCoordinator transactionModeCoordinator = null;

    // instrumentation
    private static final boolean PRE_CHECK = Precondition.isEnabled(TTransactionMode.class);
    private static final boolean POST_CHECK = Postcondition.isEnabled(TTransactionMode.class);
    private final static String LOG_NAME = LoggerUtil.getThisClassName();
    private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.28 $");

  /**
   * Create a Transaction Mode Object.
   * @param transactionModeCoordinator TTransactionModeCoordinator
  */
  public TTransactionMode(TTransactionModeCoordinator transactionModeCoordinator) {
    this.transactionModeCoordinator = transactionModeCoordinator;
  }// of TTransactionMode


  /**
   * receive the stream and try to update the transaction mode state accordingly
   * @param inputStream
   * @throws TTransactionModeUpdateException
   */
  public void update(TInputStream inputStream)
    throws TTransactionModeUpdateException
  {

    // Locks on the shared coordinator, so updates by modes coupled to the same coordinator run one
    // at a time. A null coordinator fails here.
    synchronized (transactionModeCoordinator) {
      try {
        // the update method of the TransactionModes subclasses
        doUpdate( inputStream.getHeader() );
      }
      catch (TSessionStateUpdateException exc) {
        if ( logger.isLoggable(Level.WARNING))
        {
          logger.warning("Transaction mode cannot be updated."+exc);
        }
        // casting to the most specific lowest level
        // exception type
        if ( inputStream.isGiven() )
        {
          TAccessFailureException accExc = new TAccessFailureException(inputStream);
          throw new TTransactionModeUpdateException(
              TConnectionMessages.TAJCNE0208,
              accExc
          );
        }// of if
        else
        {
          throw new TTransactionModeUpdateException(
            TConnectionMessages.TAJCNE0210,
            exc
          );
        }// of if - else chain
      }// of catch
    }// of synchronized block
  }// of update

  /**
   * Subclasses apply the response header here. They run under the coordinator lock held by update.
   */
  protected abstract void doUpdate(TStreamHeader streamHeader)
    throws TSessionStateUpdateException;


  /**
   * this method shpuld be called when the infromation from a transaction
   * command intended to be send to the server should be written to the
   * command statement.
   * @param commandStatement TCommandStatement
   */
  public abstract void writeTo(TCommandStatement commandStatement);


  /**
   * Check if the TCommand can be executed in the current mode.
   * @param command TCommand
   * @return boolean
   */
  public abstract boolean supports(TCommand command);

  /**
   * returns whether a command is a statefull or stateless command.
   * @param command TCommand
   * @return boolean (flase) if a session state is supported but not needed,
   *                         (true) if a session state is needed.
   */
  public abstract boolean needsSessionState(TCommand command);

  public abstract void begin() throws TAccessorException;
  public abstract void end() throws TAccessorException;

  /**
   * Each getter delegates to the coordinator, so the result reflects its current state at call
   * time.
   */
  protected TTransactionModeCoordinator getTransactionModeCoordinator() {
    return transactionModeCoordinator;
  }

  public TTransactionParameters getTransactionParameters() {
    return transactionModeCoordinator.getTransactionParameters();
  }

  public TTransactionTimeoutParameters getTransactionTimeoutParameters() {
    return this.transactionModeCoordinator.getTransactionTimeoutParameters();
  }


  public TSessionState getSessionState() {
    return transactionModeCoordinator.getSessionState();
  }

  protected TGenericAccessor getGenericAccessor() {
    return transactionModeCoordinator.getGenericAccessor();
  }

  /**
   * "marks" this transaction mode as in use by the user.
   */
  protected void use() {
    // Only a flag; use and release do no locking and keep no count.
    isReleased = false;
  }// of use()

  /**
   * "marks" this transaction mode as not being used anymore.
   */
  protected void release() {
    isReleased = true;
  }// of release()

  /**
   * Checks whether this mode is released.
   */
  protected boolean isReleased() {
      return isReleased;
  }// of isReleased()

}// of TTransactionMode
