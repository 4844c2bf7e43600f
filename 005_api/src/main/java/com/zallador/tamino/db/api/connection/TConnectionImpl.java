package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TAccessorFactory;
import com.zallador.tamino.db.api.accessor.TGenericAccessor;
import com.zallador.tamino.db.api.accessor.TNonXMLObjectAccessor;
import com.zallador.tamino.db.api.accessor.TSchemaDefinition2Accessor;
import com.zallador.tamino.db.api.accessor.TSchemaDefinition3Accessor;
import com.zallador.tamino.db.api.accessor.TStreamAccessor;
import com.zallador.tamino.db.api.accessor.TSystemAccessor;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.common.TContractVerifier;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.common.TTrace;
import com.zallador.tamino.db.api.invocation.TInvocation;
import com.zallador.tamino.db.api.response.TResponseBuilder;
import com.zallador.tamino.db.api.response.TResponseBuilderFactory;

/**
 * Implementation of the <code>TConnection</code> interface.
 *
 * <p>
 */
public class TConnectionImpl implements TConnection {
  /**
   * Creates a new <code>TConnection</code> instance.
   *
   * @param invocation The invocation, which creates a method call to communicate with the server.
   */
  protected TConnectionImpl(TInvocation invocation) {
    this.invocation = invocation;
    accessorFactory = TAccessorFactory.getInstance();
    responseBuilderFactory = TResponseBuilderFactory.getInstance();

    // Generic Accessor initialization
    Object defaultObjectModel = TPreference.getInstance().getDefaultObjectModel();
    // The generic accessor always uses the default object model read at construction, whatever
    // models are later passed to the accessor factories.
    TResponseBuilder xmlResponseBuilder = responseBuilderFactory.newResponseBuilder(defaultObjectModel, invocation);
    TAccessLocation  accessLocation     = TAccessLocation.newInstance("");
    // The coordinator needs the generic accessor, so the accessor must be built first. The
    // coordinator is then handed to the invocation, which all accessors of this connection share.
    TGenericAccessor genericAccessor    = accessorFactory.newGenericAccessor(accessLocation, invocation, xmlResponseBuilder);

    // Transaction mode coordination for this invocation
    transactionModeCoordinator = new TTransactionModeCoordinatorImpl(genericAccessor);
    this.invocation.setTransactionModeCoordinator(transactionModeCoordinator);
  }

  /**
   * Creates a new instance of <code>TStreamAccessor</code>.
   * The given <code>URL</code> is used to address Tamino.
   *
   * @param url                Location to access (<code>url</code> might be null).
   * @return                   The new created <code>TStreamAccessor</code> object.
   * @precondition !isClosed
   */
  public TStreamAccessor newStreamAccessor(TAccessLocation url) {
    // Every public method checks this first. Closed state comes from the invocation, so closing
    // the invocation directly also makes this connection count as closed.
    TContractVerifier.precondition(!isClosed(), "Connection is already closed!");
    return accessorFactory.newStreamAccessor(url, invocation);
  }


  /**
   * Creates a new instance of <code>TNonXMLObjectAccessor</code>.
   * An additional <code>URL</code> is used to address Tamino.
   *
   * @param url                Where to access Tamino (<code>url</code> might be null).
   * @return                   The new created <code>TNonXMLObjectAccessor</code> object.
   * @precondition !isClosed
   */
  public TNonXMLObjectAccessor newNonXMLObjectAccessor(TAccessLocation url) {
    TContractVerifier.precondition(!isClosed(), "Connection is already closed!");
    return accessorFactory.newNonXMLObjectAccessor(url, invocation, responseBuilderFactory.newResponseBuilder(TPreference.getInstance().getDefaultObjectModel(), invocation));
  }

  /**
   * Creates a new instance of <code>TXMLObjectAccessor</code>.
   * The given <code>TAccessLocation</code> is used to address Tamino.
   *
   * @param url                Where to access Tamino (<code>url</code> might be null).
   * @param objectModel        An object that specifies the underlying object model.
   * @return                   The new created <code>TXMLObjectAccessor</code> object.
   * @precondition !isClosed
   */
  public TXMLObjectAccessor newXMLObjectAccessor(TAccessLocation url, Object objectModel) {
    TContractVerifier.precondition(!isClosed(), "Connection is already closed!");
    // Delegates to newStreamAccessor, which repeats the closed check.
    TStreamAccessor streamAccessor = newStreamAccessor(url);
    return accessorFactory.newXMLObjectAccessor(streamAccessor, responseBuilderFactory.newResponseBuilder(objectModel, invocation));
  }

  /**
   * Creates a new instance of <code>TSchemaDefinition2Accessor</code>.
   *
   * @param objectModel        An object that specifies the underlying object model.
   * @return                   The new created <code>TSchemaDefinition2Accessor</code> object.
   * @precondition !isClosed
   */
  public TSchemaDefinition2Accessor newSchemaDefinition2Accessor(Object objectModel) {
    TContractVerifier.precondition(!isClosed(), "Connection is already closed!");
    // Schema accessors are always bound to the location "ino:collection"; callers cannot choose
    // another.
    TStreamAccessor streamAccessor = newStreamAccessor(TAccessLocation.newInstance("ino:collection"));
    return accessorFactory.newSchemaDefinition2Accessor(streamAccessor, responseBuilderFactory.newResponseBuilder(objectModel, invocation));
  }

  /**
   * Creates a new instance of <code>TSchemaDefinition3Accessor</code>.
   *
   * @param objectModel        An object which specifies the underlying object model.
   * @return                   The new created <code>TSchemaDefinition3Accessor</code> object.
   * @precondition !isClosed
   */
  public TSchemaDefinition3Accessor newSchemaDefinition3Accessor(Object objectModel) {
    TContractVerifier.precondition(!isClosed(), "Connection is already closed!");
    TStreamAccessor streamAccessor = newStreamAccessor(TAccessLocation.newInstance("ino:collection"));
    // Same fixed location as the version-2 schema accessor.
    return accessorFactory.newSchemaDefinition3Accessor(streamAccessor, responseBuilderFactory.newResponseBuilder(objectModel, invocation));
  }

  /**
   * Creates a new instance of <code>TSystemAccessor</code>.
   *
   * @return    The new created <code>TSystemAccessor</code> object.
   * @precondition !isClosed
   */
  public TSystemAccessor newSystemAccessor() {
    TContractVerifier.precondition(!isClosed(), "Connection is already closed!");
    return accessorFactory.newSystemAccessor(invocation, responseBuilderFactory.newResponseBuilder(TPreference.getInstance().getDefaultObjectModel(), invocation));
  }

  /**
   * Sets defaults for the transaction metadata and, if a transaction was not begin already, 
   * switches auto commit transaction state on. All running transactions are committed.
   *
   * @throws TTransactionModeChangeException The execution of a commit or rollback request is not allowed.
   * @precondition  !isClosed()
   */
  public void useAutoCommitMode() throws TTransactionModeChangeException {
    TContractVerifier.precondition(!isClosed(), "Connection is already closed!");
    TTrace.trace(this, "useAutoCommitMode");
    // Delegates to the coordinator, which decides whether the change is allowed and may throw.
    transactionModeCoordinator.useAutoCommitMode();
  }

  /**
   * Checks, whether the auto-commit modus is switched on or not.
   *
   * @return Flag denoting whether the auto-commit modus is switched on or not.
   *         true   - Auto-commit modus is switched on.
   *         false  - Auto-commit modus is switched off.
   * @precondition  !isClosed()
   */
  public boolean usesAutoCommitMode() {
    TContractVerifier.precondition(!isClosed(), "Connection is already closed!");
    return transactionModeCoordinator.usesAutoCommitMode();
  }

  /**
   * Activates the local transaction state and returns a corresponding <code>TLocalTransaction</code> instance.
   * The information about transactions is maintained by the <code>TLocalTransaction</code> instance to be used for all subsequent transaction oriented activities.
   *
   * @return Returns a local transaction instance, to be used for all local transaction oriented operations.
   * @throws TTransactionModeChangeException  The transaction mode change is not allowed.
   * @precondition  !isClosed()
   */
  public TLocalTransaction useLocalTransactionMode() throws TTransactionModeChangeException {
    TContractVerifier.precondition(!isClosed(), "Connection is already closed!");
    TTrace.trace(this, "useLocalTransactionMode");
    return transactionModeCoordinator.useLocalTransactionMode();
  }

  /**
   * Checks, whether the local transaction modus is switched on or not.
   *
   * @return Flag denoting whether the local transaction modus is switched on or not.
   *         true   - Local transaction modus is switched on.
   *         false  - Local transaction modus is switched off.
   * @precondition  !isClosed()
   */
  public boolean usesLocalTransactionMode() {
    TContractVerifier.precondition(!isClosed(), "Connection is already closed!");
    return transactionModeCoordinator.usesLocalTransactionMode();
  }

  /**
   * Sets default transaction state for this connection settings.
   *
   * @throws  TTransactionModeChangeException The operation could not be executed successfully due to a set local transaction.
   * @precondition  !isClosed()
   */
  public void reset() throws TTransactionModeChangeException {
    TContractVerifier.precondition(!isClosed(), "Connection is already closed!");
    // Switches to auto-commit before resetting the isolation mode. If the switch throws, the
    // isolation mode is left unchanged.
    transactionModeCoordinator.useAutoCommitMode();
    transactionModeCoordinator.resetIsolationMode();
  }

  /**
   * When in auto commit modus statements are executed in their own local transaction.
   * In this case the isolation mode is true.
   *
   * @param isolationLevel  The isolation level to be used for this auto commit modus statements.
   * @precondition  !isClosed
   */
  public void setIsolationLevel(TIsolationLevel isolationLevel) {
    TContractVerifier.precondition(!isClosed(), "Connection is already closed!");
    // Unlike the interface declaration, this implementation declares no
    // TTransactionModeChangeException.
    transactionModeCoordinator.setIsolationLevel(isolationLevel);
  }

  /**
   * When in auto commit modus statements are executed in their own local transaction.
   * In this case the lockwait mode is true.
   *
   * @param lockwaitMode  The lockwait mode to be used for this auto commit modus statements.
   * @precondition  !isClosed
   */
  public void setLockwaitMode(TLockwaitMode lockwaitMode) {
    TContractVerifier.precondition(!isClosed(), "Connection is already closed!");
    transactionModeCoordinator.setLockwaitMode(lockwaitMode);
  }

  /**
   * When in auto commit mode statements are executed in their own local transaction.
   * In this case the isolation mode is true. The isolation mode determine whether
   * dirty read statements from concurrent transactions are visible.
   *
   * @return    The current isolation level to be used for the auto commit modus statements of this connection.
   * @precondition  !isClosed
   */
  public TIsolationLevel getIsolationLevel() {
    TContractVerifier.precondition(!isClosed(), "Connection is already closed!");
    return transactionModeCoordinator.getIsolationLevel();
  }

  /**
   * Returns the current lockwait mode of this connection.
   *
   * @return   The current lockwait mode.
   * @precondition  !isClosed()
   */
  public TLockwaitMode getLockwaitMode(){
    TContractVerifier.precondition(!isClosed(), "Connection is already closed!");
    return transactionModeCoordinator.getLockwaitMode();
  }

  /**
   * Closes the current connection to Tamino and the invocation of this session.
   * After closing this instance must not be used any longer.
   *
   * @throws TConnectionCloseException The closing of the connection failed.
   * @precondition  !isClosed()
   */
  public void close() throws TConnectionCloseException {
    // Locks the same monitor as isClosed, so the check and the close happen as one step for other
    // threads. The nested isClosed calls re-enter the lock, since Java monitors are reentrant.
    synchronized(transactionModeCoordinator) {
      TContractVerifier.precondition(!isClosed(), "Connection is already closed!");
      TTrace.trace(this, "close");

      try {
        // Returns to auto-commit before closing the invocation, so running transactions are
        // committed first. If that fails, the invocation is never closed and the connection stays
        // open.
        useAutoCommitMode();
        invocation.close();
      } catch (Exception exception) {
        // Checked and unchecked failures alike are wrapped. The precondition violation above is
        // not, since it is thrown outside the try.
        throw new TConnectionCloseException("Exception during closing the connection!", exception);
      }
    }
  }

  /**
   * Determines whether the connection is already closed.
   *
   * @return Flag indicating whether the connection is already closed or not.
   *         true   - connection is closed.
   *         false  - connection is still open.
   */
  public boolean isClosed() {
    synchronized (transactionModeCoordinator) {
      // Uses the same lock as close, so a close in progress finishes before this answers.
      return invocation.isClosed();
    }
  }

  // Co-interface instance members
  private TInvocation invocation = null;

  // Instance members
  private TTransactionModeCoordinator transactionModeCoordinator = null;
  private TResponseBuilderFactory responseBuilderFactory = null;
  private TAccessorFactory        accessorFactory        = null;

}
