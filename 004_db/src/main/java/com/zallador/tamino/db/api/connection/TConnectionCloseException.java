package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * Thrown if an error has occured during a closing process of a 
 * connection.
 */
public class TConnectionCloseException extends TConnectionException
{
    /**
     * Creates an instance of <i>TConnectionCloseException</i> with
     * a simple detail message.
     * <p/>
     * @param	detail	detail message of this exception
     */
    public TConnectionCloseException(String detail)
    {
        super(detail);
    }

    /**
     * Creates an instance of <i>TConnectionCloseException</i> with
     * a simple detail message and an <i>Exception</i>
     * as nested exception.
     * <p/>
     * @param	detail	detail message of this exception
     * @param	e		exception to nest
     */
    public TConnectionCloseException(String detail, Exception e)
    {
        // The nested exception is passed unchanged to TConnectionException.
        super(detail, e);
    }

    /**
     * Creates an instance of <i>TConnectionCloseException</i> and 
     * nests an <i>Exception</i>.
     * <p/>
     * @param	e	exception to tunnel
     */
    public TConnectionCloseException(Exception e)
    {
        super(e);
    }

    /**
     * Creates an instance of <i>TConnectionCloseException</i> with
     * a <i>TResourceMessage</i> as detail message.
     * <p/>
     * @param	resourceMessage		resource id of a <i>TResourceMessage</i>
     */
    public TConnectionCloseException(TResourceId resourceMessage)
    {
        // The id is resolved to its message text here, so the exception keeps only the text, not
        // the id. A null id throws NullPointerException before the exception is built.
        super(resourceMessage.getResourceMessage().getMessageContent());
    }

    /**
     * Creates an instance of <i>TConnectionCloseException</i> with
     * a <i>TResourceMessage</i> as detail message and an <i>Exception</i>
     * as nested exception.
     * <p/>
     * @param	resourceId	resource id of a <i>TResourceMessage</i>
     * @param	e			exception to nest
     */
    public TConnectionCloseException(TResourceId resourceId, Exception e)
    {
        // Same resolution as the single-argument form, with e kept as the nested cause.
        super(resourceId.getResourceMessage().getMessageContent(), e);
    }
}
