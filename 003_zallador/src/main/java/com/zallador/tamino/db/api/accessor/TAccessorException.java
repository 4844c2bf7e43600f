package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.common.TAccessFailureMessage;
import com.zallador.tamino.db.api.common.TException;
import com.zallador.tamino.db.api.message.TResourceId;

/**
 * Exception raised when an error occurs in the accessors. This exception may
 * embed another exception which provides more details about the
 * exception cause.
 * 
 */
public class TAccessorException extends TException {
    /**
     * Creates an accessor exception
     * 
     * @param message the detail message
     */
    public TAccessorException(String message) {
        super(message);
    }

    /**
     * Creates an accessor exception
     * 
     * @param message the detail message
     * @param exception the exception which is embedded
     */
    public TAccessorException(String message, Exception exception) {
        super(message, exception);
    }

    /**
     * Creates an accessor exception. The exception which occurs is handed over
     * as a parameter of this constructor.
     * 
     * @param exception the exception which occured
     */
    public TAccessorException(Exception exception) {
        super(exception);
    }

    /**
     * is used internally
     */
    public TAccessorException(TResourceId resourceId) {
        // The detail message is the message content looked up through resourceId, which must not
        // be null.
        super(resourceId.getResourceMessage().getMessageContent());
    }

    /**
     * is used internally
     */
    public TAccessorException(TResourceId resourceId, Exception exception) {
        super(resourceId.getResourceMessage().getMessageContent(), exception);
    }

    /**
     * Returns the <code>TAccessFailureMessage</code> object of this exception response.
     * 
     * @return <code>TAccessFailureMessage</code> object of this exception.
     * @see TAccessFailureMessage
     */
    public TAccessFailureMessage getAccessFailureMessage() {
        // The access failure exception held by TException is returned as the access failure
        // message.
        return getAccessFailureException();
    }

    /**
     * Checks if a <code>TAccessFailureMessage</code> object for this exception has been provided.
     * 
     * @return True if the <code>TAccessFailureMessage</code> object has been provided.
     *         Otherwise False will be returned
     * @see TAccessFailureMessage
     */
    public boolean hasAccessFailureMessage() {
        // True exactly when an access failure exception is held.
        return hasAccessFailureException();
    }
}
