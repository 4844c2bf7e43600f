package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.common.TException;
import com.zallador.tamino.db.api.message.TResourceId;

/**
 * Thrown if there is a general error on control a connection.
 */
public class TConnectionException extends TException
{
    /**
     * Creates an instance of <i>TConnectionException</i> with
     * a simple detail message.
     * <p/>
     * @param	message		detail message of this exception
     */
    public TConnectionException(String message)
    {
        super(message);
    }

    /**
     * Creates an instance of <i>TConnectionException</i> with
     * a simple detail message and an <i>Exception</i> as
     * nested exception.
     * <p/>
     * @param	message		detail message of this exception
     * @param	exception	exception to nest
     */
    public TConnectionException(String message, Exception exception)
    {
        super(message, exception);
    }

    /**
     * Creates an instance of <i>TConnectionException</i> and
     * nests an <i>Exception</i>.
     * <p/>
     * @param	exception	exception to nest
     */
    public TConnectionException(Exception exception)
    {
        // No detail text is given, so the message comes from TException's handling of the nested
        // exception.
        super(exception);
    }

    /**
     * Creates an instance of <i>TConnectionException</i> with
     * a <i>TResourceMessage</i> as detail message.
     * <p/>
     * @param	resourceMessage	resource id of a <i>TResourceMessage</i>
     * @see		TResourceId
     */
    public TConnectionException(TResourceId resourceMessage)
    {
        // The resource id is turned into its message content at construction and is not stored. A
        // null id fails here with NullPointerException.
        super(resourceMessage.getResourceMessage().getMessageContent());
    }

    /**
     * Creates an instance of <i>TConnectionException</i> with
     * a <i>TResourceMessage</i> as detail message and an <i>Exception</i>
     * as nested exception.
     * <p/>
     * @param	resourceMessage		resource id of a <i>TResourceMessage</i>
     * @param	exception			exception to nest
     */
    public TConnectionException(TResourceId resourceMessage, Exception exception)
    {
        // Same lookup as the single-argument resource form, with the exception kept as the nested
        // cause.
        super(resourceMessage.getResourceMessage().getMessageContent(), exception);
    }
}
