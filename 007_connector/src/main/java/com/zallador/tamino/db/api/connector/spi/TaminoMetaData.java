package com.zallador.tamino.db.api.connector.spi;

import com.zallador.tamino.db.api.accessor.TAccessorException;

import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnectionMetaData;

/**
 * Meta data of a managed connection: the server version is asked from the
 * server through the connection's system accessor.
 */
public class TaminoMetaData implements ManagedConnectionMetaData
{
private TaminoManagedConnection mc;

   public
   TaminoMetaData ( TaminoManagedConnection pMC )
      {
         mc = pMC;
      }

   public String
   getEISProductName () throws ResourceException
      {
         return "Tamino";
      }

   public String
   getEISProductVersion () throws ResourceException
      {
         try
            {
               return mc.getTCon().newSystemAccessor().getServerVersion();
            }
         catch ( TAccessorException ex )
            {
               throw new ResourceException ( "server version not available: " + ex.getMessage() );
            }
      }

   /**
    * The adapter sets no limit on the number of connections.
    */
   public int
   getMaxConnections () throws ResourceException
      {
         return 0;
      }

   public String
   getUserName () throws ResourceException
      {
         return mc.getUserName();
      }

}
