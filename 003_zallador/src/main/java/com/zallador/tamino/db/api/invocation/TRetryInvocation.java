package com.zallador.tamino.db.api.invocation;

import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.connection.TTransactionModeCoordinator;
import com.zallador.tamino.db.api.io.TInputStream;

/**
 * The view of an invocation that retry and reconnect handlers get: they invoke a
 * command again without the retry chain and reach the transaction mode coordinator.
 *
 * @see TInvocationRetryHandler
 */
public interface TRetryInvocation {

	/**
	 * Invokes the command directly, without the retry chain.
	 */
	public TInputStream doInvoke(
			TCommandStatement commandStatement, 
			String collection, 
			String doctype, 
			String docname,
			boolean useTransactionMode) throws TInvocationException;

	/**
	 * @return the transaction mode coordinator of this invocation
	 */
	public TTransactionModeCoordinator getTransactionModeCoordinator();

}
