package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * An instance of this class is thrown, if a retrieve operation has failed.<br>
 * <br>
 */
public class TRetrieveException extends TAccessorException
{
    /**
     * Creates an instance with message.
     * 
     * @param msg  the error message text of this exception   
     */
    public TRetrieveException(String msg) {
        super(msg);
    }

    /**
     * Creates an instance with message and nested exception.
     * 
     * @param msg  the error message text of this exception 
     * @param nested  the nested exception
     */
    public TRetrieveException(String msg, Exception nested) {
        super(msg, nested);
    }

    /**
     * Creates an instance with nested exception.
     * 
     * @param nested  the nested exception
     */
    public TRetrieveException(Exception nested) {
        super(nested);
    }

    /**
     * Creates an instance with the message of a resource.
     * 
     * @param res            the resource identification
     */
    public TRetrieveException(TResourceId res) {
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
    public TRetrieveException(TResourceId res, Exception nested) {
        // Same as above, with the nested exception kept as the cause.
        super(res.getResourceMessage().getMessageContent(), nested);
    }
}
