/*
 * Adapts a Tamino connection to the connector local-transaction contract. begin either switches
 * the connection into local transaction mode or picks up the local transaction it already has, and
 * keeps that transaction object. commit and rollback run on that object and then drop the
 * reference. So each commit or rollback needs a successful begin before it; otherwise checkIfValid
 * throws ResourceException. lastCommand records the last call that succeeded, so fine-level
 * tracing can report call sequences.
 */
package com.zallador.tamino.db.api.connector.spi;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TLocalTransaction;
import com.zallador.tamino.db.api.connection.TTransactionException;

import javax.resource.ResourceException;
import javax.resource.spi.LocalTransaction;

public class TaminoLocalTransaction implements LocalTransaction {

  /**
   * Supplied at construction; setLocalTransaction throws ResourceException when it is null, so
   * begin fails on a null connection.
   */
  private TConnection connection = null;
  private TaminoManagedConnection mc = null;
  /**
   * Non-null only between a successful begin and the commit or rollback that follows it;
   * checkIfValid relies on this to reject commit or rollback without begin.
   */
  private TLocalTransaction transaction = null;
  private static final String LOG_NAME = 
		  "com.zallador.tamino.db.api.connector.spi.TaminoLocalTransaction";
  private static Logger logger = LoggerFactory.getLogger( LOG_NAME );
  /**
   * Starts empty, so traceTxStatus reports nothing before the first completed call; it is assigned
   * only after begin, commit or rollback succeeds.
   */
  private String lastCommand = "";

  public TaminoLocalTransaction(TConnection con) throws ResourceException{
    trace("constructor TaminoLocalTransaction()");
    connection = con;
  }


  public void setTMC(TaminoManagedConnection tmc){
    trace("setTMC()");
    mc = tmc;
  }


  /**
   * Begin a local transaction.
   *
   * @throws ResourceException if begin not succeeded for some reason
   */
  public void begin() throws ResourceException{
    trace("begin()");
		if ( logger.isLoggable(Level.FINE) )
            traceTxStatus( "Begin");

    // begin does not call checkIfValid, so a second begin without commit just takes the
    // connection's current transaction again via getTransaction.
    setLocalTransaction(true);

    trace("don't inform event listener about begin");

    lastCommand = "Begin";
    trace("begin() done");
  }


  /**
   * Commit a local transaction.
   *
   * @throws ResourceException if commit not succeeded for some reason
   */
  public void commit() throws ResourceException{
    trace("in commit()");
		if ( logger.isLoggable(Level.FINE) )
            traceTxStatus( "Commit");

    checkIfValid();

    try {
      trace("now call tamino commit");
      transaction.commit();

      trace("don't inform event listener about commit");

      // Reached only when the Tamino commit succeeds; if it throws, the reference is kept, so a
      // following rollback still reaches the same transaction.
      setLocalTransaction(false);
    }catch(TTransactionException ex){
      trace("caught TTransactionException");
      ex.printStackTrace();
      throw new ResourceException("TaminoAPI commit error: " + ex.getMessage());
    }

    lastCommand = "Commit";
    trace("commit() done");
  }


  /**
   * Rollback a local transaction.
   *
   * @throws ResourceException if rollback not succeeded for some reason
   */
  public void rollback() throws ResourceException{
    trace("in rollback()");
		if ( logger.isLoggable(Level.FINE) )
            traceTxStatus( "Rollback");

    checkIfValid();

    try {
      trace("now call tamino rollback");
      transaction.rollback();

      trace("don't inform event listener about rollback");

      setLocalTransaction(false);
    }catch(TTransactionException ex){
      trace("caught TTransactionException");
      ex.printStackTrace();
      throw new ResourceException("API rollback error: " + ex.getMessage());
    }
    lastCommand = "Rollback";
    trace("rollback() done");
  }


  //
  // help methods
  //

   private void setLocalTransaction(boolean doUse) throws ResourceException{
     trace( " setLocalTransaction( "+doUse+" )");

     if(connection != null){
       if ( doUse ){
         // A connection not yet in local transaction mode is switched, and the returned
         // transaction becomes the one commit and rollback use.
         if (!connection.usesLocalTransactionMode()){
           trace(" transaction mode is autocommit");
           try {
             trace(" set transaction mode to localtransaction");
             transaction = connection.useLocalTransactionMode();
           } catch(TTransactionException ex){
             trace( " caught TTransactionException when setting useLocalTransactionMode: " + ex.getMessage() +
                    " XML message is: " + ex.toXMLString() );
             ex.printStackTrace();
             throw new ResourceException("set transaction mode error: " + ex.getMessage() +
                                    " XML message is: " + ex.toXMLString());
           }
         } else {
           trace(" transaction mode is already localtransaction");
           trace(" transaction mode is localtransaction, so do nothing");
           // The cast assumes that, while local transaction mode is active, getTransaction returns
           // a TLocalTransaction.
           transaction = (TLocalTransaction)connection.getTransaction();
         }
       } else {
           trace("clear reference ");
           transaction = null;
       }
     } else {
       trace(" connection is null, so throw exception ");
       throw new ResourceException("   no connection object to set transaction to");
     }
   }


   private void checkIfValid() throws ResourceException{
     trace("checkIfValid");
     if (transaction == null){
       trace("transaction object is null, so throw exception");
       throw new ResourceException("no transaction object");
     }
     trace("checkIfValid done");
   }


  private void traceTxStatus( String toCall ) {
    // Reference comparison with == works here because lastCommand is only ever assigned these same
    // string literals, which Java interns to single objects.
    if ( lastCommand == "Begin" )
       trace( toCall + " after Begin !!!");
    if ( lastCommand == "Commit" )
       trace( toCall + " after Commit !!!");
    if ( lastCommand == "Rollback" )
       trace( toCall + " after Rollback !!!");
  }


	/**
	 * The hex hash code tags each log line with this instance, so traces of concurrent
	 * transactions can be told apart.
	 */
	private void trace( String msg ) {
        	if ( logger.isLoggable(Level.INFO) )
			logger.info(Integer.toHexString(this.hashCode())+": "+msg);
	}
}
