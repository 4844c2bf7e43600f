/*
 * Thrown by updateModeFrom when mode data cannot be taken from a response; TAbstractInvocation
 * rethrows it as a TInvocationException. All constructors only delegate upward.
 */
package com.zallador.tamino.db.api.connection;

public class TTransactionModeUpdateException extends TTransactionModeException {
	public TTransactionModeUpdateException(String message,
			Exception nestedException) {
		super(message, nestedException);
	}

	public TTransactionModeUpdateException(Exception nestedException) {
		super(nestedException);
	}

	public TTransactionModeUpdateException(String message) {
		super(message);
	}
}
