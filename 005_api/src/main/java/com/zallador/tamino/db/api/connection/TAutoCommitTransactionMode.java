package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.io.TStreamHeader;

import java.net.URLConnection;

import org.w3c.dom.Document;

/**
 * This class describes the auto-commit transaction state.
 * This transaction state is used as the default mode for all commands that are not specified separately.
 * This default behavior is changed as soon as a different transaction state is used.
 * If executed completely every command is committed immediately afterwards.
 * Because of that every command is its own transaction.
 * <p>
 */
public class TAutoCommitTransactionMode extends TTransactionMode {


  /**
   * Instantiates and initializes a <code>TAutoCommitTransactionMode</code> instance.
   */
  public TAutoCommitTransactionMode(TIsolationMode isolationMode, TSessionState sessionState) {
    super(isolationMode, sessionState);
  }

  public void writeTo(TCommandStatement statement) {
    // Only the isolation mode is written. Auto-commit adds no transaction parameters of its own to
    // the statement.
    getIsolationMode().writeTo(statement);
  }

  /**
   * Writes nothing to the connection in this mode.
   */
  public void writeTo(URLConnection connection){
  }

  public boolean supports(TCommand command) {
    // CURSOR, COMMIT and ROLLBACK are refused, because each command already commits on its own.
    // Every other command, and null, is accepted.
    if ((command != TCommand.CURSOR) &&
        (command != TCommand.COMMIT) &&
        (command != TCommand.ROLLBACK)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Executed when a dom declaration is requested.
   * @return <b>true</b>, if the DOM is valid and the process results in null-content, 
   *         <b>false</b> if the DOM is invalid in this transaction mode. 
   */
  protected boolean doUpdate(Document doc) {
    // Always accepted in this mode.
    return true;
  }

  /**
   * Executed when an update with the supplied resource is done.
   * @return <b>true</b>, if the update is possible and the process results in null-content, 
   *         <b>false</b> if the update is invalid in this transaction mode. 
   */
  protected boolean doUpdate(TStreamHeader resource) {
    // Always accepted in this mode.
    return true;
  }

  /**
   * Get the state name of this transaction state.
   *
   * @return The name describing the transaction state.
   */
  public String toString() {
    return "AutoCommit Transaction State.";
  }
}
