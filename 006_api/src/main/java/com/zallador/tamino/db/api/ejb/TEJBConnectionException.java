package com.zallador.tamino.db.api.ejb;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * Informs about problems concerning the EJB connection creation and Metadatabase connection.
 * 
 * @see TEJBConnectionFactory#newConnection(String, TLockwaitMode, TIsolationLevel)
 * @see TConnection
 */
public class TEJBConnectionException extends TEJBException
{
    /**
     * Default constructor.
     */
    public TEJBConnectionException()
    {
        // All constructors only forward to TEJBException. This type differs from its base by class
        // alone, which lets callers catch connection failures separately.
        super();
    }

    /**
     * @param message
     *            Error message.
     */
    public TEJBConnectionException(String message)
    {
        super( message );
    }

    /**
     * @param message
     *            Error message.
     * @param exception
     *            Exception.
     */
    public TEJBConnectionException(String message, Exception exception)
    {
        super( message, exception );
    }

    /**
     * @param resourceId
     *            Resource id.
     */
    public TEJBConnectionException(TResourceId resourceId)
    {
        super( resourceId );
    }

    /**
     * @param resourceId
     *            Resource id.
     * @param exception
     *            Exception.
     */
    public TEJBConnectionException(TResourceId resourceId, Exception exception)
    {
        super( resourceId, exception );
    }

    /**
     * @param exception
     *            Exception.
     */
    public TEJBConnectionException(Exception exception)
    {
        super( exception );
    }
}
