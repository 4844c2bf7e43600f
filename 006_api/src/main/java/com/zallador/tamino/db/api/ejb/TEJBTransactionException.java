package com.zallador.tamino.db.api.ejb;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * This exception class will be thrown if a general problem at this interface level occurs
 * 
 * @see     TEJBAccessorException
 */

public class TEJBTransactionException extends TEJBException
{

/**
 * Default constructor.
 */
public TEJBTransactionException()
{
}

/**
 * Constructor with message
 *
 * @param   errMessage      error message
 */
public TEJBTransactionException(String errMessage)
{
    // Only forwards to TEJBException. This is the checked exception declared by the TEJBConnection
    // accessor factory methods and by close.
    super( errMessage );
}

/**
 * Constructor with resource identifier.
 *
 * @param   resourceId  resource identifier
 */
public TEJBTransactionException(TResourceId resourceId)
{
    super( resourceId );
}

/**
 * Constructor with message and the original exception.
 *
 * @param   errMessage      error message
 * @param   origException   exception which causes this exception
 */
public TEJBTransactionException(String errMessage, Exception origException)
{
    super( errMessage, origException );
}

/**
 * Constructor with resource identifier and the original exception.
 *
 * @param   resourceId  resource identifier
 * @param   origException   exception which causes this exception
 */
public TEJBTransactionException(TResourceId resourceId, Exception origException)
{
    super( resourceId, origException );
}

/**
 * Constructor with original exception.
 *
 * @param   origException   exception which causes this exception
 */
public TEJBTransactionException(Exception origException)
{
    super( origException );
}
}
