package com.zallador.tamino.db.api.invocation;

/**
 * This exception is raised if the invocation request cannot be written
 */
public class TInvocationRequestNotWritableException extends TInvocationException {

	/**
	 * The constructors only forward. Message and nested exception are handled in
	 * TInvocationException.
	 */
	public TInvocationRequestNotWritableException(String message, Exception nestedException) {
		super(message, nestedException);
	}

	public TInvocationRequestNotWritableException(Exception nestedException) {
		super(nestedException);
	}

	public TInvocationRequestNotWritableException(String message) {
		super(message);
	}
}
