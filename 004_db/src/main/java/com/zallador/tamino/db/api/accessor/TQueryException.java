package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * An instance of this class is thrown, if a query operation has failed.<br>
 * <br>
 */
public class TQueryException extends TAccessorException
{
    /**
     * Creates an instance with message.
     * 
     * @param msg  the error message text of this exception   
     */
    public TQueryException(String msg) {
        super(msg);
    }

    /**
     * Creates an instance with message and nested exception.
     * 
     * @param msg  the error message text of this exception 
     * @param nested  the nested exception
     */
    public TQueryException(String msg, Exception nested) {
        super(msg, nested);
    }

    /**
     * Creates an instance with nested exception.
     * 
     * @param nested  the nested exception
     */
    public TQueryException(Exception nested) {
        super(nested);
    }

    /**
     * Creates an instance with the message of a resource.
     * 
     * @param res            the resource identification
     */
    public TQueryException(TResourceId res) {
        // The message text is read from the resource before the superclass is built, so a null res
        // throws NullPointerException.
        super(res.getResourceMessage().getMessageContent());
    }

    /**
     * Creates an instance with the message of a resource and nested exception.
     * 
     * @param res            the resource identification
     * @param nested  the nested exception
     */
    public TQueryException(TResourceId res, Exception nested) {
        // Same as above, with the nested exception kept as the cause.
        super(res.getResourceMessage().getMessageContent(), nested);
    }
}
