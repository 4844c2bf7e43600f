package com.zallador.tamino.db.api.invocation;

import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.connection.TTransactionModeCoordinator;
import com.zallador.tamino.db.api.io.TInputStream;

/**
 * Interface to be implemented by all classes delegating the command execution to Tamino.
 */
public interface TInvocation {
	/**
	 * Invoke the given command using the transaction state.
	 *
	 * @param commandStatement the {@link TCommandStatement} to be executed
	 * @return input stream for the response
	 * @throws com.zallador.tamino.db.api.invocation.TInvocationException
	 */
	TInputStream invoke(TCommandStatement commandStatement)
	throws TInvocationException;

	/**
	 * Invoke the given command, with or without the transaction state.
	 *
	 * @param commandStatement the {@link TCommandStatement} to be executed
	 * @param useTransactionState flag saying if the command is delegated using the transaction state
	 * @return input stream for the response
	 * @throws com.zallador.tamino.db.api.invocation.TInvocationException
	 */
	TInputStream invoke(TCommandStatement commandStatement,
			boolean useTransactionState) throws TInvocationException;

	/**
	 * Invoke the given command on the given collection, using the transaction state.
	 *
	 * @param commandStatement the {@link TCommandStatement} to be executed
	 * @param collection collection to be invoked on
	 * @return input stream for the response
	 * @throws com.zallador.tamino.db.api.invocation.TInvocationException
	 */
	TInputStream invoke(TCommandStatement commandStatement, String collection)
	throws TInvocationException;

	/**
	 * Invoke the given command on the given collection, with or without the transaction state.
	 *
	 * @param commandStatement the {@link TCommandStatement} to be executed
	 * @param collection collection to be invoked on
	 * @param useTransactionState flag saying if the command is delegated using the transaction state
	 * @return input stream for the response
	 * @throws com.zallador.tamino.db.api.invocation.TInvocationException
	 */
	TInputStream invoke(TCommandStatement commandStatement, String collection,
			boolean useTransactionState) throws TInvocationException;
	
	/**
	 * Invoke the given command on the given collection, doctype and docname, using the transaction state.
	 *
	 * @param commandStatement the {@link TCommandStatement} to be executed
	 * @param collection collection to be invoked on
	 * @param doctype doctype to be used
	 * @param docname doc(tag)name to be used
	 * @return input stream for the response
	 * @throws com.zallador.tamino.db.api.invocation.TInvocationException
	 */
	TInputStream invoke(TCommandStatement commandStatement, String collection,
			String doctype, String docname) throws TInvocationException;

	/**
	 * Invoke the given command on the given collection, doctype and docname, with or without the
	 * transaction state.
	 *
	 * @param commandStatement the {@link TCommandStatement} to be executed
	 * @param collection collection to be invoked on
	 * @param doctype doctype to be used
	 * @param docname doc(tag)name to be used
	 * @param useTransactionState flag saying if the command is delegated using the transaction state
	 * @return input stream for the response
	 * @throws com.zallador.tamino.db.api.invocation.TInvocationException
	 */
	TInputStream invoke(TCommandStatement commandStatement, String collection,
			String doctype, String docname, boolean useTransactionState)
	throws TInvocationException;
	
	/**
	 * Tells, if a specified command is supported by a particular invocation.
	 * @param command - the command to be tested
	 * @return true if the command is supported, false otherwise
	 */
	boolean supports(TCommand command);

	/**
	 * Set a transaction mode coordinator. See {@link #invoke(TCommandStatement, boolean)}.
	 *
	 * @param transactionModeCoordinator - instance that the current invocation has to delegate to
	 */
	void setTransactionModeCoordinator(
			TTransactionModeCoordinator transactionModeCoordinator);

	/**
	 * Closes an invocation.
	 * @throws com.zallador.tamino.db.api.invocation.TInvocationException
	 */
	void close() throws TInvocationException;

	/**
	 * Tells, if current invocation is already closed
	 * @return true, if invocation is closed
	 */
	boolean isClosed();
}
