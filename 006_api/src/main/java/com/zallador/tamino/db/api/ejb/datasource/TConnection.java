/*
 * Presents a Tamino EJB session as a JDBC Connection. The constructor opens a TEJBConnectionImpl
 * from the URL, user, password and attribute string, then marks the connection open and builds its
 * metadata. commit, rollback and close forward to that session and turn its exceptions into
 * SQLExceptions whose text is an ErrorHandler message plus the cause's message. close also
 * notifies the pooled connection that handed this one out, and getTEJBConnection starts a session
 * on the wrapped object and returns it. JDBC settings such as autoCommit, readOnly and catalog are
 * only stored and read back.
 */
package com.zallador.tamino.db.api.ejb.datasource;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.connection.TIsolationLevel;
import com.zallador.tamino.db.api.connection.TLockwaitMode;
import com.zallador.tamino.db.api.ejb.TEJBConnection;
import com.zallador.tamino.db.api.ejb.TEJBConnectionException;
import com.zallador.tamino.db.api.ejb.common.ErrorHandler;
import com.zallador.tamino.db.api.ejb.common.ErrorMessage;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Map;

public class TConnection implements Connection
{
  // logging declarations
  private static final String LOG_NAME = LoggerUtil.getThisClassName();
	private static Logger logger = LoggerFactory.getLogger(LOG_NAME,"$Revision: 1.7 $");
  
  /**
   * May be null, as when TDataSource creates the connection; getDriverName then returns an empty
   * string.
   */
  TDriver driver;
  /** The pooled connection that handed this connection out, if any; it is told of the close. */
  TPooledConnection tPooledConnection;
  /**
   * The URL as passed to the constructor; getURL returns it unchanged.
   */
  String taminoUrl;
  /**
   * The wrapped session; close sets it to null, which is how a repeated close is recognised.
   */
  TEJBConnectionImpl tamino;
  String catalog = null;
  /**
   * Starts true and turns false only once the session and metadata exist; close sets it back, and
   * isValid returns its negation.
   */
  boolean isClosed = true;
  boolean readOnly = false;
  /**
   * Only stored and returned; commit and rollback go to the session whatever its value.
   */
  boolean autoCommit = true;
  /**
   * No method of this class changes it, so getTransactionIsolation reports read committed.
   */
  int transactionIsolation = Connection.TRANSACTION_READ_COMMITTED;
  TMetaData databaseMetaData;

  private boolean verbose = false;

  public TConnection(String url, 
                                 TDriver driver,
                                 String     user,
                                 String     passwd,
                                 String     prop_attr) throws SQLException
  {
    taminoUrl = url;
    this.driver = driver;
    // Any exception from opening the session or building the metadata becomes one SQLException:
    // the ConnectFailed text, a space, then the cause's message, with the cause itself not
    // attached. isClosed is set only after the session exists, so a failed open leaves it true.
    try {
      tamino = new TEJBConnectionImpl(url, user, passwd, prop_attr);
      isClosed = false;
      databaseMetaData = new TMetaData(this);
    }
    catch(Exception ex)
    {
        throw new SQLException(ErrorHandler.getMessage(ErrorMessage.ConnectFailed)
                + " " + ex.getMessage());
    }
  }


  public Statement createStatement()
    throws SQLException
  {
    trace("createStatement called");
    // Each call builds a new TStatement bound to this connection.
    return new TStatement(this);
  }

  public PreparedStatement prepareStatement(
    String sql) throws SQLException
  {
    trace("prepareStatement called");
    return null;
  }

  public CallableStatement prepareCall(
    String sql) throws SQLException
  {
    trace("prepareCall called");
    return null;
  }


  public String nativeSQL(String sql) throws SQLException
  {
    trace("nativeSQL called");
    return null;
  }

  public void setAutoCommit(boolean autocommit) throws SQLException
  {
    trace("setAutoCommit called: " +  autocommit);
    autoCommit = autocommit;
  }


  public boolean getAutoCommit() throws SQLException
  {
    trace("getAutoCommit called, return autoCommit: " + autoCommit + " (initial value was true)");
    return autoCommit;
  }




  public void commit() throws SQLException
  {
    // Each session exception maps to its own key: a transaction mode change to
    // TaminoCommunicationEx, a transaction failure to CommitFailed, and a TEJBTransactionException
    // to CommitReqBegin; the session's message follows after one space, or two for the last.
    try
    {
      trace("commit called");
      tamino.commit();
      trace("commit done");
    }
    catch (com.zallador.tamino.db.api.connection.TTransactionModeChangeException modeEx)
    {
        throw new SQLException(ErrorHandler.getMessage(ErrorMessage.TaminoCommunicationEx)
            + " " + modeEx.getMessage());
    }
    catch (com.zallador.tamino.db.api.connection.TTransactionException tEx)
    {
        throw new SQLException(ErrorHandler.getMessage(ErrorMessage.CommitFailed)
            + " " + tEx.getMessage());
    }
    catch(com.zallador.tamino.db.api.ejb.TEJBTransactionException ex)
    {
        throw new SQLException(ErrorHandler.getMessage(ErrorMessage.CommitReqBegin)
            + "  " + ex.getMessage());
    }

  }

  public void rollback() throws SQLException
  {
    // Maps the same three exceptions as commit, but to RollbackFailed and RollbackReqBegin, with a
    // single space before the session's message in each case.
    try
    {
      trace("rollback called");
      tamino.rollback();
      trace("rollback done");
    }
    catch (com.zallador.tamino.db.api.connection.TTransactionModeChangeException modeEx)
    {
        throw new SQLException(ErrorHandler.getMessage(ErrorMessage.TaminoCommunicationEx)
            + " " + modeEx.getMessage());
    }
    catch (com.zallador.tamino.db.api.connection.TTransactionException tEx)
    {
        throw new SQLException(ErrorHandler.getMessage(ErrorMessage.RollbackFailed)
            + " " + tEx.getMessage());
    }
    catch(com.zallador.tamino.db.api.ejb.TEJBTransactionException ex)
    {
        throw new SQLException(ErrorHandler.getMessage(ErrorMessage.RollbackReqBegin)
            + " " + ex.getMessage());
    }

  }

  // Closing a connection
  public void close()
    throws SQLException
  {
    trace ("close called");
    // A null session means close already succeeded, so a second close returns without calling the
    // session or notifying the pool again.
    if (tamino == null)
    {
      return;
    }
    try {
      tamino.closeByContainer();
      // The listener is notified only after closeByContainer returned; if that throws, the session
      // stays set and isClosed stays false, so close can be tried again.
      if (tPooledConnection != null) tPooledConnection.notifyListener();
      tamino = null;
      isClosed = true;
    }
    catch (com.zallador.tamino.db.api.connection.TTransactionModeChangeException modeEx)
    {
      // A mode change maps to TaminoCommunicationEx as in commit and rollback, but a transaction
      // failure here maps to TaminoTransactionEx.
      throw new SQLException(ErrorHandler.getMessage(ErrorMessage.TaminoCommunicationEx)
                                 + " " + modeEx.getMessage());
    }
    catch (com.zallador.tamino.db.api.connection.TTransactionException tEx)
    {
      throw new SQLException(ErrorHandler.getMessage(ErrorMessage.TaminoTransactionEx)
                                 + " " + tEx.getMessage());
    }

  }

  public boolean isClosed()
    throws SQLException
  {
    trace ("isClosed called; returns " + isClosed);
    return isClosed;
  }


  // Retrieving the database Metadata
  public DatabaseMetaData getMetaData()
    throws SQLException
  {
    trace("getMetaData called");
    // Returns the single metadata object built in the constructor, not a new one.
    return this.databaseMetaData;
  }

  // Setting the read-only mode
  public void setReadOnly(boolean readOnly)
    throws SQLException
  {
    trace("setReadOnly called: " + readOnly);
    this.readOnly = readOnly;
  }

  public boolean isReadOnly()
    throws SQLException
  {
    trace("isReadOnly called: " + readOnly);
    return readOnly;

  }

  // Setting the catalog name
  public void setCatalog(String catalog)
    throws SQLException
  {
    trace("setCatalog called: " + catalog);
    // The catalog is only kept for getCatalog; nothing is sent to the session.
    this.catalog = catalog;
  }

  public String getCatalog()
    throws SQLException
  {
    trace("getCatalog called: " + catalog);
    return catalog;
  }

  // The isolation level cannot be changed; the call is ignored
  public void setTransactionIsolation(int level)
    throws SQLException
  {
  }

  public int getTransactionIsolation()
    throws SQLException
  {
    trace("getTransactionIsolation called: " + transactionIsolation);
    return transactionIsolation;
  }

  public SQLWarning getWarnings()
    throws SQLException
  {
    trace("getWarnings called: " );
    return null;
  }

  // Clearing the warnings
  public void clearWarnings()
    throws SQLException
  {
    trace("clearWarnings called: " );

  }

  public Statement createStatement(
   int resultSetType,
   int resultSetConcurrency)
    throws SQLException
  {
    trace("createStatement called: " );
    return null;
  }

  public PreparedStatement prepareStatement(
   String sql,
   int resultSetType,
   int resultSetConcurrency)
    throws SQLException
  {
    trace("prepareStatement called: " );
    return null;
  }

  public CallableStatement prepareCall(
   String sql,int resultSetType,
   int resultSetConcurrency)
    throws SQLException
  {
    trace("prepareCall called: " );
    return null;
  }

  // Retrieving the map of SQL type names to Java classes
  public Map getTypeMap()
    throws SQLException
  {
    trace("getTypeMap called: " );
    return null;
  }

  // Specifying the map of SQL type names to Java classes
  public void setTypeMap(Map map)
    throws SQLException
  {
    trace("setTypeMap called: " );
  }

  public String getURL()
  {
      trace("getURL called: " );
      return taminoUrl;
  }

  public String getDriverName()
  {
    trace("getDriverName called: " );
    if (driver == null)
    {
      return "";
    }
    else
    {
      return driver.getDriverName();
    }
  }

  public TEJBConnection getTEJBConnection(Connection con, 
                                             TLockwaitMode mode,
                                             TIsolationLevel defaultIsolationLevel) throws TEJBConnectionException
  {
    trace("getTEJBConnection called: " );
    try
    {
        // Starts a session on the wrapped object with the caller's connection, lock wait mode and
        // default isolation level, then returns that same object as the TEJBConnection; a mode
        // change becomes a TEJBConnectionException with the TaminoConnectionEx text, keeping the
        // cause.
        tamino.startSession(con, mode, defaultIsolationLevel);
    }
    catch (com.zallador.tamino.db.api.connection.TTransactionModeChangeException modeEx)
    {
        throw new TEJBConnectionException(ErrorHandler.getMessage(ErrorMessage.TaminoConnectionEx)
            + " " + modeEx.getMessage(), modeEx);
    }
    return tamino;
  }
  
  // Members of the later JDBC versions: the smallest body the interface allows.

  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    return null;
  }

  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
  {
    return null;
  }

  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
  {
    return null;
  }

  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
  {
    return null;
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    return null;
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    return null;
  }

  public void setHoldability(int holdability) throws SQLException
  {
  }

  public int getHoldability() throws SQLException
  {
    // Reported regardless of setHoldability, which ignores its argument.
    return java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  public java.sql.Savepoint setSavepoint() throws SQLException
  {
    // Savepoints are not offered: each of the four savepoint methods throws
    // SQLFeatureNotSupportedException.
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public java.sql.Savepoint setSavepoint(String name) throws SQLException
  {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public void rollback(java.sql.Savepoint savepoint) throws SQLException
  {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public void releaseSavepoint(java.sql.Savepoint savepoint) throws SQLException
  {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public java.sql.Clob createClob() throws SQLException
  {
    return null;
  }

  public java.sql.Blob createBlob() throws SQLException
  {
    return null;
  }

  public java.sql.NClob createNClob() throws SQLException
  {
    return null;
  }

  public java.sql.SQLXML createSQLXML() throws SQLException
  {
    return null;
  }

  public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException
  {
    return null;
  }

  public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException
  {
    return null;
  }

  public boolean isValid(int timeout) throws SQLException
  {
    // Reads only the closed flag; the timeout is ignored and no call reaches the server.
    return !isClosed;
  }

  public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException
  {
  }

  public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException
  {
  }

  public String getClientInfo(String name) throws SQLException
  {
    return null;
  }

  public java.util.Properties getClientInfo() throws SQLException
  {
    // A fresh empty Properties on each call, since setClientInfo keeps nothing.
    return new java.util.Properties();
  }

  public void setSchema(String schema) throws SQLException
  {
  }

  public String getSchema() throws SQLException
  {
    return null;
  }

  public void abort(java.util.concurrent.Executor executor) throws SQLException
  {
    // Closes at once on the calling thread without handing work to the executor, and any exception
    // from close reaches the caller.
    close();
  }

  public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException
  {
  }

  public int getNetworkTimeout() throws SQLException
  {
    // Zero, the JDBC value for no limit, since setNetworkTimeout keeps nothing.
    return 0;
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    // Always throws, with the requested interface name as message, which matches isWrapperFor
    // returning false.
    throw new SQLException(iface.getName());
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    return false;
  }

  private void trace (String message)
  {
    // Every trace message here is logged at warning level, and only when the logger accepts that
    // level.
    if (logger.isLoggable(Level.WARNING))
    {
      logger.warning(message);
    }
  }  
}
