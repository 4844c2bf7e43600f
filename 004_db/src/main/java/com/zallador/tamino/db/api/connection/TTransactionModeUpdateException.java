package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * This exception signals errors which occure on trying to manually 
 * update a session state by specific values delivered from the 
 * database side.
 * 
 */
public class TTransactionModeUpdateException extends TTransactionModeException{

	/**
	 * Constructor for "dummy" transaction mode update error.
	 * @param message Error's message.
	 */
	public TTransactionModeUpdateException(String message) {
		// Raised when a transaction mode cannot take over session properties returned by the
		// server. See TTransactionMode.update.
		super(message);
	}

	/**
	 * Constructor for transaction mode update error initiated by an exception triggered
	 * on database side.
	 * @param message Error's message.
	 * @param nestedException Exception initiating error.
	 */
	public TTransactionModeUpdateException(String message, Exception nestedException) {
		super(message, nestedException);
	}

	/**
	 * Constructor for transaction mode update error initiated by an exception triggered
	 * on database side.
	 * @param nestedException Exception initiating error.
	 */
	public TTransactionModeUpdateException(Exception nestedException) {
		super(nestedException);
	}

	/**
	 * Constructor for transaction mode update error based on database side
	 * error message.
	 * @param resourceId Database side error message.
	 */
	public TTransactionModeUpdateException(TResourceId resourceId){
		// resourceId must not be null. Its resource message content becomes the exception message.
		super(resourceId.getResourceMessage().getMessageContent());
	}

	/**
	 * Constructor for transaction mode update error initiated by an exception triggered
	 * on database side.
	 * @param resourceId Database side error message.
	 * @param nestedException Exception initiating error.
	 */
	public TTransactionModeUpdateException(TResourceId resourceId, Exception nestedException) {
		// Same as the single-argument form, additionally keeping the causing exception.
		super(resourceId.getResourceMessage().getMessageContent(), nestedException);
	}

}
