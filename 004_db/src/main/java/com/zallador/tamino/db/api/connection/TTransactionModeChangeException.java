package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * This exception signals errors which occure on changing the 
 * transaction mode of a session state.
 * 
 */
public class TTransactionModeChangeException extends TTransactionModeException{

	/**
	 * Constructor for "dummy" transaction mode modification error.
	 * @param message Error's message.
	 */
	public TTransactionModeChangeException(String message) {
		// Raised when switching between autocommit, local and global transaction modes fails.
		super(message);
	}

	/**
	 * Constructor for transaction mode modification error initiated by an 
	 * exception triggered on database side.
	 * @param message Error's message.
	 * @param nestedException Exception initiating error.
	 */
	public TTransactionModeChangeException(String message, Exception nestedException) {
		super(message, nestedException);
	}

	/**
	 * Constructor for transaction mode modification error initiated by an 
	 * exception triggered on database side.
	 * @param nestedException Exception initiating error.
	 */
	public TTransactionModeChangeException(Exception nestedException) {
		super(nestedException);
	}

	/**
	 * Constructor for transaction mode modification error based on database side
	 * error message.
	 * @param resourceId Database side error message.
	 */
	public TTransactionModeChangeException(TResourceId resourceId){
		// resourceId is dereferenced before super runs, so it must not be null. Its resource
		// message content becomes the exception message.
		super(resourceId.getResourceMessage().getMessageContent());
	}

	/**
	 * Constructor for transaction mode modification error initiated by an 
	 * exception triggered on database side.
	 * @param resourceId Database side error message.
	 * @param nestedException Exception initiating error.
	 */
	public TTransactionModeChangeException(TResourceId resourceId, Exception nestedException) {
		// Same as the single-argument form, additionally keeping the causing exception.
		super(resourceId.getResourceMessage().getMessageContent(), nestedException);
	}

}
