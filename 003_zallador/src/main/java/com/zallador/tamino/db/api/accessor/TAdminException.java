package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * Exception raised when an error occurs in the administration accessor. This exception may
 * embed another exception, which provides more details about the
 * exception cause
 * 
 */
public class TAdminException extends TAccessorException {
    /**
     * Creates an administration exception.
     * 
     * @param message the detail message
     */
    public TAdminException(String message) {
        super(message);
    }

    /**
     * Creates an administration exception.
     * 
     * @param message the detail message
     * @param exception the exception which is embedded
     */
    public TAdminException(String message, Exception exception) {
        super(message, exception);
    }

    /**
     * Creates an administration exception.
     * 
     * @param exception the exception which is embedded
     */
    public TAdminException(Exception exception) {
        super(exception);
    }

    /**
     * is used internally
     */
    public TAdminException(TResourceId resourceId) {
        // The detail message is looked up from the resource id when the exception is built; the id
        // must not be null.
        super(resourceId.getResourceMessage().getMessageContent());
    }

    /**
     * is used internally
     */
    public TAdminException(TResourceId resourceId, Exception exception) {
        // Same lookup as above, with the given exception embedded.
        super(resourceId.getResourceMessage().getMessageContent(), exception);
    }
}
