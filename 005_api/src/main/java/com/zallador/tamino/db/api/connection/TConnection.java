package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TNonXMLObjectAccessor;
import com.zallador.tamino.db.api.accessor.TSchemaDefinition2Accessor;
import com.zallador.tamino.db.api.accessor.TSchemaDefinition3Accessor;
import com.zallador.tamino.db.api.accessor.TStreamAccessor;
import com.zallador.tamino.db.api.accessor.TSystemAccessor;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;

/**
 * This interface defines the public methods of the Tamino connection.
 * <p>
 */
public interface TConnection {

  /**
   * Creates a new instance of <code>TStreamAccessor</code>.
   * The given <code>URL</code> is used to address Tamino.
   *
   * @param url                Location to access through the <code>TStreamAccessor</code>.
   * @return                   The new created <code>TStreamPAccessor</code> object.
   * @precondition !isClosed
   */
  public TStreamAccessor newStreamAccessor(TAccessLocation url);

  /**
   * Creates a new instance of <code>TNonXMLObjectAccessor</code>.
   * The given <code>TAccessLocation</code> is used to address Tamino.
   *
   * @param url                Location to access through the <code>TNonXMLObjectAccessor</code>.
   * @return                   The new created <code>TNonXMLObjectAccessor</code> object.
   * @precondition !isClosed
   */
  public TNonXMLObjectAccessor newNonXMLObjectAccessor(TAccessLocation url);

  /**
   * Creates a new instance of <code>TXMLObjectAccessor</code>.
   *
   * @param url                Location to access through the <code>TXMLObjectAccessor</code>.
   * @param objectModel        An object that specifies the underlying object model.
   * @return                    The new created <code>TXMLObjectAccessor</code> object.
   * @precondition !isClosed
   */
  public TXMLObjectAccessor newXMLObjectAccessor(TAccessLocation url, Object objectModel);

  /**
   * Creates a new instance of <code>TSchemaDefinition2Accessor</code>.
   *
   * @param objectModel        An object that specifies the underlying object model.
   * @return                    The new created <code>TSchemaDefinition2Accessor</code> object.
   * @precondition !isClosed
   */
  public TSchemaDefinition2Accessor newSchemaDefinition2Accessor(Object objectModel);

  /**
   * Creates a new instance of <code>TSchemaDefinition3Accessor</code>.
   *
   * @param objectModel        An object that specifies the underlying object model.
   * @return                    The new created <code>TSchemaDefinition3Accessor</code> object.
   * @precondition !isClosed
   */
  public TSchemaDefinition3Accessor newSchemaDefinition3Accessor(Object objectModel);



  /**
   * Creates a new instance of <code>TSystemAccessor</code>.
   *
   * @return    The new created <code>TSystemAccessor</code> object.
   * @precondition !isClosed
   */
  public TSystemAccessor newSystemAccessor();

  /**
   * Sets defaults for the transaction mode metadata and, if a transaction was not begin already, 
   * switches auto commit mode on. All running transactions are committed.
   * 
   * @throws TTransactionModeChangeException The execution of a transaction mode change is not allowed.
   * @precondition  !isClosed()
   */
  public void useAutoCommitMode() throws TTransactionModeChangeException;

  /**
   * Checks, whether the auto-commit modus is switched on or not.
   *
   * @return Flag denoting whether the auto-commit modus is switched on or not.
   *         true   - Auto commit modus is switched on.
   *         false  - Auto commit modus is switched off.
   * @precondition  !isClosed()
   */
  public boolean usesAutoCommitMode();

  /**
   * Activates the local transaction state and returns a corresponding <code>TLocalTransaction</code> instance.
   * The information about transactions is maintained by the <code>TLocalTransaction</code> instance to be used for all subsequent transaction oriented activities.
   *
   * @return Returns a local transaction instance, to be used for all local transaction oriented operations.
   * @throws TTransactionModeChangeException  The transaction mode change is not allowed.
   */
  public TLocalTransaction useLocalTransactionMode() throws TTransactionModeChangeException;

  /**
   * Checks, whether the local transaction modus is switched on or not.
   *
   * @return Flag denoting whether the local transaction modus is switched on or not.
   *         true   - The local transaction modus is switched on.
   *         false  - The local transaction modus is switched off.
   * @precondition  !isClosed()
   */
  public boolean usesLocalTransactionMode();

  /**
   * Sets default transaction state for this connection settings.
   *
   * @throws  TTransactionModeChangeException The operation could not be executed successfully at the server.
   * @precondition  !isClosed()
   */
  public void reset() throws TTransactionModeChangeException;

  /**
   * When in auto commit modus statements are executed in their own local transaction.
   * In this case the isolation mode is true.
   *
   * @param isolationLevel  The isolation level to be used for this auto commit modus statements.
   * @throws  TTransactionModeChangeException The isolation level could not be set at the server.
   * @precondition  !isClosed()
   */
  public void setIsolationLevel(TIsolationLevel isolationLevel) throws TTransactionModeChangeException;

  /**
   * When in auto commit modus statements are executed in their own local transaction.
   * In this case the lockwait mode is true.
   *
   * @param lockwaitMode  The lockwait mode to be used for this auto commit modus statements.
   * @precondition  !isClosed()
   */
  public void setLockwaitMode(TLockwaitMode lockwaitMode);

  /**
   * When in auto commit mode statements are executed in their own local transaction.
   * In this case the isolation mode is true. The isolation mode determine whether
   * dirty read statements from concurrent transactions are visible.
   *
   * @return the current isolation level to be used for the auto commit modus statements of this connection.
   * @precondition  !isClosed()
   */
  public TIsolationLevel getIsolationLevel();

  /**
   * Returns the current lockwait mode of this connection.
   *
   * @return The current lockwait mode.
   * @precondition  !isClosed()
   */
  public TLockwaitMode getLockwaitMode();

  /**
   * Closes the current connection to Tamino.
   * After closing this instance must not be used any longer.
   *
   * @throws TConnectionCloseException The closing of the connection failed.
   * @precondition !isClosed()
   */
  public void close() throws TConnectionCloseException;

  /**
   * Determines whether the connection is already closed.
   *
   * @return Flag indicating whether the connection is already closed or not:
   *         true   - connection is closed.
   *         false  - connection is still open.
   */
  public boolean isClosed();

}
