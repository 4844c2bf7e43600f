package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * This exception signals errors which occure for transaction processing on the
 * client/server communication level.
 * 
 */
public class TTransactionModeException extends TTransactionException {

	/**
	 * Constructor for "dummy" transaction mode error.
	 * @param message Error's message.
	 */
	public TTransactionModeException(String message) {
		// Base of the transaction mode change and update exceptions.
		super(message);
	}

	/**
	 * Constructor for transaction mode error initiated by an exception triggered
	 * on database side.
	 * @param message Error's message.
	 * @param nestedException Exception initiating error.
	 */
	public TTransactionModeException(String message, Exception nestedException) {
		super(message, nestedException);
	}

	/**
	 * Constructor for transaction mode error initiated by an exception triggered
	 * on database side.
	 * @param nestedException Exception initiating error.
	 */
	public TTransactionModeException(Exception nestedException) {
		super(nestedException);
	}

	/**
	 * Constructor for transaction mode error based on database side 
	 * error message.
	 * @param resourceId Database side error message.
	 */
	public TTransactionModeException(TResourceId resourceId){
		// resourceId must not be null. Its resource message content becomes the exception message.
		super(resourceId.getResourceMessage().getMessageContent());
	}

	/**
	 * Constructor for transaction mode error initiated by an exception triggered
	 * on database side.
	 * @param resourceId Database side error message.
	 * @param nestedException Exception initiating error.
	 */
	public TTransactionModeException(TResourceId resourceId, Exception nestedException) {
		// Same as the single-argument form, additionally keeping the causing exception.
		super(resourceId.getResourceMessage().getMessageContent(), nestedException);
	}

}
