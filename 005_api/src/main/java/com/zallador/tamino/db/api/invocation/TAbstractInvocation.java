/*
 * Base class for invocations that send a command statement to the database and return the response
 * stream. Every invoke overload funnels into doTemplateInvoke. When a transaction mode coordinator
 * is set, doTemplateInvoke writes the current mode into the statement, calls the subclass's
 * doInvoke to send it, and afterwards lets the coordinator update its mode from the response.
 * Subclasses supply the transport through doInvoke and doClose and read connection details through
 * the protected getters. With no coordinator set, statements go out unchanged and cursors are
 * reported as unsupported.
 */
package com.zallador.tamino.db.api.invocation;

import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.command.TCommandValue;
import com.zallador.tamino.db.api.common.TTrace;
import com.zallador.tamino.db.api.connection.TTransactionModeCoordinator;
import com.zallador.tamino.db.api.connection.TTransactionModeUpdateException;
import com.zallador.tamino.db.api.io.TInputStream;

public abstract class TAbstractInvocation implements TInvocation {

	public TAbstractInvocation(String databaseURI, String userId,
			String password) throws TInvocationException {
		this.databaseURI = databaseURI;
		// Null credentials become empty strings, so this constructor never leaves getUserId or
		// getPassword returning null; the one-argument constructor keeps the empty field defaults.
		this.userId = userId != null ? userId : "";
		this.password = password != null ? password : "";
	}

	public TAbstractInvocation(String databaseURI) throws TInvocationException {
		this.databaseURI = databaseURI;
	}

	/**
	 * Overloads without a flag pass true, so by default the response updates the transaction mode.
	 */
	public TInputStream invoke(TCommandStatement commandStatement)
	throws TInvocationException {
		return invoke(commandStatement, true);
	}

	public TInputStream invoke(TCommandStatement commandStatement,
			boolean useTransactionState) throws TInvocationException {
		return (doTemplateInvoke(commandStatement, null, null, null,
				useTransactionState));
	}

	public TInputStream invoke(TCommandStatement commandStatement,
			String collection) throws TInvocationException {
		return invoke(commandStatement, collection, true);
	}

	public TInputStream invoke(TCommandStatement commandStatement,
			String collection, boolean useTransactionState)
	throws TInvocationException {
		return (doTemplateInvoke(commandStatement, collection, null, null,
				useTransactionState));
	}

	public TInputStream invoke(TCommandStatement commandStatement,
			String collection, String doctype, String docname)
	throws TInvocationException {
		return invoke(commandStatement, collection, doctype, docname, true);
	}

	public TInputStream invoke(TCommandStatement commandStatement,
			String collection, String doctype, String docname,
			boolean useTransactionState) throws TInvocationException {
		return (doTemplateInvoke(commandStatement, collection, doctype, docname, useTransactionState));
	}
	
	public boolean supports(TCommand command) {
		// a cursor is only supported if the current transaction mode supports it
		if (command == TCommand.CURSOR) {
			if ((transactionModeCoordinator == null) || (!transactionModeCoordinator.supports(command))) {
				return false;
			} else {
				return true;
			}
		} else {
			// Any command other than CURSOR counts as supported, with or without a coordinator.
			return true;
		}
	}
	
	public void setTransactionModeCoordinator(
			TTransactionModeCoordinator transactionModeCoordinator) {
		this.transactionModeCoordinator = transactionModeCoordinator;
	}

	/**
	 * The closed flag is set only after doClose returns; if doClose throws, isClosed stays false.
	 */
	public void close() throws TInvocationException {
		doClose();
		isClosed = true;
	}

	public boolean isClosed() {
		return isClosed;
	}

	protected String getUserId() {
		return userId;
	}

	protected String getPassword() {
		return password;
	}

	protected abstract TInputStream doInvoke(TCommandStatement commandStatement, String collection, String doctype, String docname, boolean useTransactionState)
	throws TInvocationException;

	protected abstract void doClose() throws TInvocationException;

	protected String getDatabaseURI() {
		return databaseURI;
	}

	protected TTransactionModeCoordinator getTransactionModeCoordinator() {
		return transactionModeCoordinator;
	}

	/**
	 * Synchronized so that writing the mode, sending and updating from the response form one step
	 * per instance, and two threads cannot interleave their mode data.
	 */
	private synchronized TInputStream doTemplateInvoke(
			TCommandStatement commandStatement, String collection, String doctype, String docname, boolean useTransactionMode)
	throws TInvocationException {
		TInputStream inputStream = null;
		try {
			// The mode is written even when useTransactionMode is false; the flag controls only
			// the update step below.
			if ((transactionModeCoordinator != null) && (commandStatement != null)) {
				transactionModeCoordinator.writeModeTo(commandStatement);

				if (TTrace.hasActiveTrace()) {
					TTrace.trace("TaminoAPI > thread > time > command >");
					TTrace.trace("TaminoAPI > " + Thread.currentThread() + " > " + System.currentTimeMillis() + " > " + commandStatement + " >");
				}
			}

			inputStream = doInvoke(commandStatement, collection, doctype, docname, useTransactionMode);

			// The mode is updated only when useTransactionMode is true, a stream is returned
			// and a coordinator is set.
			if ((useTransactionMode) && (inputStream != null) && (transactionModeCoordinator != null)) {
				transactionModeCoordinator.updateModeFrom(inputStream);

				if (TTrace.hasActiveTrace()) {
					// Throwaway statement built only to render the updated mode for the trace
					// line; it is never sent.
					TCommandStatement tempCommandStatement = new TCommandStatement(
							TCommand.API_TEST, new TCommandValue("dummy"));
					transactionModeCoordinator.writeModeTo(tempCommandStatement);

					TTrace.trace("TaminoAPI < thread < time < command <");
					TTrace.trace("TaminoAPI < " + Thread.currentThread() + " < " + System.currentTimeMillis() + " < " + tempCommandStatement + " <");
				}
				
				// This check runs only on the update path. There, a stream whose isGiven is false
				// becomes an exception; otherwise the stream is returned unchecked.
				if (inputStream.isGiven() == false) {
					throw new TInvocationException("Exception retrieving the response stream!");
				}
			}

			return inputStream;
		} catch (TTransactionModeUpdateException modeUpdateException) {
			// Wrapped so that callers of invoke see only TInvocationException.
			throw new TInvocationException(
					"Exception during updating transaction mode!",
					modeUpdateException);
		}
	}

	private String databaseURI = "";
	private String userId = "";
	private String password = "";
	private TTransactionModeCoordinator transactionModeCoordinator = null;
	private boolean isClosed = false;
}
