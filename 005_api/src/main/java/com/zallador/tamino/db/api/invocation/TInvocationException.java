/*
 * Base exception of the invocation layer, built on TException; each constructor passes its
 * message, nested exception or both straight to the superclass.
 */
package com.zallador.tamino.db.api.invocation;

import com.zallador.tamino.db.api.common.TException;

public class TInvocationException extends TException {
	public TInvocationException(String message, Exception nestedException) {
		super(message, nestedException);
	}

	public TInvocationException(Exception nestedException) {
		super(nestedException);
	}

	public TInvocationException(String message) {
		super(message);
	}
}
