package com.zallador.common.resourceutilities.message;

/**
 * Thrown when a message cannot be retrieved from its resource bundle.
 */
public class MessageRetrieveException extends MessageException {
	/**
	 * Generated serial version universal unique identifier.
	 */
	private static final long serialVersionUID = 4410276327162207583L;

	/**
	 * Creates a new exception with a given text.
	 * 
	 * @param text
	 *            the exception text.
	 */
	public MessageRetrieveException(String text) {
		super(text);
	}
}
