package com.zallador.tamino.db.api.invocation;

import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.command.TCommandValue;
import com.zallador.tamino.db.api.connection.TTransactionModeCoordinator;
import com.zallador.tamino.db.api.connection.TTransactionModeUpdateException;
import com.zallador.tamino.db.api.io.TInputStream;

/**
 * Abstract super-class for all type of invocations. Concrete invocations implement
 * <code>doInvoke</code> and <code>doClose</code>. If a transaction mode coordinator
 * is set, the transaction mode is written to each command statement and updated
 * from the response stream.
 *
 * @see        com.zallador.tamino.db.api.command.TCommand
 */
public abstract class TAbstractInvocation implements TInvocation {

	/**
	 * Creates an invocation to a database using the provided URL  and username, password for 
	 * authentification. A <code>null</code> user or password is replaced by the empty string.
	 *
	 * @param databaseURI URL of the Tamino object.
	 * @param user user name for authentification.
	 * @param pass password for authentification.
	 *
	 * @exception TInvocationException declared for subclasses.
	 */
	public TAbstractInvocation (String databaseURI, String user, String pass) throws TInvocationException {

		this.databaseURI = databaseURI;
		// Null is replaced here so getUserId and getPassword never return null for this
		// constructor.
		userId = (user == null ? "" :  user);
		password = (pass == null ? "" :  pass);
	}

	/**
	 * Creates an invocation for the database located at the given URL. The
	 * username and password are set to the empty string.
	 *
	 * Instances of TInvocation should be created via the TInvocationFactory.
	 *
	 * @param databaseURI URL of the Tamino object.
	 *
	 * @exception TInvocationException declared for subclasses.
	 */
	public TAbstractInvocation (String databaseURI) throws TInvocationException {

		// userId and password keep their field defaults of the empty string.
		this.databaseURI = databaseURI;
	}

	/**
	 * Invokes the database with the given command statement, updating the transaction mode
	 * from the response.
	 *
	 * @param statement the command statement passed to the database.
	 * @return          the response stream.
	 * @exception       TInvocationException if the invocation failed.
	 */
	public TInputStream invoke (TCommandStatement statement) throws TInvocationException {

		// The overloads without a record flag always pass true.
		return invoke(statement, true);
	}

	/**
	 * Invokes the database with the given command statement.
	 *
	 * @param statement the command statement passed to the database.
	 * @param record if <code>true</code>, the transaction mode is updated from the response stream.
	 * @return         the response stream.
	 * @exception          TInvocationException if the invocation failed.
	 */
	public TInputStream invoke (TCommandStatement statement, boolean record) throws TInvocationException {

		return doTemplateInvoke (statement, null, null, null, record);
	}

	/**
	 * Invokes the database with a command statement and one data item, updating the
	 * transaction mode from the response.
	 *
	 * @param statement the command statement passed to the database.
	 * @param input     the data item passed to the database.
	 * @return         the response stream.
	 * @exception          TInvocationException if the invocation failed.
	 */
	public TInputStream invoke (TCommandStatement statement, String input) throws TInvocationException {

		return invoke (statement, input, true);
	}

	/**
	 * Invokes the database with a command consisting
	 * of a statement and a data item. 
	 *
	 * @param statement the command statement passed to the database.
	 * @param input     the data item passed to the database.
	 * @param record if <code>true</code>, the transaction mode is updated from the response stream.
	 * @return         the response stream.
	 * @exception          TInvocationException if the invocation failed.
	 */
	public TInputStream invoke (TCommandStatement statement, String input, boolean record) throws TInvocationException {

		return doTemplateInvoke (statement, input, null, null, record);
	}

	/**
	 * Invokes the database with a command consisting
	 * of a statement and three data items, updating the transaction mode from the response.
	 *
	 * @param statement the command statement passed to the database.
	 * @param arg1      the first data item passed to the database.
	 * @param arg2      the second data item passed to the database.
	 * @param arg3      the third data item passed to the database.
	 * @return         the response stream.
	 * @exception          TInvocationException if the invocation failed.
	 */
	public TInputStream invoke (TCommandStatement statement, String arg1, String arg2, String arg3) throws TInvocationException {

		return invoke (statement, arg1, arg2, arg3, true);
	}

	/**
	 * Invokes the database with a command consisting
	 * of a statement and three data items.
	 *
	 * @param statement the command statement passed to the database.
	 * @param arg1      the first data item passed to the database.
	 * @param arg2      the second data item passed to the database.
	 * @param arg3      the third data item passed to the database.
	 * @param record if <code>true</code>, the transaction mode is updated from the response stream.
	 * @return         the response stream.
	 * @exception          TInvocationException if the invocation failed.
	 */
	public TInputStream invoke (TCommandStatement statement, String arg1, String arg2, String arg3, boolean record) throws TInvocationException {

		return doTemplateInvoke (statement, arg1, arg2, arg3, record);
	}

	/**
	 * Checks whether the invocation supports the specified command.
	 * CURSOR is supported only if the transaction mode coordinator supports it.
	 *
	 * @param command command constant.
	 * @return whether command is supported or not.
	 */
	public boolean supports (TCommand command) {

		// Compared by identity with the CURSOR constant. Every other command, including null, is
		// reported as supported.
		if (command == TCommand.CURSOR) {
			if (transactionModeCoordinator != null && transactionModeCoordinator.supports(command)) {
				return true;
			}
		} else {
			return true;
		}
		// Reached only for CURSOR when no coordinator is set or the coordinator rejects it.
		return false;
	}

	/**
	 * Sets the transaction mode coordinator used to read and write transaction modes.
	 *
	 * @param tmc The transaction mode coordinator.
	 */
	public void setTransactionModeCoordinator (TTransactionModeCoordinator tmc) {

		transactionModeCoordinator = tmc;
	}

	/**
	 * Closes the invocation by calling <code>doClose()</code> and marks it as closed.
	 */
	public void close () throws TInvocationException {

		// If doClose throws, isClosed stays false and the invocation is not marked closed.
		doClose();
		isClosed=true;
	}

	/**
	 * Becomes true only after doClose has returned normally; it is never reset.
	 */
	public boolean isClosed () {

		return isClosed;
	}

	/**
	 * Returns the user-id for logon.
	 *
	 * @return value of the user-id  property.
	 */
	protected String getUserId () {

		return userId;
	}

	/**
	 * Returns the password used for logon.
	 *
	 * @return value of the password property.
	 */
	protected String getPassword () {

		return password;
	}

	/**
	 * Method implemented by the concrete invocation.
	 *
	 * @param statement the command statement passed to TXML Server.
	 * @param arg1   the first data item, or <code>null</code> if no such data 
	 *               item exists.
	 * @param arg2   the second data item, or <code>null</code> if no such 
	 *               data item exists.
	 * @param arg3   the third data item, or <code>null</code> if no such 
	 *               data item exists.
	 * @param modified whether the transaction mode is updated from the response stream.
	 * @return a stream of result items.
	 *               
	 * @exception        TInvocationException	Thrown it the command failed.
	 */
	protected abstract TInputStream doInvoke (TCommandStatement statement, String arg1, String arg2, String arg3, boolean modified) throws TInvocationException;

	/**
	 * Invoked upon closing an invocation to subclass in order to free its resources
	 *
	 * @exception        TInvocationException	Thrown it the close failed.
	 */
	protected abstract void doClose () throws TInvocationException;


	/**
	 * Returns the database URL. 
	 *
	 * @return value of the databaseURI property. 
	 */
	protected String getDatabaseURI () {

		return databaseURI;
	}

	/**
	 * Returns TTransactionModeCoordinator managing the transaction modes for the current invocation.
	 * 
	 * @return value of the TTransactionModeCoordinator.
	 */
	protected TTransactionModeCoordinator getTransactionModeCoordinator () {

		return transactionModeCoordinator;
	}

	/**
	 * General invoke for any number of data items.
	 *
	 * @param statement command statement.
	 * @param arg1   first data item.
	 * @param arg2   second data item.
	 * @param arg3   third data item.
	 * @param record if <code>true</code>, the transaction mode is updated from the response stream.
	 * @return the TInputStream.
	 *
	 * @exception          TInvocationException if the invocation or the transaction mode update failed.
	 */
	private synchronized TInputStream doTemplateInvoke (TCommandStatement statement, String arg1, String arg2, String arg3, boolean record) throws TInvocationException {

		TInputStream tmp = null;
		try {
			// The mode is written before doInvoke so that the request carries it. Without a
			// coordinator, or with a null statement, no mode is written.
			if (transactionModeCoordinator != null && statement != null) {
				transactionModeCoordinator.writeModeTo (statement);
				// Guarded so the statement is converted to a string only when tracing is active.
				if(com.zallador.tamino.db.api.common.TTrace.hasActiveTrace()){
					com.zallador.tamino.db.api.common.TTrace.trace("TaminoAPI > thread > time > command >");
					com.zallador.tamino.db.api.common.TTrace.trace("TaminoAPI > " + Thread.currentThread() + " > " + System.currentTimeMillis() + " > " + statement + " >");
				}
			}
			// The method is synchronized, so on one instance the mode write, the call and the mode
			// update for a command are not interleaved with another thread's.
			tmp = doInvoke (statement, arg1, arg2, arg3, record);
			// A null stream skips the mode update and is returned as it is.
			if (record && tmp != null && transactionModeCoordinator != null) {
				transactionModeCoordinator.updateModeFrom (tmp);
				if( com.zallador.tamino.db.api.common.TTrace.hasActiveTrace() ){
					// A throwaway API_TEST statement receives the updated mode, so the mode is
					// traced in the same form as the outgoing request.
					TCommandStatement tcs = new TCommandStatement (TCommand.API_TEST, new TCommandValue ("dummy"));
					transactionModeCoordinator.writeModeTo(tcs);
					com.zallador.tamino.db.api.common.TTrace.trace("TaminoAPI < thread < time < command <");
					com.zallador.tamino.db.api.common.TTrace.trace("TaminoAPI < " + Thread.currentThread() + " < " + System.currentTimeMillis() + " < " + tcs + " <");
				}
				// Checked after the mode update. A stream that is not given is dropped, and an
				// exception is thrown instead.
				if( ! tmp.isGiven() ){
					throw new TInvocationException ("Exception retrieving the response stream!");
				}
			}

		} catch (TTransactionModeUpdateException e) {
			throw new TInvocationException ("Exception during updating transaction mode!", e);
		}
		return tmp;
	}

	private String databaseURI = "";

	private String userId = "";

	private String password = "";

	/**
	 * Stays null until setTransactionModeCoordinator is called. Until then no mode is written and
	 * CURSOR is unsupported.
	 */
	private TTransactionModeCoordinator transactionModeCoordinator = null;

	private boolean isClosed = false;

}
