/*
 * Wraps a Tamino API connection so that container-side code can run it inside sessions. The
 * constructor opens the underlying connection through TConnectionFactory. startSession takes the
 * SQL Connection, lockwait mode and isolation level, puts the Tamino connection into local
 * transaction mode and marks a transaction as open. While a transaction is open, the accessor
 * factory methods hand out accessors and record each one. commit or rollback then ends the
 * transaction, invalidates every recorded accessor and, unless opt is on, returns the connection
 * to auto-commit mode. The flag transactionTerminated, the accessor list and tTransaction are the
 * state these steps share, so startSession must come before any accessor, commit or rollback call.
 */
package com.zallador.tamino.db.api.ejb.datasource;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TAdministrationAccessor;
import com.zallador.tamino.db.api.accessor.TInvalidatableAccessor;
import com.zallador.tamino.db.api.accessor.TNonXMLObjectAccessor;
import com.zallador.tamino.db.api.accessor.TSchemaDefinition2Accessor;
import com.zallador.tamino.db.api.accessor.TSchemaDefinition3Accessor;
import com.zallador.tamino.db.api.accessor.TStreamAccessor;
import com.zallador.tamino.db.api.accessor.TSystemAccessor;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.connection.TConnectionFactory;
import com.zallador.tamino.db.api.connection.TIsolationLevel;
import com.zallador.tamino.db.api.connection.TLocalTransaction;
import com.zallador.tamino.db.api.connection.TLockwaitMode;
import com.zallador.tamino.db.api.connection.TServerNotAvailableException;
import com.zallador.tamino.db.api.connection.TTransactionException;
import com.zallador.tamino.db.api.connection.TTransactionModeChangeException;
import com.zallador.tamino.db.api.ejb.TEJBConnection;
import com.zallador.tamino.db.api.ejb.TEJBConnectionException;
import com.zallador.tamino.db.api.ejb.TEJBTransactionException;
import com.zallador.tamino.db.api.ejb.common.ErrorHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

public class TEJBConnectionImpl implements TEJBConnection {

  private static final String LOG_NAME = LoggerUtil.getThisClassName();
  private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.16 $");
  
  private boolean verbose = false;
  
  private String taminoUrl;
  private boolean autoCommit = false;
  /**
   * Starts true, so accessor factories, commit and rollback all throw until startSession sets it
   * false; commit and rollback set it back to true.
   */
  private boolean transactionTerminated = true;
  /**
   * When true, commit and rollback leave the Tamino connection in local transaction mode instead
   * of switching it to auto-commit.
   */
  private boolean opt = false;
  private com.zallador.tamino.db.api.connection.TConnection tConnection;
  /**
   * Assigned only by startSession, from useLocalTransactionMode; commit, rollback and
   * closeByContainer act on it.
   */
  private TLocalTransaction tTransaction;
  private Connection sqlConnection;
  /**
   * Stays null until startSession creates a fresh list for each session; accessors are added only
   * while a transaction is open.
   */
  private ArrayList accessorList = null;
    
  /*
   * Constructor for TEJBConnectionImpl.
   * Provide a connection for non-managed transaction-requests from the
   * user implementation.
   * This constructor gains the ability for TEJBConnectionImpl to create
   * new Accessor-instances like in a normal TConnection in TaminoDB-API.
   */
  public TEJBConnectionImpl(String taminoUrl, String username, String password, String opt)
    throws TEJBConnectionException {
    this.taminoUrl = taminoUrl;
    // Only the exact, case-sensitive string "on" enables opt; null or any other value leaves it
    // false.
    if ((opt != null) && (opt.equals("on"))) {
      this.opt = true;
    }
    trace("taminoUrl =" + taminoUrl);
    trace("user      =" + username);
    trace("opt       =" + opt);

    try {
      TConnectionFactory cf = TConnectionFactory.getInstance();
      trace("connection instantiated:"+cf.toString());
      // A TServerNotAvailableException from the factory is wrapped in a TEJBConnectionException
      // with a looked-up message, so construction fails rather than leaving tConnection null.
      tConnection = cf.newConnection(taminoUrl, username, password);
    } catch (TServerNotAvailableException e) {
      trace("exception when instantiating connection");
      throw new TEJBConnectionException(ErrorHandler.getMessage("XTTEAE0011"), e);
    }
    trace("connection established");
  }

  /*
   * @see com.zallador.tamino.db.api.ejb/TEJBConnection#newNonXMLObjectAccessor()
   */
  public TNonXMLObjectAccessor newNonXMLObjectAccessor(TAccessLocation loc)
    throws TEJBTransactionException {
    // Accessors may only be created between startSession and the next commit or rollback.
    if (transactionTerminated) {
      throw new TEJBTransactionException(ErrorHandler.getMessage("XTTEAE0007"));
    }
    TNonXMLObjectAccessor accessor = tConnection.newNonXMLObjectAccessor(loc);

    trace("for invalidation: save object in arraylist");
    // The accessor is recorded so commit or rollback can invalidate it later; the other factory
    // methods below follow the same guard-create-remember steps.
    rememberAccessor(accessor);
    return (accessor);
  }

  /*
   * @see com.zallador.tamino.db.api.ejb/TEJBConnection#newXMLObjectAccessor()
   */
  public TXMLObjectAccessor newXMLObjectAccessor(TAccessLocation loc, Object xmlObjectModel)
    throws TEJBTransactionException {
    if (transactionTerminated) {
      throw new TEJBTransactionException(ErrorHandler.getMessage("XTTEAE0007"));
    }
    TXMLObjectAccessor accessor = tConnection.newXMLObjectAccessor(loc, xmlObjectModel);
    
    trace("for invalidation: save object in arraylist");
    rememberAccessor(accessor);
    return (accessor);
  }

  /*
   * @see com.zallador.tamino.db.api.ejb/TEJBConnection#newSchemaDefinition2Accessor(xmlObjectModel)
   */
  public TSchemaDefinition2Accessor newSchemaDefinition2Accessor(Object xmlObjectModel)
    throws TEJBTransactionException {
    if (transactionTerminated) {
      throw new TEJBTransactionException(ErrorHandler.getMessage("XTTEAE0007"));
    }
    TSchemaDefinition2Accessor accessor = tConnection.newSchemaDefinition2Accessor(xmlObjectModel);

    trace("for invalidation: save object in arraylist");
    rememberAccessor(accessor);
    return (accessor);
  }

  /*
   * @see com.zallador.tamino.db.api.ejb/TEJBConnection#newSchemaDefinition3Accessor(xmlObjectModel)
   */
  public TSchemaDefinition3Accessor newSchemaDefinition3Accessor(Object xmlObjectModel)
    throws TEJBTransactionException {
    if (transactionTerminated) {
      throw new TEJBTransactionException(ErrorHandler.getMessage("XTTEAE0007"));
    }
    TSchemaDefinition3Accessor accessor = tConnection.newSchemaDefinition3Accessor(xmlObjectModel);

    trace("for invalidation: save object in arraylist");
    rememberAccessor(accessor);
    return (accessor);
  }

  /*
   * @see com.zallador.tamino.db.api.ejb/TEJBConnection#newStreamAccessor()
   */
  public TStreamAccessor newStreamAccessor(TAccessLocation loc)
    throws TEJBTransactionException {
    if (transactionTerminated) {
      throw new TEJBTransactionException(ErrorHandler.getMessage("XTTEAE0007"));
    }
    TStreamAccessor accessor = tConnection.newStreamAccessor(loc);
    
    trace("for invalidation: save object in arraylist");
    rememberAccessor(accessor);
    return (accessor);
  }

  /*
   * @see com.zallador.tamino.db.api.ejb/TEJBConnection#newSystemAccessor()
   */
  public TSystemAccessor newSystemAccessor() throws TEJBTransactionException {
    if (transactionTerminated) {
      throw new TEJBTransactionException(ErrorHandler.getMessage("XTTEAE0007"));
    }
    TSystemAccessor accessor = tConnection.newSystemAccessor();

    trace("for invalidation: save object in arraylist");
    rememberAccessor(accessor);
    return (accessor);
  }

  /*
   * @see com.zallador.tamino.db.api.ejb/TEJBConnection#newAdministrationAccessor()
   */
  public TAdministrationAccessor newAdministrationAccessor() throws TEJBTransactionException {
    if (transactionTerminated) {
      throw new TEJBTransactionException(ErrorHandler.getMessage("XTTEAE0007"));
    }
    TAdministrationAccessor accessor = tConnection.newAdministrationAccessor();

    trace("for invalidation: save object in arraylist");
    rememberAccessor(accessor);
    return (accessor);
  }

  /*
   * Returns the isolation level in use by TEJBConnectionImpl.
   */
	public TIsolationLevel getIsolationLevel() {
		// This can return null when no level was set; startSession treats null as SHARED.
		return tConnection.getIsolationLevel();
	}

  /*
   * Returns the lockwait mode in use by TEJBConnectionImpl.
   */
	public TLockwaitMode getLockwaitMode() {
		return tConnection.getLockwaitMode();
	}
  
  /*
   * @see com.zallador.tamino.db.api.ejb/TEJBConnection#close()
   */
  public void close() throws TEJBTransactionException {
    trace("close called");
    try {
      // Only the SQL connection handed to startSession is closed. The open transaction and
      // tConnection are left untouched, and a second close finds null and does nothing.
      if (sqlConnection != null) {
        sqlConnection.close();
      } else {
        trace("sqlConnection is null, anybody has closed before, just continue");
      }
    } catch (SQLException e) {
      trace("exception when close");
      throw new TEJBTransactionException(ErrorHandler.getMessage("XTTEAE0008"), e);
    }
    trace("close passed");
    // Cleared only after a successful close; if close throws, the reference stays set and a later
    // call retries.
    sqlConnection = null;
  }

  ///////////////////////////////////
  /*
   * protected access methods
   */

  /* 
   * If taminoApiConnection was used in none-managed mode 
   * before, change to managed mode now.
   * Call for new session with different attributes from user.
   */

  protected void startSession(Connection sqlConn, TLockwaitMode newLwm, TIsolationLevel newIso)
    throws TTransactionModeChangeException {

    // These assignments and the list reset happen before any check, so they take effect even when
    // the method later throws TTransactionModeChangeException.
    sqlConnection = sqlConn;
    trace("in startSession");

    trace("init ArrayList for invalidation");
    accessorList = new ArrayList();
      
    trace("switch on invalidation");
    // The flag is set through the shared TPreference singleton, so it is not scoped to this
    // connection. It is switched on before any accessor of the session is created.
    TPreference.getInstance().setUseInvalidatableAccessorsIsEnabled(true);
    trace("switch on invalidation done");

    // forwards (sets) the properties to tamino's default connection
    // in case these are not already initialized
    if (!tConnection.usesLocalTransactionMode()) {
      trace("LocalTransaction mode is false, so set to true");
      if (newLwm != null) { // null indicates no changes
        trace("set lockwaitMode to " + newLwm.toString());
        tConnection.setLockwaitMode(newLwm);
      }
      if (newIso != null) { // null indicates no changes
        trace("set isolationLevel to " + newIso.toString());
        tConnection.setIsolationLevel(newIso);
      }
      // The returned transaction handle is what commit, rollback and closeByContainer use later.
      tTransaction = tConnection.useLocalTransactionMode();
      trace("got tamino transaction ");
    } else {
      // An unset level or mode is the default one.
      TIsolationLevel curIso = tConnection.getIsolationLevel() == null ? TIsolationLevel.SHARED : tConnection.getIsolationLevel();
      // Unset values count as the defaults SHARED and YES, so a null request compares against
      // them. For example, a current null level with request null passes, while a current level
      // other than SHARED with request null does not.
      TLockwaitMode curLwm = tConnection.getLockwaitMode() == null ? TLockwaitMode.YES : tConnection.getLockwaitMode();
      trace("a subsequent connection attempted.");
      trace("current isolationlevel: " + tConnection.getIsolationLevel() +
        ", new isolationlevel: " + newIso);
      trace("current lockwaitmode:   " + tConnection.getLockwaitMode() +
        ", new lockwaitmode:   " + newLwm);
      // The connection is already in local transaction mode, but the previous session has ended.
      // This happens, for example, when opt is on and an earlier commit or rollback kept local
      // mode.
      if (transactionTerminated == true) {
        trace("existing connection is clean!");
        // Starts true and turns false on any mismatch. For example, with current settings
        // SHARED/YES, a request of null/null stays identical, while requesting any other isolation
        // level makes it false.
        boolean identical = true;
        if (newIso == null) {
          if (!curIso.equals(TIsolationLevel.SHARED)) {
            identical = false;
          }
        }
        if (newIso != null) {
          if (!curIso.equals(newIso)) {
            identical = false;
          }
        }
        
        if (newLwm == null) {
          if (!curLwm.equals(TLockwaitMode.YES)) {
            identical = false;
          }
        }
        if (newLwm != null) {
          if (!curLwm.equals(newLwm)) {
            identical = false;
          }
        }
                  
        if (identical == false) {  
          trace("existing connection does NOT have identical properties");
          // To change the settings, the connection leaves local mode, the new values (null
          // included) are applied, and a new local transaction is started with them.
          tConnection.useAutoCommitMode();
          // null requests the default, so it is set as well
          tConnection.setLockwaitMode(newLwm);
          tConnection.setIsolationLevel(newIso);
          trace("open session, new connect issued, because isolation level and/or lockwaitmode changed.");
          tTransaction = tConnection.useLocalTransactionMode();
        } else {
          trace("open session, keep on using it, isolation level and lockwaitmode not changed.");
        }
      } else { // connection not clean
        // A transaction is still open, so settings cannot change. Any mismatch, including a null
        // request against a non-default current value, throws and leaves transactionTerminated
        // false.
        trace("existing connection is not clean, we only accept identical isolation level/lockwait mode.");
        if (newIso == null) {
          if (!curIso.equals(TIsolationLevel.SHARED)) {
            throw new TTransactionModeChangeException("Default isolation level requested for already acquired connection.");
          }
        }
        if (newIso != null) {
          if (!curIso.equals(newIso)) {
            throw new TTransactionModeChangeException("Different isolation level requested for already acquired connection.");
          }
        }
        
        if (newLwm == null) {
          if (!curLwm.equals(TLockwaitMode.YES)) {
            throw new TTransactionModeChangeException("Default lock wait mode requested for already acquired connection.");
          }
        }
        if (newLwm != null) {
          if (!curLwm.equals(newLwm)) {
            throw new TTransactionModeChangeException("Different lock wait mode requested for already acquired connection.");
          }
        }
        trace("session already running, keep on using it, isolation level and lockwaitmode not changed.");
      }
    }
    // Reached on every path that does not throw; from here the accessor factories, commit and
    // rollback are allowed.
    transactionTerminated = false;
  }

  /* 
   * Rolls back a running local transaction and switches back to auto-commit mode.
   */
  protected void closeByContainer() throws TTransactionException, TTransactionModeChangeException {
      // Acts only in local transaction mode. It rolls back and returns to auto-commit, but it
      // neither invalidates accessors nor changes transactionTerminated.
      if (tConnection.usesLocalTransactionMode() == true) {
          tTransaction.rollback();
          tConnection.useAutoCommitMode();
      }
  }

  /*
   * Commits the running transaction and invalidates the accessors.
   */
  protected void commit() throws TTransactionException, TEJBTransactionException, TTransactionModeChangeException {
    trace("in taminoEjbApi commit");
    // Calling commit without an open session throws the same error as the accessor factories.
    if (transactionTerminated) {
      throw new TEJBTransactionException(ErrorHandler.getMessage("XTTEAE0007"));
    }
    trace("call taminoApi commit");
    // Commit comes first. If it throws, the accessors stay valid and transactionTerminated stays
    // false.
    tTransaction.commit();
    
    trace("call invalidate");
    invalidateAccessor();
    
    // With opt on, the connection stays in local transaction mode, so the next startSession takes
    // the reuse branch instead of starting anew.
    if (!opt) {
      trace("and disconnect");
      tConnection.useAutoCommitMode();
    }
    transactionTerminated = true;
  }

  /* 
   * Rolls back the running transaction and invalidates the accessors.
   */
  protected void rollback() throws TTransactionException, TEJBTransactionException, TTransactionModeChangeException {
    if (transactionTerminated) {
      throw new TEJBTransactionException(ErrorHandler.getMessage("XTTEAE0007"));
    }
    // Rollback mirrors commit: same guard, then invalidation, optional switch to auto-commit, and
    // the session is marked ended.
    tTransaction.rollback();
    
    invalidateAccessor();
    
    if (!opt) {
      tConnection.useAutoCommitMode();
    }
    transactionTerminated = true;
  }

  /*
   * called before reuse the tamino-connection.
   */
  private void invalidateAccessor() { 
    trace("invalidate() the accessor");
    Object obj = null;
    // Walks every recorded accessor and skips null entries. The list is not cleared here; the next
    // startSession replaces it.
    for (int i = 0; i < accessorList.size(); i++) {
      trace("index in ArrayList is: "+i);
      if ((obj = accessorList.get(i)) != null) {
        trace("at position "+i+" invalidate() accessor:"+obj.toString());
        ((TInvalidatableAccessor)obj).invalidate();
      }
    }
    trace("invalidate() the accessor done");
  }
  
  /*
   * called with new object in newXYZAccessor-method
   */
  private void rememberAccessor(Object obj) { 
    trace("remember accessor");
    // The cast means any accessor that is not a TInvalidatableAccessor fails here with a
    // ClassCastException.
    accessorList.add((TInvalidatableAccessor)obj);
    trace("remember accessor done");
  }
  
  /**
   * Trace messages are logged at WARNING level whenever that level is enabled.
   */
  private void trace(final String message) {
    if (logger.isLoggable(Level.WARNING)) {
      logger.warning(message);
    }
  }
  
}
