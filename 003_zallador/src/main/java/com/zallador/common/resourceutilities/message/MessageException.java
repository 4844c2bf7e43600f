package com.zallador.common.resourceutilities.message;

/**
 * An exception carrying a message text.
 */
public class MessageException extends Exception {
	/**
	 * Generated serial version universal unique identifier.
	 */
	private static final long serialVersionUID = -5269485935697689385L;

	/**
	 * Creates a new exception with an undefined text.
	 */
	public MessageException() {
		// With no text, getMessage returns null for this exception.
		super();
	}

	/**
	 * Creates a new exception with a given text.
	 * 
	 * @param text
	 *            the exception text.
	 */
	public MessageException(String text) {
		// The text becomes the value returned by getMessage.
		super(text);
	}
}
