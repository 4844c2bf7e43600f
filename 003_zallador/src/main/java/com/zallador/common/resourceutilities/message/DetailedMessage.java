package com.zallador.common.resourceutilities.message;

/**
 * A detailed message is a {@link Message} that also provides technical details.
 */
public interface DetailedMessage extends Message {
	/**
	 * Returns the additional detailed text describing the message.
	 * 
	 * @return the additional detailed text describing the message.
	 */
	String getDetails();
}
