/*
 * Configures the shared connection factory for local transactions only: CCI is off, so
 * createConnectionFactory hands out TaminoDataSourceImpl; local transactions are on and XA is off.
 */
package com.zallador.tamino.db.api.connector.spi;

import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;

import javax.resource.ResourceException;

public class TaminoLocalTxManagedConnectionFactory extends AbstractConnectionFactory
   {
   private static final String LOG_NAME = "com.zallador.tamino.db.api.connector.spi.TaminoLocalTxManagedConnectionFactory";
   private static Logger logger = LoggerFactory.getLogger(LOG_NAME );
   
      public
      TaminoLocalTxManagedConnectionFactory () throws ResourceException
         {
            // The text is traced by the superclass constructor, which also assigns this instance's
            // identity number.
            super ("new TaminoLocalTxManagedConnectionFactory()");
         
            setSupportsCCI ( false );
            setSupportsLocalTx ( true );
            setSupportsXA ( false );
         }

   }//TaminoLocalTxManagedConnectionFactory
