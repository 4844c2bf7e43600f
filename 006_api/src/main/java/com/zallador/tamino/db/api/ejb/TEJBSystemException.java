package com.zallador.tamino.db.api.ejb;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * This exception class will be thrown if a general problem at this interface level occurs
 * 
 * @see     TEJBAccessorException
 */

public class TEJBSystemException
extends
       com.zallador.tamino.db.api.ejb.TEJBException
{

/**
 * Default constructor.
 */
public TEJBSystemException()
{
}

/**
 * Constructor with message
 *
 * @param   errMessage      error message
 */
public TEJBSystemException(
    String errMessage
)
{
    // Constructors only forward to TEJBException. TEJBConnectionFactory throws this type for
    // naming and SQL failures.
    super(errMessage);
}
/**
 * Constructor with resource identifier.
 *
 * @param   resourceId  resource identifier
 */
public TEJBSystemException(
    TResourceId resourceId    
)
{
    super(resourceId);
}

/**
 * Constructor with message and the original exception.
 *
 * @param   errMessage      error message
 * @param   origException   exception which causes this exception
 */
public TEJBSystemException(
    String  	    errMessage,
    Exception       origException
)
{
    // Used by TEJBConnectionFactory.newConnection with the failing NamingException or SQLException
    // as the cause, so the driver's stack trace is kept.
    super(errMessage, origException);
}
/**
 * Constructor with resource identifier and the original exception.
 *
 * @param   resourceId  resource identifier
 * @param   origException   exception which causes this exception
 */
public TEJBSystemException(
    TResourceId resourceId, 
    Exception   origException    
)
{
    super(resourceId, origException);
}

/**
 * Constructor with original exception.
 *
 * @param   origException   exception which causes this exception
 */
public TEJBSystemException(
    Exception   origException
)
{
    super(origException);
}


}
