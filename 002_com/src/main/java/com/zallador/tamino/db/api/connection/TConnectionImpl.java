/*
 * Wraps one TInvocation as a database connection. The constructor wires a default generic accessor
 * into a TTransactionModeCoordinator, registers that coordinator with the invocation and only then
 * checks the server; the new...Accessor methods afterwards hand out accessors that share the same
 * invocation. Transaction mode, isolation and lock settings are all delegated to that single
 * coordinator. Every public method except isClosed first asserts the connection is open, and close
 * and isClosed synchronize on the coordinator so a close cannot interleave with a closed-state
 * test.
 */
package com.zallador.tamino.db.api.connection;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.accessor.TAbstractAccessor;
import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TAccessorFactory;
import com.zallador.tamino.db.api.accessor.TAdministrationAccessor;
import com.zallador.tamino.db.api.accessor.TGenericAccessor;
import com.zallador.tamino.db.api.accessor.TNonXMLObjectAccessor;
import com.zallador.tamino.db.api.accessor.TSchemaDefinition2Accessor;
import com.zallador.tamino.db.api.accessor.TSchemaDefinition3Accessor;
import com.zallador.tamino.db.api.accessor.TStreamAccessor;
import com.zallador.tamino.db.api.accessor.TSystemAccessor;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.invocation.TAbstractInvocation;
import com.zallador.tamino.db.api.invocation.TCommunicationException;
import com.zallador.tamino.db.api.invocation.TInvocation;
import com.zallador.tamino.db.api.response.TResponseBuilder;
import com.zallador.tamino.db.api.response.TResponseBuilderFactory;

public class TConnectionImpl implements TConnection {

  /**
   * Shared by every accessor created here; its closed state is the only closed state this class
   * reports.
   */
  private TInvocation invocation = null;
  /**
   * Built once in the constructor and used as the lock for close and isClosed, so it must be set
   * before either can run.
   */
  private TTransactionModeCoordinator transactionModeCoordinator = null;
  private TResponseBuilderFactory responseBuilderFactory = null;
  private TAccessorFactory accessorFactory = null;

  /**
   * Order matters: the response builder is made first, then the accessor that uses it, then the
   * builder is pointed back at that accessor. The server check runs last, after all wiring is
   * done. The cast requires the invocation to be a TAbstractInvocation, otherwise a
   * ClassCastException is thrown.
   */
  protected TConnectionImpl(TInvocation invocation) throws TCommunicationException {
    this.invocation = invocation;
    this.accessorFactory = TAccessorFactory.getInstance();
    this.responseBuilderFactory = TResponseBuilderFactory.getInstance();
    TResponseBuilder rb = responseBuilderFactory.newResponseBuilder(TPreference.getInstance().getDefaultObjectModel());
    TAccessLocation location = TAccessLocation.newInstance("");
    TGenericAccessor accessor = accessorFactory.newGenericAccessor(location, invocation, rb);
    this.transactionModeCoordinator = new TTransactionModeCoordinator(accessor);
    // Links the builder back to the accessor it serves; the same two-step wiring recurs in
    // newNonXMLObjectAccessor and newSystemAccessor.
    rb.setHelperAccessor((TAbstractAccessor) accessor);
    invocation.setTransactionModeCoordinator(transactionModeCoordinator);
    ((TAbstractInvocation) invocation).checkServerAvailabilityAndVersion();
  }

  public TStreamAccessor newStreamAccessor(TAccessLocation location) {
    Precondition.check(!isClosed(), "Connection is already closed!");
    // Stream accessors get no response builder; the other factory methods reuse a stream accessor
    // as the helper when they need one.
    return accessorFactory.newStreamAccessor(location, invocation);
  }

  public TNonXMLObjectAccessor newNonXMLObjectAccessor(TAccessLocation location) {
    Precondition.check(!isClosed(), "Connection is already closed!");
    TResponseBuilder responseBuilder = responseBuilderFactory.newResponseBuilder(TPreference.getInstance().getDefaultObjectModel());
    TNonXMLObjectAccessor accessor = accessorFactory.newNonXMLObjectAccessor(location, invocation, responseBuilder);
    responseBuilder.setHelperAccessor((TAbstractAccessor) accessor);
    return accessor;
  }

  public TXMLObjectAccessor newXMLObjectAccessor(TAccessLocation location, Object objectModel) {
    Precondition.check(!isClosed(), "Connection is already closed!");
    // Goes through newStreamAccessor, so the open check runs again there; the stream accessor is
    // both the builder's helper and the base of the XML accessor.
    TStreamAccessor helperAccessor = newStreamAccessor(location);
    TResponseBuilder responseBuilder = responseBuilderFactory.newResponseBuilder(objectModel, (TAbstractAccessor) helperAccessor);
    return accessorFactory.newXMLObjectAccessor(helperAccessor, responseBuilder);
  }

  public TSchemaDefinition2Accessor newSchemaDefinition2Accessor(Object objectModel) {
    Precondition.check(!isClosed(), "Connection is already closed!");
    // Both schema-definition accessors are fixed to the ino:collection location instead of taking
    // one from the caller, and differ only in the factory method used.
    TStreamAccessor helperAccessor = newStreamAccessor(TAccessLocation.newInstance("ino:collection"));
    TResponseBuilder responseBuilder = responseBuilderFactory.newResponseBuilder(objectModel, (TAbstractAccessor) helperAccessor);
    return accessorFactory.newSchemaDefinition2Accessor(helperAccessor, responseBuilder);
  }


  public TSchemaDefinition3Accessor newSchemaDefinition3Accessor(Object objectModel) {
    Precondition.check(!isClosed(), "Connection is already closed!");
    TStreamAccessor helperAccessor = newStreamAccessor(TAccessLocation.newInstance("ino:collection"));
    TResponseBuilder responseBuilder = responseBuilderFactory.newResponseBuilder(objectModel, (TAbstractAccessor) helperAccessor);
    return accessorFactory.newSchemaDefinition3Accessor(helperAccessor, responseBuilder);
  }

  public TSystemAccessor newSystemAccessor() {
    Precondition.check(!isClosed(), "Connection is already closed!");
    TResponseBuilder rb = responseBuilderFactory.newResponseBuilder(TPreference.getInstance().getDefaultObjectModel());
    // Each call creates a fresh generic accessor rather than reusing the one held by the
    // coordinator.
    TGenericAccessor accessor = accessorFactory.newGenericAccessor(TAccessLocation.newInstance(""), invocation, rb);
    rb.setHelperAccessor((TAbstractAccessor) accessor);
    return accessorFactory.newSystemAccessor(accessor);
  }

  public TAdministrationAccessor newAdministrationAccessor() {
    Precondition.check(!isClosed(), "Connection is already closed!");
    TStreamAccessor helperAccessor = newStreamAccessor(TAccessLocation.newInstance(""));
    // Unlike newSystemAccessor, the helper here is a stream accessor and is handed to the builder
    // factory directly instead of being set afterwards.
    TResponseBuilder responseBuilder = responseBuilderFactory.newResponseBuilder(TPreference.getInstance().getDefaultObjectModel(), (TAbstractAccessor) helperAccessor);
    return accessorFactory.newAdministrationAccessor(helperAccessor, responseBuilder);
  }


  public void useAutoCommitMode() throws TTransactionModeChangeException {
    Precondition.check(!isClosed(), "Connection is already closed!");
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("useAutoCommitMode");
    }
    transactionModeCoordinator.useAutoCommitMode();
  }

  public boolean usesAutoCommitMode() {
    Precondition.check(!isClosed(), "Connection is already closed!");
    return transactionModeCoordinator.usesAutoCommitMode();
  }

  public TLocalTransaction useLocalTransactionMode() throws TTransactionModeChangeException {
    Precondition.check(!isClosed(), "Connection is already closed!");
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("useLocalTransactionMode");
    }
    return transactionModeCoordinator.useLocalTransactionMode();
  }

  public boolean usesLocalTransactionMode() {
    Precondition.check(!isClosed(), "Connection is already closed!");
    return transactionModeCoordinator.usesLocalTransactionMode();
  }

  public TGlobalTransaction useGlobalTransactionMode(TGlobalTransactionSpecifier specifier) throws TTransactionModeChangeException {
    Precondition.check(!isClosed(), "Connection is already closed!");
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("useGlobalTransactionMode");
    }
    return transactionModeCoordinator.useGlobalTransactionMode(specifier);
  }

  public boolean usesGlobalTransactionMode() {
    Precondition.check(!isClosed(), "Connection is already closed!");
    return transactionModeCoordinator.usesGlobalTransactionMode();
  }

  public TTransaction getTransaction() {
    Precondition.check(!isClosed(), "Connection is already closed!");
    return transactionModeCoordinator.getTransaction();
  }

  /**
   * Auto-commit is switched on first; if that throws TTransactionModeChangeException, the
   * transaction parameters are not reset.
   */
  public void reset() throws TTransactionModeChangeException {
    Precondition.check(!isClosed(), "Connection is already closed!");
    transactionModeCoordinator.useAutoCommitMode();
    transactionModeCoordinator.resetTransactionParameters();
  }

  public void setIsolationLevel(TIsolationLevel isolationLevel) {
    Precondition.check(!isClosed(), "Connection is already closed!");
    transactionModeCoordinator.setIsolationLevel(isolationLevel);
  }

  public TIsolationLevel getIsolationLevel() {
    Precondition.check(!isClosed(), "Connection is already closed!");
    return transactionModeCoordinator.getIsolationLevel();
  }

  public void setLockwaitMode(TLockwaitMode lockwaitMode) {
    Precondition.check(!isClosed(), "Connection is already closed!");
    transactionModeCoordinator.setLockwaitMode(lockwaitMode);
  }

  public TLockwaitMode getLockwaitMode() {
    Precondition.check(!isClosed(), "Connection is already closed!");
    return transactionModeCoordinator.getLockwaitMode();
  }

  public void setIsolationDegree(TIsolationDegree isolationDegree) {
    Precondition.check(!isClosed(), "Connection is already closed!");
    transactionModeCoordinator.setIsolationDegree(isolationDegree);
  }

  public TIsolationDegree getIsolationDegree() {
    Precondition.check(!isClosed(), "Connection is already closed!");
    return transactionModeCoordinator.getIsolationDegree();
  }

  public void setLockMode(TLockMode lockMode) {
    Precondition.check(!isClosed(), "Connection is already closed!");
    transactionModeCoordinator.setLockMode(lockMode);
  }

  public TLockMode getLockMode() {
    Precondition.check(!isClosed(), "Connection is already closed!");
    return transactionModeCoordinator.getLockMode();
  }

  public void close() throws TConnectionCloseException {
    // Holding the coordinator's monitor keeps another close or isClosed from running between the
    // open check and invocation.close; the nested isClosed calls reenter the same monitor.
    synchronized (transactionModeCoordinator) {
      Precondition.check(!isClosed(), "Connection is already closed!");
      if (logger.isLoggable(Level.FINE)) {
        logger.fine("close");
      }
      try {
        // The switch must happen while the invocation is still open, because useAutoCommitMode
        // itself asserts the connection is not closed. Any exception from either step is rethrown
        // as TConnectionCloseException with message TAJCNE0202.
        useAutoCommitMode();
        invocation.close();
      }
      catch (Exception ex) {
        throw new TConnectionCloseException(TConnectionMessages.TAJCNE0202, ex);
      }
    }
  }

  public boolean isClosed() {
    synchronized (transactionModeCoordinator) {
      return invocation.isClosed();
    }
  }

  public String getDatabaseURI() {
    Precondition.check(!isClosed(), "Connection is already closed!");
    return invocation.getDatabaseUri().getUri();
  }

  /**
   * Log name of this class.
   */
  private final static String LOG_NAME = LoggerUtil.getThisClassName();

  /**
   * Logger for logging events.
   */
  private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.33 $");

  /**
   * Static initializers run in textual order, so this line loads the class by name into
   * connectionImplClass and asks whether precondition checks are enabled for it; the next line
   * finds the cached Class and does the same for postconditions.
   */
  private static final boolean PRE_CHECK = Precondition.isEnabled(TConnectionImpl.connectionImplClass == null ? (TConnectionImpl.connectionImplClass = loadClass("com.zallador.tamino.db.api.connection.TConnectionImpl")) : TConnectionImpl.connectionImplClass);
  private static final boolean POST_CHECK = Postcondition.isEnabled(TConnectionImpl.connectionImplClass == null ? (TConnectionImpl.connectionImplClass = loadClass("com.zallador.tamino.db.api.connection.TConnectionImpl")) : TConnectionImpl.connectionImplClass);
  static Class connectionImplClass;
  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError so the lookup can run
   * inside a static field initializer.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
