/*
 * Transaction exception type for mode errors; each constructor passes its message, nested
 * exception or both straight to TTransactionException.
 */
package com.zallador.tamino.db.api.connection;

public class TTransactionModeException extends TTransactionException {
	public TTransactionModeException(String message, Exception nestedException) {
		super(message, nestedException);
	}

	public TTransactionModeException(Exception nestedException) {
		super(nestedException);
	}

	public TTransactionModeException(String message) {
		super(message);
	}
}
