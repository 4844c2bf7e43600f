package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.io.TInputStream;

/**
 * Provides an access interface for direct execution of administration commands.
 *
 *@see TAccessor
 */

public interface TAdministrationAccessor extends TAccessor
{
   /**
    * Executes an administration command obeying to administration syntax of the communication protocol.
    *
    * In case of a successsful return value the method returns a stream containing the full response to
    * the request. Any error returned from the database will be transformed to an exception.
    *
    * @param  command        the command to be executed
    *
    * @return the stream containing the full response for success cases
    * @throws TAccessorException if for any reason an exception is raised during command execution indicating an error on access
    */

   public TInputStream execute(String command) throws TAccessorException;
   
}
