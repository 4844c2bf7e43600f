/*
 * Retries a command after a session or transaction-mode failure by opening a fresh connection and
 * replaying the original command. prepare stores a clone of each outgoing statement and its
 * target. wrapUpAfterSessionModeUpdate tracks the last CONNECT statement and whether the session
 * is at a clean point. retryAfterSessionModeUpdate uses that shared state to replay the connect
 * and then the prepared command. The other two methods read fields that prepare sets, so it has to
 * run first.
 */
package com.zallador.tamino.db.api.invocation;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.common.TException;
import com.zallador.tamino.db.api.connection.TTransactionModeUpdateException;
import com.zallador.tamino.db.api.io.TInputStream;

public class TInvocationRetryOnConnectionTimeoutHandler extends TAbstractInvocationRetryHandler {
  
  public TInvocationRetryOnConnectionTimeoutHandler () {
  }
 
  @Override
  public void prepare (TRetryInvocation invocation, TCommandStatement command, String collection, String doctype, String docname, boolean useTransaction) {
    if (logger.isLoggable (Level.FINE)) {
      logger.fine ("prepare called for session timeout retry handler");
    }
    // A clone is kept, so the statement replayed later is the one captured here, even if the
    // caller changes its own object afterwards.
    preparedCommandStatement = (command != null) ? (TCommandStatement) command.clone() : null;
    preparedCollection = collection;
    preparedDoctype = doctype;
    preparedDocname = docname;
    preparedUseTransactionMode = useTransaction;
  }
 
  @Override
  public TInputStream retryAfterSessionModeUpdate (TRetryInvocation invocation, TCommandStatement command, TInputStream preparedInputStream, TTransactionModeUpdateException cause) {
    if (logger.isLoggable (Level.FINE)) {
      logger.fine ("Retry after session timeout!");
    }
    TInputStream result = null;
    // A retry is attempted only when the last wrap-up saw a CONNECT, COMMIT or ROLLBACK, so no
    // uncommitted transactional work is lost by reconnecting; otherwise the result is null.
    if (connectClean) {
      try {
        if (logger.isLoggable (Level.FINE)) {
          logger.fine ("We recognized a re-connect situation");
        }
        if (connectCommandStatement == null) {
          if (logger.isLoggable (Level.FINE)) {
            logger.fine ("no previous connect command available to attempt re-connect");
          }
          throw new TInvocationException (new TInvocationMessages().createTResourceId (getLocale(), TInvocationMessages.TAJIVE0315), cause, getLocale());
        }
        if (preparedCommandStatement.getCommand().equals(TCommand.DISCONNECT)) {
          if (logger.isLoggable (Level.FINE)) {
            logger.fine ("current command is a disconnect, no need to re-connect");
          } 
          throw new TInvocationException (new TInvocationMessages().createTResourceId (getLocale(), TInvocationMessages.TAJIVE0316), cause, getLocale());
        }
        // The session state is cleared before the stored connect statement is replayed, so that
        // the replay opens a new session instead of reusing the lost one.
        invocation.getTransactionModeCoordinator().resetSessionState();
        result = invocation.doInvoke(connectCommandStatement, preparedCollection, preparedDoctype, preparedDocname, preparedUseTransactionMode);
        try {
          invocation.getTransactionModeCoordinator().updateModeFrom (result);
        } catch (TException internalSevExc) {
          if (logger.isLoggable (Level.FINE)) {
            logger.fine ("shouldn't happen: Exception after re-connect");
          } 
          throw new TInvocationException (new TInvocationMessages().createTResourceId (getLocale(), TInvocationMessages.TAJIVE0312), internalSevExc, getLocale());
        }
        // The transaction mode just read from the reconnect result is written into the prepared
        // statement, so the re-invoked command runs in the new session's mode.
        command = preparedCommandStatement;
        invocation.getTransactionModeCoordinator().writeModeTo (command);
        if (logger.isLoggable (Level.FINE)) {
            logger.fine ("We are about to re-invoke the original command");
        }
        if (logger.isLoggable (Level.FINE)) {
            logger.fine ("  the command is: " + command.toString());
        }
        result = invocation.doInvoke(command, preparedCollection, preparedDoctype, preparedDocname, preparedUseTransactionMode);
        try {
          invocation.getTransactionModeCoordinator().updateModeFrom (result);
        } catch (TException internalSevExc) {
          if (logger.isLoggable (Level.FINE)) {
            logger.fine ("shouldn't happen: Exception after re-invocation");
          } 
          throw new TInvocationException (new TInvocationMessages().createTResourceId (getLocale(), TInvocationMessages.TAJIVE0313), internalSevExc, getLocale());
        }
      } catch (TInvocationException tie) {
        // no result
        result = null;
      }
    } 
    // else null as result
    return result;
  }
  
  @Override
  public void wrapUpAfterSessionModeUpdate (TRetryInvocation invocation, TCommandStatement command) {
    if (logger.isLoggable (Level.FINE)) {
      logger.fine ("wrap-up called for session timeout retry handler");
    }
    // Without transaction mode, connectClean keeps its old value; it starts false, so such a
    // handler never retries.
    if (preparedUseTransactionMode) {
      // The flag is reset on each call, so after CONNECT followed by a query it is false, and a
      // timeout on the next command returns null.
      connectClean = false;
      if (command != null) {
        TCommand tCommand = command.getCommand();
        if (tCommand == TCommand.CONNECT) {
          // The statement stored by prepare for this CONNECT is kept as the one to replay on
          // reconnect.
          connectCommandStatement = preparedCommandStatement;
        }
        if ((tCommand == TCommand.COMMIT) || (tCommand == TCommand.ROLLBACK) || (tCommand == TCommand.CONNECT)) {
          connectClean = true;
        }
      }
    } 
  }  
  
  private String preparedCollection = null;
  private String preparedDoctype = null;
  private String preparedDocname = null;
  private boolean preparedUseTransactionMode = false;
  private TCommandStatement preparedCommandStatement = null;
  private TCommandStatement connectCommandStatement = null;
  
  /**
   * This flag is true only while the last wrapped-up transactional command was CONNECT, COMMIT or
   * ROLLBACK.
   */
  private boolean connectClean = false;
  
  private static final String LOG_NAME = LoggerUtil.getThisClassName();
  private static Logger logger = LoggerFactory.getLogger (LOG_NAME, "$Revision: 1.10 $");
}
