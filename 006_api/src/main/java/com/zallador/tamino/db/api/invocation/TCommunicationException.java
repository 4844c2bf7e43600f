package com.zallador.tamino.db.api.invocation;

/**
 * This class indicates a communication problem with a Tamino XML Server.
 *
 * @see  TException
 */
public class TCommunicationException extends TInvocationException {

	/**
	 * Creates an exception, which was caused by another exception
	 * and has the given detail message. 
	 *
	 * @param reason  texual description of reason
	 * @param cause  preceedings exception
	 */
	public TCommunicationException (String reason, Exception cause) {

		// A subclass of TInvocationException, so code that catches the base type also receives
		// communication failures.
		super (reason, cause);
	}

	/**
	 * Creates an exception, which was caused by another exception.
	 *
	 * @param cause  preceedings exception
	 */
	public TCommunicationException (Exception cause) {

		super (cause);
	}

	/**
	 * Creates an exception with the given detail message.
	 *
	 * @param reason  texual description of reason
	 */
	public TCommunicationException (String reason) {

		super (reason);
	}

}
