package com.zallador.tamino.db.api.ejb.datasource;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.connection.TIsolationLevel;
import com.zallador.tamino.db.api.connection.TLockwaitMode;
import com.zallador.tamino.db.api.connection.TTransactionException;
import com.zallador.tamino.db.api.connection.TTransactionModeChangeException;
import com.zallador.tamino.db.api.ejb.TEJBConnection;
import com.zallador.tamino.db.api.ejb.TEJBConnectionException;
import com.zallador.tamino.db.api.ejb.TEJBTransactionException;
import com.zallador.tamino.db.api.ejb.common.ErrorHandler;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Map;

/**
 * <code>TConnection</code> objects provide several <code>Statement</code> objects
 * for executing SQL statements in the form of methods that correspond to the predefined operations 
 * (get, add, delete, and so on).
 * 
**/
public class TConnection implements Connection {

	private static final String LOG_NAME = LoggerUtil.getThisClassName();
	private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.9 $");
	TDriver driver;
	TPooledConnection tPooledConnection;
	String taminoUrl;
	TEJBConnectionImpl tamino;
	String catalog = null;
	/**
	 * Starts true and becomes false only once both the Tamino connection and the metadata have
	 * been created.
	 */
	boolean isClosed = true;
	boolean readOnly = false;
	/**
	 * Only stored and returned by getAutoCommit; commit and rollback ignore it.
	 */
	boolean autoCommit = true;    // initial value for SQL connection
	/**
	 * setTransactionIsolation never changes this, so getTransactionIsolation reports
	 * READ_COMMITTED unless other code in this package assigns the field.
	 */
	int transactionIsolation = Connection.TRANSACTION_READ_COMMITTED;
	TMetaData databaseMetaData;

    private boolean verbose = false;
    
    /**
     * 
     * @param url the Tamino URL
     * @param driver the creating <code>TDriver</code> or <code>TPooledConnection</code>
     * @param server
     * @param user
     * @param password
     * @throws SQLException if the underlying connection can not be created
     */
    public TConnection(String url, Object driver, String server, String user, String password)
      throws SQLException {
	   trace ("TConnection: new instance "+url);
	   this.taminoUrl = url;
	   // At most one of driver and tPooledConnection is set. A creator of any other type leaves
	   // both null; getDriverName then returns an empty string and close notifies no one.
	   if (driver instanceof TDriver) this.driver = (TDriver)driver;
	   if (driver instanceof TPooledConnection) this.tPooledConnection = (TPooledConnection)driver;
	   try {
		   // Any failure here, including from TMetaData, becomes an SQLException prefixed with
		   // XTTEAE0001. Only the message is carried over, not the cause.
		   this.tamino = new TEJBConnectionImpl( url , server, user, password );
		   this.isClosed = false;
		   this.databaseMetaData = new TMetaData(this);
	   } catch (Exception e) {
		throw new SQLException(ErrorHandler.getMessage("XTTEAE0001")+" "+e.getMessage());
	   }
	}

    //----------------------------------------------------------
    /**
     * Creates a <code>Statement</code> object for sending
     * SQL statements to the database.
     * 
     * @return a new <code>TStatement</code> object 
     * @exception SQLException if a database access error occurs
     */
	public Statement createStatement() throws SQLException {
		trace("createStatement called");
		// A new statement is made per call and none are tracked, so close does not close them.
		return new TStatement (this);
	}

    //----------------------------------------------------------
    /**
     * Creates a <code>PreparedStatement</code> object for sending
     * parameterized SQL statements to the database.
	 * Not supported with the Tamino JDBC driver.
     *
     * @param sql an SQL statement that may contain one or more '?' IN
     * parameter placeholders
     * @return <code>null</code>
     * @exception SQLException if a database access error occurs
     */
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		trace("prepareStatement called");
		// Returns null instead of throwing, so callers must check the result. The same holds for
		// the other unsupported statement and call factories.
		return null;
	}

    //----------------------------------------------------------
    /**
     * Creates a <code>CallableStatement</code> object
     * for calling database stored procedures.
     * Not supported with the Tamino JDBC driver.
     *
     * @param sql an SQL statement that may contain one or more '?'
     * parameter placeholders. Typically this statement is a JDBC
     * function call escape string.
     * @return <code>null</code>
     * @exception SQLException if a database access error occurs
     */
	public CallableStatement prepareCall(String sql) throws SQLException {
		trace("prepareCall called");
		return null;
	}

    //----------------------------------------------------------
    /**
     * Converts the given SQL statement into the system's native SQL grammar.
     * Not supported with the Tamino JDBC driver.
     *
     * @param sql an SQL statement that may contain one or more '?'
     * parameter placeholders
     * @return <code>null</code>
     * @exception SQLException if a database access error occurs
     */
	public String nativeSQL(String sql) throws SQLException {
		trace("nativeSQL called");
		return null;
	}

    //----------------------------------------------------------
    /**
     * Sets this connection's auto-commit mode to the given state.
     * The value is only stored; transactions are always ended by a call to either
     * the method <code>commit</code> or the method <code>rollback</code>.
     *
     * @param autoCommit true enables auto-commit; false disables
     * auto-commit.
     * @exception SQLException if a database access error occurs
     */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		trace("setAutoCommit called: "+autoCommit);
		this.autoCommit = autoCommit;
	}

    //----------------------------------------------------------
    /**
     * Gets the current auto-commit state.
     * 
     *
     * @return true if auto-commit mode is set; false otherwise
     * @exception SQLException if a database access error occurs
     */
	public boolean getAutoCommit() throws SQLException {
		trace("getAutoCommit called, return autoCommit: "+this.autoCommit+" (initial value was true)");
		return this.autoCommit;
	}

    //----------------------------------------------------------
    /**
     * Commits all changes made since the previous
     * commit/rollback.
     *
     * @exception SQLException if a database access error occurs
     * @see #setAutoCommit 
     */
	public void commit() throws SQLException {
		try {
			trace("commit called");
			// The autoCommit flag is not consulted; a commit is always sent to Tamino. Failures
			// are reported as XTTEAE0011 for a mode change, XTTEAE0002 for a transaction error and
			// XTTEAE0005 otherwise.
			this.tamino.commit();
			trace("commit done");
		} catch (TTransactionModeChangeException e) {
			throw new SQLException ( ErrorHandler.getMessage("XTTEAE0011") + " " + e.getMessage() );
		} catch (TTransactionException e) {
			throw new SQLException ( ErrorHandler.getMessage("XTTEAE0002") + " " + e.getMessage() );
		} catch (TEJBTransactionException e) {
    		throw new SQLException(ErrorHandler.getMessage("XTTEAE0005")+"  "+e.getMessage());
    	}
	}

    //----------------------------------------------------------
    /**
     * Rolls back all changes made since the previous
     * commit/rollback.
     *
	 * @exception SQLException if a database access error occurs
	 * @see #setAutoCommit 
     */
	public void rollback() throws SQLException {
		try {
			trace("rollback called");
			// Uses the same mapping as commit but with its own codes: XTTEAE0003 and XTTEAE0006.
			this.tamino.rollback();
			trace("rollback done");
		} catch (TTransactionModeChangeException e) {
			throw new SQLException ( ErrorHandler.getMessage("XTTEAE0011") + " " + e.getMessage() );
		} catch (TTransactionException e) {
			throw new SQLException ( ErrorHandler.getMessage("XTTEAE0003") + " " + e.getMessage() );
		} catch (TEJBTransactionException e) {
    		throw new SQLException(ErrorHandler.getMessage("XTTEAE0006")+" "+e.getMessage());
    	}
	}

    //----------------------------------------------------------
    /**
     * Releases this <code>Connection</code> object's database and JDBC resources
     * immediately and notifies the pooled connection, if any.
     *
     * Calling the method <code>close</code> on a <code>Connection</code>
     * object that is already closed is a no-op.
     *
     * @exception SQLException if a database access error occurs
     */
	public void close() throws SQLException {
		try {
			trace("TConnection: close called");
			// A null tamino marks this connection as closed. Returning early makes a second close
			// a no-op and keeps the pooled connection from being notified twice.
			if (this.tamino == null) return;
			// tamino is cleared and isClosed set only after closeByContainer and notifyListener
			// have both returned. If either throws, the connection stays open and close can be
			// called again.
			this.tamino.closeByContainer();
			// The pool's listeners are told before this object is marked closed.
			if (this.tPooledConnection != null) this.tPooledConnection.notifyListener();
			this.tamino = null;
			this.isClosed = true;
		} catch (TTransactionModeChangeException e) {
			throw new SQLException ( ErrorHandler.getMessage("XTTEAE0011") + " " + e.getMessage() );
		} catch (TTransactionException e) {
			throw new SQLException ( ErrorHandler.getMessage("XTTEAE0010") + " " + e.getMessage() );
		}
	}

    //----------------------------------------------------------
    /**
     * Retrieves whether this <code>Connection</code> object
     * has been closed.
     *
	 * @return <code>true</code> if this <code>Connection</code> object 
     * is closed; <code>false</code> if it is still open
     * @exception SQLException if a database access error occurs
     */
	public boolean isClosed() throws SQLException {
		trace("isClosed called; returns "+this.isClosed);
		return this.isClosed;
	}

	//----------------------------------------------------------
    /**
     * Gets the metadata regarding this
     * <code>TConnection</code> object
     * that represents the connection to the data source.
     *
     * @return a <code>TMetaData</code> object for this <code>TConnection</code> object 
     * @exception SQLException if a database access error occurs
     */
	public DatabaseMetaData getMetaData() throws SQLException {
		trace("getMetaData called");
		// Returns the instance created in the constructor. TEJBConnectionFactory casts the
		// connection reported by this metadata back to TConnection.
		return this.databaseMetaData;
	}

	//----------------------------------------------------------
    /**
	 * Sets this connection to read-only mode. The value is only stored.
     *
     * @param readOnly true enables read-only mode; false disables it
     * @exception SQLException if a database access error occurs
     */
	public void setReadOnly(boolean readOnly) throws SQLException {
		trace("setReadOnly called: "+readOnly);
		this.readOnly = readOnly;
	}

	//----------------------------------------------------------
    /**
     * Retrieves whether this <code>Connection</code>
     * object is in read-only mode.
     *
     * @return true if this <code>Connection</code> object is read-only; <code>false</code> otherwise
     * @exception SQLException if a database access error occurs
     */
	public boolean isReadOnly() throws SQLException {
		trace("isReadOnly called: "+this.readOnly);
		return this.readOnly;
	}

	//----------------------------------------------------------
    /**
     * Sets the given catalog name. The value is only stored.
     *
     * @param catalog the name of the catalog
     * @exception SQLException if a database access error occurs
     */
	public void setCatalog(String catalog) throws SQLException {
		trace("setCatalog called: "+catalog);
		this.catalog = catalog;
	}

	//----------------------------------------------------------
    /**
     * Returns the catalog name of the current schema.
     * Not supported with the Tamino JDBC driver.
     *
     * @return <code>null</code>
     * @exception SQLException if a database access error occurs
     */
	public String getCatalog() throws SQLException {
		trace("getCatalog called: "+this.catalog);
		// Always null, even after setCatalog; the stored catalog appears only in the trace.
		return null;
	}

	//----------------------------------------------------------
    /**
     * Ignored; the transaction isolation level is not changed.
     *
     * @param level one of the TRANSACTION_* isolation values
     * @exception SQLException 
     * @see java.sql.DatabaseMetaData#supportsTransactionIsolationLevel
     */
	public void setTransactionIsolation(int level) throws SQLException {
	}

	//----------------------------------------------------------
    /**
     * Gets this <code>Connection</code> object's current transaction isolation level.
     *
     * @return the current transaction isolation level
     * @exception SQLException if a database access error occurs
     * @see java.sql.Connection#setTransactionIsolation
     */
	public int getTransactionIsolation() throws SQLException {
		trace("getTransactionIsolation called: "+this.transactionIsolation);
		return this.transactionIsolation;
	}

	//----------------------------------------------------------
    /**
     * Retrieves the first warning reported by calls on this
     * <code>TConnection</code> object.
     *
     * @return null
     * @exception SQLException if a database access error occurs
     */
	public SQLWarning getWarnings() throws SQLException {
		trace("getWarnings called: ");
		// No warnings are ever recorded, so this is always null.
		return null;
	}

	//----------------------------------------------------------
    /**
     * Clears all warnings reported for this
     * <code>TConnection</code> object. Does nothing, since no warnings are kept.
     *
     * @exception SQLException if a database access error occurs
     */
	public void clearWarnings() throws SQLException {
		trace("clearWarnings called: ");
	}

	//----------------------------------------------------------
    /**
     * Creates a <code>Statement</code> object with the given result set type and concurrency.
	 * Not supported with the Tamino JDBC driver.
     *
     * @param resultSetType a result set type
     * @param resultSetConcurrency a concurrency type
     * @return <code>null</code>
     * @exception SQLException if a database access error occurs
     */
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		trace("createStatement called: ");
		return null;
	}

	//----------------------------------------------------------
    /**
     * Creates a <code>PreparedStatement</code> object with the given result set type and concurrency.
	 * Not supported with the Tamino JDBC driver.
     *
     * @param sql a <code>String</code> object that is the SQL statement to
     *            be sent to the database; may contain one or more '?' IN
     *            parameters
     * @param resultSetType a result set type
     * @param resultSetConcurrency a concurrency type
     * @return <code>null</code>
     * @exception SQLException if a database access error occurs
     */
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		trace("prepareStatement called: ");
		return null;
	}

	//----------------------------------------------------------
    /**
     * Creates a <code>CallableStatement</code> object with the given result set type and concurrency.
	 * Not supported with the Tamino JDBC driver.
     *
     * @param sql a <code>String</code> object that is the SQL statement to
     *            be sent to the database; may contain on or more '?' parameters
     * @param resultSetType a result set type
     * @param resultSetConcurrency a concurrency type
     * @return <code>null</code>
     * @exception SQLException if a database access error occurs
     */
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		trace("prepareCall called: ");
		return null;
	}

	//----------------------------------------------------------
    /**
	 * Retrieves the <code>Map</code> object associated with this 
	 * <code>TConnection</code> object.
	 * Tamino does not support structured types.
     *
     * @return <code>null</code>
     * @exception SQLException if a database access error occurs
     */
	public Map getTypeMap() throws SQLException {
		trace("getTypeMap called: ");
		return null;
	}

	//----------------------------------------------------------
    /**
	 * Installs the given type map for this <code>TConnection</code> object.
	 * Tamino does not support structured types; the map is ignored.
     *
     * @param map the <code>java.util.Map</code> object to install
     * @exception SQLException if a database access error occurs
     */
	public void setTypeMap(Map map) throws SQLException {
		trace("setTypeMap called: ");
	}

	//----------------------------------------------------------
    /**
     * Returns the URL used to create this
     * <code>TConnection</code> object. 
     *
     * @return the URL used to create this <code>Connection</code> object
     */
	public String getURL() {
		trace("getURL called: ");
		return this.taminoUrl;
	}


    //----------------------------------------------------------
    /**
     * Returns the driver name.
     * @return the driver name, or an empty string if this connection was not created by a <code>TDriver</code>
	 */
	public String getDriverName() {
		trace("getDriverName called: ");
		// Empty for connections created by a TPooledConnection or by any creator other than a
		// TDriver.
		if (this.driver == null) return "";
		return this.driver.getDriverName();
	}

	//----------------------------------------------------------
    /**
     * the method is not for public use.
     * Starts a session on the underlying Tamino connection and returns it.
     * @param conn the JDBC connection the session belongs to
     * @param lockMode the lockwait mode of the session
     * @param io the isolation level of the session
     * @return the TEJBConnectionImpl
     * @throws TEJBConnectionException if the session can not be started
     */
	public TEJBConnection getTEJBConnection(Connection conn,TLockwaitMode lockMode, TIsolationLevel io) throws TEJBConnectionException {
		trace("getTEJBConnection called: ");
		try {
			// Must not be called after close, since tamino is null from then on. startSession runs
			// again on every call.
			this.tamino.startSession(conn, lockMode, io );
		} catch (TTransactionModeChangeException e) {
			trace("caught TTransactionModeChangeException: "+e.toXMLString());
			// The cause is chained, and its XML form is appended to the message.
			throw new TEJBConnectionException ( ErrorHandler.getMessage("XTTEAE0009") + " " + e.getMessage() + " XML message is: "+ e.toXMLString(),e );
		}
		// Each call returns the same TEJBConnectionImpl held by this connection, not a new object.
		return this.tamino;
	}

    private void trace (String logString) {
		// Logged at WARNING level so the traces show whenever warnings are enabled.
		if (logger.isLoggable(Level.WARNING)) {
				logger.warning(logString);
		}
	}


}
