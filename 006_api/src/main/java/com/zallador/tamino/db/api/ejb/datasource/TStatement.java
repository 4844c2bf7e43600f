package com.zallador.tamino.db.api.ejb.datasource;

import java.sql.SQLException;

/**
 * Stub statement: every method only traces its call and returns a fixed value.
 */
public class TStatement implements java.sql.Statement {

	private static final String CLASS_NAME = "TStatement";
	/**
	 * Held only so getConnection can return it; it is never null-checked.
	 */
	private java.sql.Connection connection = null;

	/**
	 * Creates a statement for the given connection.
	 *
	 * @param connection the connection which created this Statement
	 */
	public TStatement (java.sql.Connection connection) {

		this.connection = connection;
	}

	/**
	 * Traces the call; no query is executed.
	 *
	 * @param sql ignored
	 * @return always <code>null</code>
	 */
	public java.sql.ResultSet executeQuery(String sql) throws java.sql.SQLException {

		trace("executeQuery called");
		// Callers get no result set and must handle null themselves.
		return null;
	}

	/**
	 * Traces the call; no update is executed.
	 *
	 * @param sql ignored
	 * @return always 0
	 */
	public int executeUpdate(String sql) throws java.sql.SQLException {

		trace("executeUpdate called");
		return 0;
	}

	/**
	 * Traces the call; nothing is released.
	 */
	public void close() throws java.sql.SQLException {

		// Nothing is marked closed, so later calls still trace and return the same fixed values.
		trace("close called");
	}

	/**
	 * Traces the call.
	 *
	 * @return always 0
	 */
	public int getMaxFieldSize() throws java.sql.SQLException {

		trace("getMaxFieldSize called");
		return 0;
	}

	/**
	 * Traces the call; the value is ignored.
	 *
	 * @param max ignored
	 */
	public void setMaxFieldSize(int max) throws java.sql.SQLException {

		trace("setMaxFieldSize called");
	}

	/**
	 * Traces the call.
	 *
	 * @return always 0
	 */
	public int getMaxRows() throws java.sql.SQLException {

		trace("getMaxRows called");
		return 0;
	}

	/**
	 * Traces the call; the value is ignored.
	 *
	 * @param max ignored
	 */
	public void setMaxRows(int max) throws java.sql.SQLException {
		
		trace("setMaxRows called");
	}

	/**
	 * Traces the call; the value is ignored.
	 *
	 * @param enable ignored
	 */
	public void setEscapeProcessing(boolean enable) throws java.sql.SQLException {

		trace("setEscapeProcessing called");
	}

	/**
	 * Traces the call.
	 *
	 * @return always 0
	 */
	public int getQueryTimeout() throws java.sql.SQLException {

		trace("getQueryTimeout called");
		return 0;
	}

	/**
	 * Traces the call; the value is ignored.
	 *
	 * @param seconds ignored
	 */
	public void setQueryTimeout(int seconds) throws java.sql.SQLException {

		trace("setQueryTimeout called");
	}

	/**
	 * Traces the call; nothing is cancelled.
	 */
	public void cancel() throws java.sql.SQLException {

		trace("cancel called");
	}

	/**
	 * Traces the call.
	 *
	 * @return always <code>null</code>
	 */
	public java.sql.SQLWarning getWarnings() throws java.sql.SQLException {

		trace("getWarnings called");
		return null;
	}

	/**
	 * Traces the call.
	 */
	public void clearWarnings() throws java.sql.SQLException {

		trace("clearWarnings called");
	}

	/**
	 * Traces the call; the name is ignored.
	 *
	 * @param name ignored
	 */
	public void setCursorName(String name) throws java.sql.SQLException {

		trace("setCursorName called");
	}

	/**
	 * Traces the call; no statement is executed.
	 *
	 * @param sql ignored
	 * @return always <code>true</code>
	 */
	public boolean execute(String sql) throws java.sql.SQLException {

		trace("execute called");
		return true;
	}

	/**
	 * Traces the call.
	 *
	 * @return always <code>null</code>
	 */
	public java.sql.ResultSet getResultSet() throws java.sql.SQLException {

		trace("getResultSet called");
		return null;
	}

	/**
	 * Traces the call.
	 *
	 * @return always 0
	 */
	public int getUpdateCount() throws java.sql.SQLException {

		trace("getUpdateCount called");
		return 0;
	}

	/**
	 * Traces the call.
	 *
	 * @return always <code>false</code>
	 */
	public boolean getMoreResults() throws java.sql.SQLException {

		trace("getMoreResults called");
		return false;
	}

	/**
	 * Traces the call; the value is ignored.
	 *
	 * @param direction ignored
	 */
	public void setFetchDirection(int direction) throws SQLException {

		trace("setFetchDirection called");
	}

	/**
	 * Traces the call.
	 *
	 * @return always 0
	 */
	public int getFetchDirection() throws SQLException {

		trace("getFetchDirection called");
		return 0;
	}

	/**
	 * Traces the call; the value is ignored.
	 *
	 * @param rows ignored
	 */
	public void setFetchSize(int rows) throws SQLException {

		trace("setFetchSize called");
	}

	/**
	 * Traces the call.
	 *
	 * @return always 0
	 */
	public int getFetchSize() throws SQLException {

		trace("getFetchSize called");
		return 0;
	}

	/**
	 * Traces the call.
	 *
	 * @return always 0
	 */
	public int getResultSetConcurrency() throws java.sql.SQLException {

		trace("getResultSetConcurrency called");
		return 0;
	}

	/**
	 * Traces the call.
	 *
	 * @return always 0
	 */
	public int getResultSetType() throws SQLException {

		trace("getResultSetType called");
		return 0;
	}

	/**
	 * Traces the call; the command is not stored.
	 *
	 * @param sql ignored
	 */
	public void addBatch(String sql) throws SQLException {

		trace("addBatch called");
	}

	/**
	 * Traces the call.
	 */
	public void clearBatch() throws SQLException {

		trace("clearBatch called");
	}

	/**
	 * Traces the call; nothing is executed.
	 *
	 * @return an array holding the single element 0
	 */
	public int[] executeBatch() throws SQLException {

		trace("executeBatch called");
		// Always one element, however many addBatch calls came before, since addBatch keeps
		// nothing.
		return new int[]{0};
	}

	/**
	 * Traces the call and returns the connection that produced this statement.
	 *
	 * @return the connection that produced this statement
	 */
	public java.sql.Connection getConnection() throws SQLException {

		trace("getConnection called");
		return this.connection;
	}
	// Members of the later JDBC versions: the smallest body the interface allows.

	public boolean getMoreResults(int current) throws SQLException {
		return false;
	}

	public java.sql.ResultSet getGeneratedKeys() throws SQLException {
		return null;
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		return 0;
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		return 0;
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		return 0;
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		return true;
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		return true;
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException {
		return true;
	}

	public int getResultSetHoldability() throws SQLException {
		return java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public boolean isClosed() throws SQLException {
		return false;
	}

	public void setPoolable(boolean poolable) throws SQLException {
	}

	public boolean isPoolable() throws SQLException {
		return false;
	}

	public void closeOnCompletion() throws SQLException {
	}

	public boolean isCloseOnCompletion() throws SQLException {
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException(iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	private void trace(String message) {

		// Line format is thread name, class name, " (", the current date, ": " and the message. A
		// new Date is built on every call, even when nothing is traced.
		com.zallador.tamino.db.api.common.TTrace.trace(Thread.currentThread().getName() + " " + TStatement.CLASS_NAME + " (" + (new java.util.Date()).toString() + ": " + message);
	}

}
