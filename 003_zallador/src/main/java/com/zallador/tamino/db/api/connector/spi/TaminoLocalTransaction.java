package com.zallador.tamino.db.api.connector.spi;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.tamino.db.api.connection.TLocalTransaction;
import com.zallador.tamino.db.api.connection.TTransactionException;

import javax.resource.ResourceException;
import javax.resource.spi.LocalTransaction;

/**
 * Local Transaction implementation.
 * 
 */

public class TaminoLocalTransaction implements LocalTransaction {

	// save pointer to the Managed Connection
	private TaminoManagedConnection mc     = null;
	/**
	 * Set by begin() and cleared after a successful commit or rollback. Calling commit() or
	 * rollback() without a preceding begin() therefore fails in checkIfValid().
	 */
	private TLocalTransaction transaction  = null;

	// Indicates whether the connector has already switched to local transaction
	// mode.
	private boolean switchedToLocalTransactionMode = false;
	
    private final static String LOG_NAME = 
        "com.zallador.tamino.db.api.connector.spi.TaminoLocalTransaction";
    
	   private static Logger logger = LoggerFactory.getLogger(LOG_NAME);
	   
	   
	   /**
	    * Last successful action, used only for FINE tracing of the call sequence.
	    */
	   private String lastCommand = "";

	// --------------------------------------------------------------------------
	// Methods.
	// --------------------------------------------------------------------------
  
	   /** constructor
	    * @param mc the managed connection
	    * @throws ResourceException if the managed connection is null
	    */
	   public TaminoLocalTransaction(TaminoManagedConnection mc) throws ResourceException  {

		   trace("constructor TaminoLocalTransaction()");
		   // mc must be non-null because every method dereferences it.
		   if (mc == null){
			   throw new ResourceException("   no connection object to set transaction to");
		   } else { 
			   this.mc = mc;
		   }
		   
	   }
	
	
	/**
	 * Begins a new local resource manager transaction. The begin method
	 * instructs a Resource Adapter to use the local resource manager
	 * transaction for the current connection.
	 * 
	 * @exception ResourceException - thrown if an error occurs while
	 * 								  beginning the transaction or if at 
	 * 								  least one transaction is in progress.
	 */
	public void begin() throws ResourceException {

		trace ("begin()");

        if (logger.isLoggable(Level.FINE)) {
        	traceTxStatus("Begin");	
        }
		// The switch to local transaction mode happens at most once per instance. If the
		// connection has since left local mode, a second begin() throws instead of switching
		// again.
		if (!mc.getTCon().usesLocalTransactionMode()){
			// the step to local transaction mode is only done once per connection!
			trace(" transaction mode is autocommit");
            if (this.switchedToLocalTransactionMode) {
                trace("attempt to switch to local transaction mode twice!");
                    throw new ResourceException("attempt to switch to local transaction mode twice!");
                }
			
			try {
				// The flag is set only after the switch succeeds, so a failed switch can be
				// retried by the next begin().
				transaction = mc.getTCon().useLocalTransactionMode();
				this.switchedToLocalTransactionMode = true;
				
			} catch (TTransactionException e) {
				trace(" caught TTransactionException when setting useLocalTransactionMode: "+e.getMessage()+" XML message is: "+e.toXMLString());
				e.printStackTrace();
				throw new ResourceException (
						"set transaction mode error: "+e.getMessage()+" XML message is: "+e.toXMLString());
			}
			
		} else {
			trace(" transaction mode is localtransaction, so do nothing");
			// Already in local mode: reuse the connection's current transaction so that commit and
			// rollback act on it.
			transaction = (TLocalTransaction)mc.getTCon().getTransaction();
		}
		this.lastCommand = "Begin";
		
		
		
	}

	/**
	 * Commits all work performed on an underlying connection in the 
	 * current local resource manager transaction. 
	 * 
	 * @exception ResourceException
	 *                - thrown if an error occurs while committing the
	 *                transaction.
	 */

	public void commit() throws ResourceException {

		trace("in commit()");
        if (logger.isLoggable(Level.FINE)) {
        	traceTxStatus("Commit");	
        }
		
		// If commit fails, the transaction field is kept and lastCommand is left unchanged.
		this.checkIfValid();
		
		try {
			trace("now call tamino commit");
			transaction.commit();
			this.transaction=null;
			
			
		} catch (TTransactionException e) {
			trace("caught TTransactionException");
			e.printStackTrace();			
			throw new ResourceException("TaminoAPI commit error: "+e.getMessage());
		} 
		this.lastCommand = "Commit";
	}

	/**
	 * Rolls back all the work performed in the current local resource
	 * manager transaction.
	 * 
	 * @exception ResourceException - thrown if an error occurs while rolling
	 *  							  back the transaction.
	 */
	public void rollback() throws ResourceException {

		trace("in rollback()");

        if (logger.isLoggable(Level.FINE)) {
        	traceTxStatus("Rollback");	
        }
		this.checkIfValid();
		try {
			trace("now call tamino rollback");
			this.transaction.rollback();
			this.transaction=null;
		} catch (TTransactionException e) {
			trace("caught TTransactionException");
			e.printStackTrace();			
			throw new ResourceException("API rollback error: "+e.getMessage());
		}
		this.lastCommand = "Rollback";
	}

	//
	//////////////////////////////////////////////////////////////////////////////////////////
	// internal methods
	
	private void checkIfValid() throws ResourceException {
		trace("checkIfValid");
		// The transaction from begin() must be the very object the connection reports now. The
		// reference comparison catches a transaction that was replaced on the connection after
		// begin().
		if (this.transaction==null) {
			trace("transaction object is null, so throw exception");
			throw new ResourceException ("no transaction object");
		} 
		if (this.transaction != (TLocalTransaction)this.mc.getTCon().getTransaction()) {
			trace("transaction object has changed.");
			throw new ResourceException ("internal error: transaction object has changed.");
		} 
	}
	
	//
	//////////////////////////////////////////////////////////////////////////////////////////
	// property methods
	
	
	private void traceTxStatus(String action){

		// Logs the action together with the previous one, for example "Commit after Commit !!!"
		// when commit runs twice in a row. Nothing is logged before the first action.
		if (this.lastCommand == "Begin"){trace(action+" after Begin !!!");}
		if (this.lastCommand == "Commit"){trace(action+" after Commit !!!");}
		if (this.lastCommand == "Rollback"){trace(action+" after Rollback !!!");}
	}
	
    /**
     * additional in-depth logging
     * 
     * @param aMsg message to be logged
     */
    private void trace(String aMsg) {
        
        if (logger.isLoggable(Level.INFO)) {
            logger.info(
                Integer.toHexString(this.hashCode()) + ": " + aMsg);
              
        }

    }


   
}
