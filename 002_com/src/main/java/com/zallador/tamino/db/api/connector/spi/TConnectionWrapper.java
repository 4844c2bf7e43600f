package com.zallador.tamino.db.api.connector.spi;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TAdministrationAccessor;
import com.zallador.tamino.db.api.accessor.TInvalidatableAccessor;
import com.zallador.tamino.db.api.accessor.TNonXMLObjectAccessor;
import com.zallador.tamino.db.api.accessor.TSchemaDefinition2Accessor;
import com.zallador.tamino.db.api.accessor.TSchemaDefinition3Accessor;
import com.zallador.tamino.db.api.accessor.TStreamAccessor;
import com.zallador.tamino.db.api.accessor.TSystemAccessor;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TConnectionCloseException;
import com.zallador.tamino.db.api.connection.TGlobalTransaction;
import com.zallador.tamino.db.api.connection.TGlobalTransactionSpecifier;
import com.zallador.tamino.db.api.connection.TIsolationDegree;
import com.zallador.tamino.db.api.connection.TIsolationLevel;
import com.zallador.tamino.db.api.connection.TLocalTransaction;
import com.zallador.tamino.db.api.connection.TLockMode;
import com.zallador.tamino.db.api.connection.TLockwaitMode;
import com.zallador.tamino.db.api.connection.TTransaction;
import com.zallador.tamino.db.api.connection.TTransactionModeChangeException;

import java.util.ArrayList;
import java.util.Iterator;

import javax.resource.ResourceException;

/**
 *  Wrapper for a TConnection, this is the app-level connection handle
 * which in this implementation just delegates all requests to the
 * Tamino connection of the managed connection.
 *
 */
public class TConnectionWrapper implements TConnection {

 
  /**
   * Logger name used for this class.
   */
  private static final String LOG_NAME = 
		  "com.zallador.tamino.db.api.connector.TConnectionWrapper";
  private static Logger logger = 
		  LoggerFactory.getLogger( LOG_NAME );
	
  /**
   * Managed connection every call delegates to. invalidate() sets it to null and
   * associateConnection() replaces it.
   */
  private TaminoManagedConnection mc;

  /**
   * Every accessor created through this handle is recorded here so close() can invalidate it. The
   * list only grows until close() clears it.
   */
  private ArrayList invalidatableAccessors = null;
  /**
   * Once true it stays true: close() becomes a no-op and every guarded method fails its
   * precondition.
   */
  private boolean closed = false;
  /**
   * Set only by invalidate(). It is independent of closed, so an invalid handle can still be
   * closed.
   */
  private boolean invalid = false;

  private static final boolean PRE_CHECK = Precondition.isEnabled(TConnectionWrapper.class);
  private static final boolean POST_CHECK = Postcondition.isEnabled(TConnectionWrapper.class);

  //
  // interface implementation
  //
  public TConnectionWrapper(TaminoManagedConnection mc) {
    // A new handle starts open and valid, with no accessors registered.
    this.mc = mc;
    invalidatableAccessors = new ArrayList();
  }

  /**
   *  Create a new nonxml accessor
   * @return the new created nonxml accessor
   */
  public TNonXMLObjectAccessor newNonXMLObjectAccessor(TAccessLocation loc){
    // Both guards come before any use of mc, because mc is null once the handle has been
    // invalidated.
    Precondition.check(!isClosed(), "Connection already closed!");
    Precondition.check(!isInvalid(), "Connection handle is invalid!");


    TNonXMLObjectAccessor acc =
          mc.getTCon().newNonXMLObjectAccessor(loc);
    // Registered so close() can invalidate it. The cast requires the underlying connection to
    // return accessors implementing TInvalidatableAccessor; otherwise it fails after the accessor
    // already exists.
    invalidatableAccessors.add((TInvalidatableAccessor)acc);
    return (TNonXMLObjectAccessor)acc;
  }

  /**
   *  Create a new xml accessor
   * @return the new created xml accessor
   */
  public TXMLObjectAccessor newXMLObjectAccessor(TAccessLocation location,
                                                 Object descriptor){
     Precondition.check(!isClosed(), " Connection already closed!");
     Precondition.check(!isInvalid(), "Connection handle is invalid!");

     // Same pattern as the other factories: create through the physical connection, then register
     // the accessor before returning it.
     TInvalidatableAccessor acc =
            (TInvalidatableAccessor)mc.getTCon().newXMLObjectAccessor(location, descriptor);
            trace("accessor object is: " + acc.toString());
            trace("accessor object is: " + acc);
            trace("accessor object is: " + hashCode());

       invalidatableAccessors.add(acc);
       TXMLObjectAccessor xmlAcc = (TXMLObjectAccessor)acc;
       return xmlAcc;
   }


  /**
   *  Create a new stream accessor.
   * @return the new created stream accessor
   */
  public TStreamAccessor newStreamAccessor (TAccessLocation loc){
       Precondition.check(!isClosed(), " Connection already closed!");
       Precondition.check(!isInvalid(), "Connection handle is invalid!");
      TInvalidatableAccessor acc = (TInvalidatableAccessor)mc.getTCon().newStreamAccessor(loc);
      invalidatableAccessors.add(acc);
      TStreamAccessor retAcc = (TStreamAccessor)acc;
      return retAcc;
  }


  /**
   * Create a new schemadef 2 accessor.
   * @return the new created schemadef 2 accessor.
   */
  public TSchemaDefinition2Accessor newSchemaDefinition2Accessor(Object descriptor){
      Precondition.check(!isClosed(), " Connection already closed!");
      Precondition.check(!isInvalid(), "Connection handle is invalid!");

      TInvalidatableAccessor acc =
        (TInvalidatableAccessor) mc.getTCon().newSchemaDefinition2Accessor(descriptor);
      invalidatableAccessors.add(acc);
      TSchemaDefinition2Accessor retAcc = (TSchemaDefinition2Accessor) acc;
      return retAcc;
  }


    /**
     * Create a new schemadef 3 accessor.
     * @return the new created schemadef 3 accessor.
     */
    public TSchemaDefinition3Accessor newSchemaDefinition3Accessor(Object descriptor){
         Precondition.check(!isClosed(), " Connection already closed!");
         Precondition.check(!isInvalid(), "Connection handle is invalid!");

        TInvalidatableAccessor acc =
            (TInvalidatableAccessor)mc.getTCon().newSchemaDefinition3Accessor(descriptor);
        invalidatableAccessors.add(acc);
        TSchemaDefinition3Accessor retAcc = (TSchemaDefinition3Accessor) acc;
        return retAcc;
    }


    /**
     * Create a new system accessor.
     * @return the new created system accessor.
     */
    public TSystemAccessor newSystemAccessor(){
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        TInvalidatableAccessor acc =
            (TInvalidatableAccessor)mc.getTCon().newSystemAccessor();
        invalidatableAccessors.add(acc);
        TSystemAccessor retAcc = (TSystemAccessor)acc;
        return retAcc;
    }


    /**
     * Create a new administration accessor.
     * @return the new created administration accessor.
     */
    public TAdministrationAccessor newAdministrationAccessor(){
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        TInvalidatableAccessor acc =
            (TInvalidatableAccessor)mc.getTCon().newAdministrationAccessor();
        invalidatableAccessors.add(acc);
        TAdministrationAccessor retAcc = (TAdministrationAccessor) acc;
        return retAcc;
    }


    /**
     * use the autocommit mode.
     * After this method call the specific accessors work in autocommit mode unless
     * the connection is set to another transaction mode.
     * @exception TTransactionModeChangeException if the managed connection is managed
     *            and does not support NoTransaction
     */
    public void useAutoCommitMode() throws TTransactionModeChangeException{
        // Autocommit is allowed only when non-managed or when the managed connection supports
        // NoTransaction. In local or XA mode it throws and the mode is left unchanged.
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        //  switching to autocommit is only allowed in a non-managed environment
        //  or when the managed connection supports type NoTransaction

        if (mc.isNonManaged() || mc.supportsNonTx()){
            trace("type NoTransaction in managed environment or non-managed, " +
                  "so switch to autocommit mode");
           mc.getTCon().useAutoCommitMode();
        } else {
            trace("in localTx and XA it's not allowed to switch to autocommit mode");
            throw new TTransactionModeChangeException("no autocommit allowed in managed environment");
        }
    }


     /**
     * Return the information, if the local autocommit mode is set for this connection.
     * @return true: autocommit mode is set, false otherwise.
     */
    public boolean usesAutoCommitMode(){
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

       return mc.getTCon().usesAutoCommitMode();
    }


      /**
         * Use a local transaction context; only allowed in a non-managed environment.
         * @return a TLocalTransaction object.
       * @exception TTransactionModeChangeException if this connection cannont be switched
       *            to localtransaction mode
         */
    public TLocalTransaction useLocalTransactionMode() throws TTransactionModeChangeException{
        Precondition.check(!isClosed(), "Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        // These traces only report capabilities; the decision below depends on isNonManaged()
        // alone.
        trace("supportsLocalTx = " + mc.supportsLocalTx());
        trace("supportsXA      = " + mc.supportsXA());
        trace("supportsNonTx   = " + mc.supportsNonTx());

        // Only a non-managed connection may switch to local transaction mode. A managed one always
        // throws, even if it supports local transactions.
        if (mc.isNonManaged()){
            trace("non-managed environment");
            return mc.getTCon().useLocalTransactionMode();
        } else {
            trace("it's not allowed to switch to another transaction mode");
            throw new TTransactionModeChangeException("no mode change allowed in managed environment");
        }
    }


     /**
     * Return the information, if the local transaction mode is set for this connection.
     * @return true: local transaction mode is set.
     */
    public boolean usesLocalTransactionMode(){
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

       return mc.getTCon().usesLocalTransactionMode();
    }


     /**
         * Reset the transaction settings.
       *  In a non-managed environment the underlying connection is reset,
       *  otherwise isolation degree, isolation level, lock mode and
       *  lockwait mode are set to null.
       * @exception TTransactionModeChangeException if exception occurs, when changing the
       *            transaction mode.
         */
    public void reset() throws TTransactionModeChangeException{
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        // In managed mode the transaction mode itself is never changed. Only the four settings are
        // cleared, each through its public setter, so the guards run again for each.
        if (mc.isNonManaged()){
            mc.getTCon().reset();
        } else {
           //set isolation degree
           setIsolationDegree(null);
            //set isolation level
           setIsolationLevel(null);
           //set lock mode
           setLockMode(null);
           //set lockwait mode
           setLockwaitMode(null);
        }
    }


     /**
         * Set a new transaction isolation level.
         * @param isoLevel a TIsolationLevel object.
         */
    public void setIsolationLevel(TIsolationLevel isoLevel){
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        mc.getTCon().setIsolationLevel(isoLevel);
    }


     /**
         * Set the lockwait mode.
         * @param lwMode a TLockwaitMode object.
         */
    public void setLockwaitMode(TLockwaitMode lwMode){
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        mc.getTCon().setLockwaitMode(lwMode);
    }


     /**
         * Get the currently set isolation level.
         * @return a TIsolationLevel object.
         */
    public TIsolationLevel getIsolationLevel(){
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

       return mc.getTCon().getIsolationLevel();
    }


     /**
         * Get the currently set lockwait mode.
         * @return a TLockwaitMode object.
         */
    public TLockwaitMode getLockwaitMode(){
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        return mc.getTCon().getLockwaitMode();
    }


     /**
         * Set a new transaction isolation degree.
         * @param isoDegree a TIsolationDegree object.
         */
    public void setIsolationDegree(TIsolationDegree isoDegree){
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        mc.getTCon().setIsolationDegree(isoDegree);
    }


     /**
         * Get the currently set isolation degree.
         * @return a TIsolationDegree object.
         */
    public TIsolationDegree getIsolationDegree(){
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        return mc.getTCon().getIsolationDegree();
    }


     /**
         * Set a new lock mode.
         * @param lMode a TLockMode object.
         */
    public void setLockMode(TLockMode lMode){
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        mc.getTCon().setLockMode(lMode);
    }


     /**
         * Get the currently set lock mode.
         * @return a TLockMode object.
         */
    public TLockMode getLockMode(){
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        return mc.getTCon().getLockMode();
    }


     /**
         * Global transaction mode is not supported by this connection handle.
         * @param gTransSpecifier a TGlobalTransactionSpecifier object.
          * @return always null.
       * @exception TTransactionModeChangeException declared by the interface
         */
    public TGlobalTransaction useGlobalTransactionMode(TGlobalTransactionSpecifier gTransSpecifier)
                      throws TTransactionModeChangeException{
        Precondition.check(!isClosed(), "Pooled Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        // Global mode is never switched on: nothing is delegated, and the underlying connection's
        // mode stays as it was.
        return null;
    }


     /**
         * Global transaction mode is not supported by this connection handle.
         * @return always false.
         */
    public boolean usesGlobalTransactionMode(){
        Precondition.check(!isClosed(), "Pooled Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        return false;
    }


    /**
     * Generic method to close this connection.
     *
     * @throws TConnectionCloseException
     *        when exception occurs, please note that this exception
     *        only occurs in non-managed environment, when
     *        the real database connection close method is called
     *
     * All accessors created by this handle are invalidated and a
     * connection closed event is sent via the managed connection.
     */
    public void close() throws TConnectionCloseException{
        trace("in close()");

        // A repeated close returns before invalidation and before the close event, so the event is
        // sent at most once per handle.
        if(isClosed()){ //connection closed already
            trace("already closed");
            return;
        }

        // The handle is marked closed before the accessors are invalidated. If an invalidate()
        // call throws, the handle stays closed and the remaining accessors and the close event are
        // skipped.
        closed = true;
        trace("invalidate accessors");
        Iterator iter = invalidatableAccessors.iterator();
        while (iter.hasNext()){
            trace("iterate through,");
            ( (TInvalidatableAccessor)iter.next()).invalidate();
        }
        trace("and clear the List");
        invalidatableAccessors.clear();

        // mc is null after invalidate(). Such a handle still invalidates its accessors but closes
        // nothing physically and sends no event.
        if(mc != null) {

	        // Only in a non-managed environment is the physical connection closed. In a managed
	        // one it stays open and only the event is sent.
	        try {
	            if(mc.isNonManaged()) {
	                trace("issue real close in case non-Managed");
	                // do a real close on the underlying physical connection
	                mc.getTCon().close();
	            }
	        } finally {
	            // this is always done -- also in non-managed environments, and also when the
	            // physical close above throws
	            trace("notify event listener from close");
	            mc.sendEventClose(this);
	        }
        }
    }


     /**
         * Has this connection been closed?.
      * @return true if the connection has been closed already.
         */
    public boolean isClosed(){
        // Unguarded, so it can be called on a closed or invalid handle.
        return closed;
    }



    /**
         * Get the transaction context, which is currently set for this connection.
         * @return the transaction of the underlying connection in a non-managed
         *         environment, null otherwise.
         */
    public TTransaction getTransaction(){
       Precondition.check(!isClosed(), "Connection is already closed!");
       Precondition.check(!isInvalid(), "Connection handle is invalid!");

       // Only a non-managed connection yields a transaction object. In the managed case both
       // branches return null.
       if( mc.isNonManaged() ) {
         //return the transaction from the underlying tamino connection
         return mc.getTCon().getTransaction();
       } else {
         // The local-transaction check does not change the result; both branches return null.
         if (mc.supportsLocalTx()){
           //this is local transaction (no distributed !!!)
           return null;
         } else {
           //this is a global transaction
           return null;
         }
       }
     }

    //
    //  other methods
    //


    /**
     * Invalidate this connection handle and remove all
     * references to the physical connection.
     */
    protected void invalidate(){

        // the accessors are not invalidated here, they remain valid
        // until they are closed themselves

        trace("invalidate connection handle");
        // closed stays false and the registered accessors stay valid. A later close() still
        // invalidates them but sends no event, since mc is null by then.
        invalid = true;

        trace("invalidate managed connection reference: " + mc.toString());
        mc = null;
    }


    /**
     * Associate this connection handle with a new managed connection.
     * After a handle has been associated to a new connection, the old
     * connection has to know, that this handle here is no more related
     * to it: tell this to the old connection.
     *
     * @param mc the new managed connection to which this connection
     * handle has to be associated with.
     */
    protected void associateConnection(TaminoManagedConnection mc) throws ResourceException{
        trace("in associateConnection");

        // Throws ResourceException for an invalidated handle before either managed connection is
        // touched.
        checkIfValid();

        // this.mc still refers to the old connection here. The handle is removed from the old list
        // and added to the new one before this.mc is reassigned.
        trace("old managed connection: " + this.mc.toString());
        trace("new managed connection: " + mc.toString());

        //remove this handle from the former managed connections
        //handle list
        this.mc.removeTConnection(this);
        //and add it to the new one
        mc.addTConnection(this);

        //associate the new managed connection to this connection handle
        this.mc = mc;
        trace("associateConnection done");
    }


    /**
     * Get the managed connection object to which this
     * connection is associated.
     * @return the managed connection to which this connection is
     * associated.
     */
    protected TaminoManagedConnection getMc(){
        return mc;
    }


    //
    // private methods
    //

    /**
     * Check that this handle still references a managed connection.
     *
     * @throws ResourceException if the managed connection reference is null.
     */
    private void checkIfValid() throws ResourceException{
        trace("checkIfValid");

        // mc becomes null only through invalidate().
        if (mc == null){
            trace("managed connection is null, so throw exception");
            throw new ResourceException("reference from connection to managed connection is null");
        }
        trace("checkIfValid done");
    }

    private boolean isInvalid(){
        return invalid;
    }

	/**
	 * Each message is prefixed with the hex identity hash so lines from different handles sharing
	 * the logger can be told apart.
	 */
	private void trace(String msg) {
        	if ( logger.isLoggable(Level.INFO) )
                    logger.info(Integer.toHexString(hashCode())+": "+msg);
	}

}
