package com.zallador.tamino.db.api.ejb;

import com.zallador.tamino.db.api.common.TException;
import com.zallador.tamino.db.api.message.TResourceId;

/**
 * Base class of Tamino Api EJB exceptions. All other exceptions derive from this base exception.
 * 
 * @see TException
 */
public class TEJBException extends TException
{
    /**
     * Default constructor.
     */
    public TEJBException()
    {
        // Every TEJB exception type forwards through these constructors into TException. Catching
        // TEJBException therefore also covers the connection, system and transaction exceptions.
        super();
    }

    /**
     * @param message
     *            Error message.
     */
    public TEJBException(String message)
    {
        super( message );
    }

    /**
     * @param message
     *            Error message.
     * @param exception
     *            Exception.
     */
    public TEJBException(String message, Exception exception)
    {
        super( message, exception );
    }

    /**
     * @param resourceId
     *            Resource id.
     */
    public TEJBException(TResourceId resourceId)
    {
        super( resourceId );
    }

    /**
     * @param resourceId
     *            Resource id.
     * @param exception
     *            Exception.
     */
    public TEJBException(TResourceId resourceId, Exception exception)
    {
        super( resourceId, exception );
    }

    /**
     * @param exception
     *            Exception.
     */
    public TEJBException(Exception exception)
    {
        super( exception );
    }
}
