/*
 * Hands out connections without pooling: each allocateConnection call asks the given factory for a
 * brand-new managed connection and returns its connection handle, so no managed connection is
 * reused.
 */
package com.zallador.tamino.db.api.connector.spi;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;

import java.io.Serializable;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;

public class TaminoConnectionManager implements ConnectionManager, java.io.Serializable
{
private static final String LOG_NAME = "com.zallador.tamino.db.api.connector.spi.TaminoConnectionManager";
private static Logger logger = LoggerFactory.getLogger(LOG_NAME );

   public
   TaminoConnectionManager ()
      {
         trace( "new TaminoConnectionManager()" );
      }

   public Object
   allocateConnection ( ManagedConnectionFactory mcf, ConnectionRequestInfo rcinfo )
   throws ResourceException
      {
         trace ( "allocateConnection()" );
         // A null Subject is passed, so for a factory built on AbstractConnectionFactory the
         // credentials come only from rcinfo or the factory defaults.
         return mcf.createManagedConnection( null, rcinfo ).getConnection( null, rcinfo );
      }

   private void
   trace( String pTraceInfo )
      {
         if ( logger.isLoggable ( Level.INFO ) )
            {
            logger.info  ( Integer.toHexString( this.hashCode() ) + ": " + pTraceInfo );
            }
      }

}
