package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * Exception that is thrown when 
 * a connection to the Tamino XML Server underlying the current connection is 
 * not available. A possible reason may be that the maximum number of connection 
 * threads is reached.
 * 
 */
public class TConnectionNotAvailableException extends TConnectionException 
{

	/**
	 * Constructor for class TConnectionNotAvailableException.
	 * @param resourceMessage
	 */
	public TConnectionNotAvailableException(String resourceMessage) {
		// The text is passed on as the message as it is; it is not looked up as a resource key.
		super(resourceMessage);
	}

	/**
	 * Constructor for class TConnectionNotAvailableException.
	 * @param message
	 * @param cause
	 */
	public TConnectionNotAvailableException(String message, Exception cause) {
		super(message, cause);
	}

	/**
	 * Constructor for class TConnectionNotAvailableException.
	 * @param cause
	 */
	public TConnectionNotAvailableException(Exception cause) {
		super(cause);
	}

	/**
	 * Constructor for class TConnectionNotAvailableException.
	 * @param resourceId
	 */
	public TConnectionNotAvailableException(TResourceId resourceId) {
		// The message text is read from the resource id when the exception is built, so the
		// resource id must not be null.
		super( resourceId.getResourceMessage().getMessageContent());
	}

	/**
	 * Constructor for class TConnectionNotAvailableException.
	 * @param resourceId
	 * @param ex
	 */
	public TConnectionNotAvailableException(TResourceId resourceId, Exception ex) {
		super( resourceId.getResourceMessage().getMessageContent(), ex);
	}

}
