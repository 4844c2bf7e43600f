/*
 * Adapts a Tamino connection's local transaction to the connector LocalTransaction contract and
 * reports each step to the owning managed connection. begin switches the TConnection into local
 * transaction mode and keeps the resulting TLocalTransaction. commit and rollback require that
 * object, call it, signal the managed connection and then drop it. setTMC must supply the managed
 * connection before begin, commit or rollback is called, since each sends an event through it, and
 * begin must come before commit or rollback.
 */
package com.zallador.tamino.db.api.connector.spi;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.tamino.db.api.common.TException;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TLocalTransaction;
import com.zallador.tamino.db.api.connection.TTransactionException;

import javax.resource.ResourceException;
import javax.resource.spi.LocalTransaction;

public class TaminoLocalTransaction implements LocalTransaction
{
/**
 * Supplied at construction; setLocalTransaction throws a ResourceException whenever it is null.
 */
private TConnection               connection = null;
private TaminoManagedConnection   mc = null;
/**
 * Non-null only between a successful begin and a successful commit or rollback; checkIfValid
 * relies on that to reject commit or rollback without a begin.
 */
private TLocalTransaction         transaction = null;

private static final String LOG_NAME = "com.zallador.tamino.db.api.connector.spi.TaminoLocalTransaction";
private static Logger logger = LoggerFactory.getLogger(LOG_NAME );

   /**
    * Constructor for class TaminoLocalTransaction
    */
   public TaminoLocalTransaction( TConnection pConnection ) throws ResourceException
      {
         trace ( "constructor TaminoLocalTransaction()" );
         connection = pConnection;
      }

   public void
   setTMC ( TaminoManagedConnection pMC )
      {
	       trace ( "setTMC()" );
         mc = pMC;
      }

   /**
    * Begin a local transaction.
    */
   public void
   begin() throws ResourceException
      {
	       trace ( "begin()" );
		   // begin() means that the ra has to comunicate to the EIS that a tx has started
		   
         // switch into localtx-mode and get a real transaction object :
         setLocalTransaction( true );

      trace ( "inform event listener about begin" );
         mc.sendEventBegin();
	       trace ( "begin() done" );
      }

   /**
    * Commit a local transaction on the connected EIS instance.
    */
   public void
   commit() throws ResourceException
      {
	       trace ( "in commit()" );
	       checkIfValid();
         try
         {
         trace ( "now call tamino commit" );
            // If the Tamino commit throws, the event and the reset below are skipped, so the
            // transaction object is kept and a rollback can still be attempted.
            transaction.commit();
         trace ( "inform event listener about commit" );
            mc.sendEventCommit();
         // Clearing the transaction makes a second commit or rollback fail in checkIfValid until
         // begin is called again.
         setLocalTransaction( false );
         }
         catch ( TTransactionException ex )
         	{
         trace ( "caught TTransactionException" );
         ex.printStackTrace();
         		// The Tamino exception is reduced to its message in a ResourceException; the
         		// exception object itself is not attached as a cause.
         		throw new ResourceException ( "TaminoAPI commit error: " + ex.getMessage() );
         	}
	       trace ( "commit() done" );
      }

   /**
    * Roll back a local transaction on the connected EIS instance.
    */
   public void
   rollback() throws ResourceException
      {
      trace ( "in rollback()" );
      checkIfValid();
      try
      {
         // Rollback
      trace ( "now call tamino rollback" );
         // As with commit, a failure here leaves the transaction object in place and sends no
         // rollback event.
         transaction.rollback();
      trace ( "inform event listener about rollback" );
         mc.sendEventRollback();
         setLocalTransaction( false );
      }
      catch ( TTransactionException ex )
      	{
		 trace ( "caught TTransactionException" );
         ex.printStackTrace();
			throw new ResourceException ( "API rollback error: " + ex.getMessage() );
      	}
		trace ( "rollback() done" );
      }

   /**
    * With true, obtains the TLocalTransaction either by switching an autocommit connection into
    * local mode or, if the connection is already in that mode, by taking its current transaction.
    * With false, it only clears the field and leaves the connection's mode unchanged.
    */
   private void
   setLocalTransaction( boolean local ) throws ResourceException
      {
         trace ( " setLocalTransaction( " + local + " )" );
         
         if ( connection != null )
         	{
         	   if ( local )
         	   	{
         		   // get tamino api's tx object
         		   if ( !connection.usesLocalTransactionMode() )
         		   	{
         		      trace ( " transaction mode is autocommit" );
			   			try
			   				{
               	         trace ( " set transaction mode to localtransaction" );
               			   transaction = connection.useLocalTransactionMode();
			   				}
			   			catch ( TTransactionException ex )
			   				{
                  			trace ( " caught TTransactionException when setting useLocalTransactionMode: " + ex.getMessage() );
                               ex.printStackTrace();
			   					throw new ResourceException( "set transaction mode error: " + ex.getMessage() );
			   				}
         		   	}
         		   else
         		   	{
         		   	   trace ( " transaction mode is already localtransaction" );
         		   	   trace ( " transaction mode is localtransaction, so do nothing" );
                       // Reuses the transaction already open on the connection instead of
                       // switching modes again.
                       transaction = ( TLocalTransaction ) connection.getTransaction();
         		   	}
         		}
            else
               {
                  trace ( "" );
                  transaction = null;
               }
         	}
         else
         	{
         		trace ( " connection is null, so throw exception " );
         		throw new ResourceException ( "   no connection object to set transaction to" );
         	}
      }


   /**
    * Public, so callers outside can check for an active transaction; it signals absence by
    * throwing rather than by returning a flag.
    */
   public void
   checkIfValid() throws ResourceException
      {
	       trace ( "checkIfValid" );
         if ( transaction == null )
		 	{
            trace ( "transaction object is null, so throw exception" );
            throw new ResourceException("no transaction object");
		 	}
	    trace ( "checkIfValid done" );
      }

	private void
	trace ( String pTraceInfo )
		{
         if ( logger.isLoggable( Level.INFO ) )
            {
			   logger.info ( Integer.toHexString( this.hashCode() ) + ": " + pTraceInfo );
            }
		}

}
