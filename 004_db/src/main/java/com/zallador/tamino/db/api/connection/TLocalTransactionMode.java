/*
 * Runs a connection inside a local transaction. begin sends CONNECT with a mode taken from the
 * preferences, commit and rollback send COMMIT or ROLLBACK and wrap accessor failures in a
 * TTransactionException, and end sends DISCONNECT and releases the mode. All commands go through
 * the inherited generic accessor, and writeTo adds the session state to each statement and stream
 * header. Transaction parameters are attached to CONNECT and to the first statement after CONNECT,
 * COMMIT or ROLLBACK, so each new transaction starts again with them. commit and rollback require
 * that the mode has not been released.
 */
package com.zallador.tamino.db.api.connection;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.accessor.TAccessorException;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.command.TCommandValue;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.io.TStreamHeader;

public class TLocalTransactionMode extends TTransactionMode implements TLocalTransaction
{
    /**
     * Create a local TX mode.
     * Do not forget to call begin(), default is unconnected state
     */
    public TLocalTransactionMode(TTransactionModeCoordinator coordinator)
    {
      super(coordinator);
      firstCommandInTransaction = false;
    }

  /**
   * Begin the local transaction.
   */
  public synchronized void begin()
    throws TAccessorException
  {
    TCommandStatement statement;
    String connectValue = TPreference.getInstance().getLocalTransactionConnectMode();
    // A missing preference falls back to the "*" value that the other commands here also use.
    connectValue = null != connectValue ? connectValue : "*";
    statement = new TCommandStatement(TCommand.CONNECT, new TCommandValue(connectValue));
    getGenericAccessor().execute(statement);
    // use() is reached only after CONNECT succeeds; an accessor failure leaves it uncalled.
    use();
  }

  /**
   * Terminates the transaction.
   */
  public synchronized void end()
    throws TAccessorException
  {
    TCommandStatement statement = new TCommandStatement(TCommand.DISCONNECT, new TCommandValue("*"));
    getGenericAccessor().execute(statement);
    // release() is skipped when DISCONNECT throws.
    release();
  }

  /**
   * Commit the transaction, if all is well.
   */
  public synchronized void commit()
    throws TTransactionException
  {
    Precondition.check(!isReleased(), "Precondition Violation. Local transaction has already been released!");
    
    if ( logger.isLoggable(Level.FINE) )
    {
      logger.fine("commit");
    }
    TCommandStatement statement = new TCommandStatement(TCommand.COMMIT, new TCommandValue("*"));
    try
    {
      getGenericAccessor().execute(statement);
    } catch (TAccessorException e)
    {
      throw new TTransactionException(TConnectionMessages.TAJCNE0204, e);
    }
  }

  /**
   * Roll back the transaction.
   */
  public synchronized void rollback()
    throws TTransactionException
  {
    Precondition.check(!isReleased(), "Precondition Violation. Local transaction has already been released!");
    
    if ( logger.isLoggable(Level.WARNING) )
    {
      logger.warning("rollback");
    }
    TCommandStatement statement = new TCommandStatement(TCommand.ROLLBACK, new TCommandValue("*"));
    try
    {
      getGenericAccessor().execute(statement);
    } catch (TAccessorException e)
    {
      throw new TTransactionException(TConnectionMessages.TAJCNE0205, e);
    }
  }

  public void writeTo(TCommandStatement statement)
  {
    getSessionState().writeTo(statement);
    TCommand command = statement.getCommand();
    if ((command == TCommand.CONNECT) || firstCommandInTransaction)
      getTransactionParameters().writeTo(statement);

    // COMMIT and ROLLBACK end one transaction and start the next, so the following statement
    // carries the parameters again; for example COMMIT and then INSERT gets them, but a second
    // INSERT does not.
    if (  (command == TCommand.CONNECT) || 
          (command == TCommand.COMMIT) ||
          (command == TCommand.ROLLBACK) )
      firstCommandInTransaction = true;
    else
      firstCommandInTransaction = false;
  }

  public void writeTo(TStreamHeader streamHeader)
  {
    getSessionState().writeTo(streamHeader);
  }

  public boolean supports(TCommand command)
  {
    // Only CONNECT is refused; begin sends it on its own.
    if (command == TCommand.CONNECT)
      return false;
    else
      return true;
  }

  protected void doUpdate(TStreamHeader streamHeader)
    throws TSessionStateUpdateException
  {
    // Delegates to the session state, which accepts a header only if it starts a session or keeps
    // the session id while changing the key, and otherwise throws.
    getSessionState().update(streamHeader);
  }

  public String toString()
  {
    return new StringBuffer("Local Transaction Mode.\n").append(getSessionState().toString()).toString();
  }

  //
  // Instance variables.
  //
  private boolean firstCommandInTransaction=false;


  //
  // Static variables
  //
  private final static boolean PRE_CHECK = Precondition.isEnabled(TLocalTransactionMode.class);
  private final static boolean POST_CHECK = Postcondition.isEnabled(TLocalTransactionMode.class);
  
  private final static String LOG_NAME = LoggerUtil.getThisClassName();
  private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.15 $");

}
