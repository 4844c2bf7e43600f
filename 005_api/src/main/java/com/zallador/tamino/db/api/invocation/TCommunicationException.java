/*
 * A TInvocationException subtype that adds only its own type, so callers can catch it separately;
 * its constructors just delegate.
 */
package com.zallador.tamino.db.api.invocation;

public class TCommunicationException extends TInvocationException {
	public TCommunicationException(String message, Exception nestedException) {
		super(message, nestedException);
	}

	public TCommunicationException(Exception nestedException) {
		super(nestedException);
	}

	public TCommunicationException(String message) {
		super(message);
	}
}
