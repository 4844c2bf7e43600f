package com.zallador.tamino.db.api.connection;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TAdministrationAccessor;
import com.zallador.tamino.db.api.accessor.TInvalidatableAccessor;
import com.zallador.tamino.db.api.accessor.TNonXMLObjectAccessor;
import com.zallador.tamino.db.api.accessor.TSchemaDefinition2Accessor;
import com.zallador.tamino.db.api.accessor.TSchemaDefinition3Accessor;
import com.zallador.tamino.db.api.accessor.TStreamAccessor;
import com.zallador.tamino.db.api.accessor.TSystemAccessor;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.common.TException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The default class provided for wrapping outcoming TConnections
 * handed out by a TConnectionPool.
 */
class TConnectionWrapper implements TConnection 
{
    /**
     * The contract.
     */
    private static final boolean PRE_CHECK =
        Precondition.isEnabled(classForName("com.zallador.tamino.db.api.connection.TConnectionWrapper"));

    private static final boolean POST_CHECK =
        Postcondition.isEnabled(classForName("com.zallador.tamino.db.api.connection.TConnectionWrapper"));

    /**
     * The real connection behind this wrapper. It stays open and is handed back to the pool on
     * close, unless resetting it fails; then it is closed.
     */
    TConnection wrappedConnection;
    private TConnectionPool pool;
    /**
     * Every accessor handed out is recorded here so close can invalidate it. The list grows until
     * close is called.
     */
    private ArrayList invalidatableAccessors=null;
    /**
     * Only close sets this, and nothing in this class sets it back to false. After that, every
     * delegating method fails its precondition.
     */
    private boolean isClosed=false;
    
    /**
     * Constructor of type TConnectionWrapper. 
     * @param connection A TConnection to be wrapped.
     * @param pool The owning pool.
     */
    public TConnectionWrapper(TConnection connection, TConnectionPool pool)
    {
        // The wrapper keeps a reference to the owning pool because close hands the wrapped
        // connection back to it.
        wrappedConnection=connection;
        this.pool=pool;
        invalidatableAccessors=new ArrayList();
    }

    /**
     * Method newNonXMLObjectAccessor delegates to the wrapped Connection.
     * The accessor is put to an internal list so it can be invalidated on close().
     * @param uri the access location.
     * @return the created TNonXMLObjectAccessor.
     */
    public TNonXMLObjectAccessor newNonXMLObjectAccessor(TAccessLocation uri){
        Precondition.check(!isClosed,"Pooled Connection already closed!");
        // The cast requires the wrapped connection to return accessors that implement
        // TInvalidatableAccessor. Otherwise a ClassCastException is thrown before anything is
        // recorded. The same pattern applies to every accessor factory below.
        TInvalidatableAccessor x = (TInvalidatableAccessor)wrappedConnection.newNonXMLObjectAccessor(uri);
        invalidatableAccessors.add(x);
        return (TNonXMLObjectAccessor)x;
    }

    /**
     * Method newXMLObjectAccessor delegates to the wrapped Connection.
     * The accessor is put to an internal list so it can be invalidated on close().
     * @param uri the access location.
     * @param xmlObjectModel object model for the objects in the database.
     * @return the created TXMLObjectAccessor.
     */
    public TXMLObjectAccessor newXMLObjectAccessor(TAccessLocation uri, Object xmlObjectModel){
        Precondition.check(!isClosed,"Pooled Connection already closed!");
        TInvalidatableAccessor x = (TInvalidatableAccessor)wrappedConnection.newXMLObjectAccessor(uri, xmlObjectModel);
        invalidatableAccessors.add(x);
        return (TXMLObjectAccessor)x;
    }

    /**
     * Method newStreamAccessor delegates to the wrapped Connection.
     * The accessor is put to an internal list so it can be invalidated on close().
     * @param uri the access location.
     * @return the created TStreamAccessor.
     */
    public TStreamAccessor newStreamAccessor(TAccessLocation uri){
        Precondition.check(!isClosed,"Pooled Connection already closed!");
        TInvalidatableAccessor x = (TInvalidatableAccessor)wrappedConnection.newStreamAccessor(uri);
        invalidatableAccessors.add(x);
        return (TStreamAccessor)x;
    }

    /**
     * Method newSchemaDefinition2Accessor delegates to the wrapped Connection.
     * The accessor is put to an internal list so it can be invalidated on close().
     * @param xmlObjectModel object model for the schema objects, passed on to the wrapped Connection.
     * @return the created TSchemaDefinition2Accessor.
     */
    public TSchemaDefinition2Accessor newSchemaDefinition2Accessor(Object xmlObjectModel){
        Precondition.check(!isClosed,"Pooled Connection already closed!");
        TInvalidatableAccessor x = (TInvalidatableAccessor)wrappedConnection.newSchemaDefinition2Accessor(xmlObjectModel);
        invalidatableAccessors.add(x);
        return (TSchemaDefinition2Accessor)x;
    }

    /**
     * Method newSchemaDefinition3Accessor delegates to the wrapped Connection.
     * The accessor is put to an internal list so it can be invalidated on close().
     * @param xmlObjectModel object model for the schema objects, passed on to the wrapped Connection.
     * @return the created TSchemaDefinition3Accessor.
     */
    public TSchemaDefinition3Accessor newSchemaDefinition3Accessor(Object xmlObjectModel){
        Precondition.check(!isClosed,"Pooled Connection already closed!");
        TInvalidatableAccessor x = (TInvalidatableAccessor)wrappedConnection.newSchemaDefinition3Accessor(xmlObjectModel);
        invalidatableAccessors.add(x);
        return (TSchemaDefinition3Accessor)x;
    }

    /**
     * Method newSystemAccessor delegates to the wrapped Connection.
     * @return the created TSystemAccessor
     */
    public TSystemAccessor newSystemAccessor(){
        Precondition.check(!isClosed,"Pooled Connection already closed!");
        // System and administration accessors are tracked and invalidated on close just like the
        // location-based accessors.
        TInvalidatableAccessor x = (TInvalidatableAccessor)wrappedConnection.newSystemAccessor();
        invalidatableAccessors.add(x);
        return (TSystemAccessor)x;
    }

    /**
     * Method newAdministrationAccessor delegates to the wrapped Connection.
     * @return the created TAdministrationAccessor
     */
    public TAdministrationAccessor newAdministrationAccessor(){
        Precondition.check(!isClosed,"Pooled Connection already closed!");
        TInvalidatableAccessor x = (TInvalidatableAccessor)wrappedConnection.newAdministrationAccessor();
        invalidatableAccessors.add(x);
        return (TAdministrationAccessor)x;       
    }

    /**
     * Method useAutoCommitMode delegates to the wrapped Connection.
     * @throws TTransactionModeChangeException 
     */
    public void useAutoCommitMode() throws TTransactionModeChangeException{
        Precondition.check(!isClosed,"Pooled Connection already closed!");
        wrappedConnection.useAutoCommitMode();
    }

    /**
     * Method usesAutoCommitMode delegates to the wrapped Connection.
     * @return the wrapped Connection's ouput of usesAutoCommitMode() 
     */
    public boolean usesAutoCommitMode(){
        Precondition.check(!isClosed,"Pooled Connection already closed!");
        return wrappedConnection.usesAutoCommitMode();
    }

    /**
     * Method useLocalTransactionMode delegates to the wrapped Connection.
     * @return the wrapped Connection's ouput of useLocalTransactionMode(). 
     * @throws TTransactionModeChangeException 
     */
    public TLocalTransaction useLocalTransactionMode() throws TTransactionModeChangeException{
        Precondition.check(!isClosed,"Pooled Connection already closed!");
        return wrappedConnection.useLocalTransactionMode();
    }

    /**
     * Method usesLocalTransactionMode delegates to the wrapped Connection.
     * @return the wrapped Connection's ouput of usesLocalTransactionMode(). 
     */
    public boolean usesLocalTransactionMode(){
        Precondition.check(!isClosed,"Pooled Connection already closed!");
        return wrappedConnection.usesLocalTransactionMode();
    }

    /**
     * Method getTransaction delegates to the wrapped Connection.
     * @return the wrapped Connection's ouput of getTransaction(). 
     */
    public TTransaction getTransaction(){
        Precondition.check(!isClosed(),"Pooled Connection is already closed!");
        return wrappedConnection.getTransaction();
    }    

    /**
     * Method reset delegates to the wrapped Connection.
     */
    public void reset() throws TTransactionModeChangeException{
        Precondition.check(!isClosed,"Pooled Connection already closed!");
        wrappedConnection.reset();
    }

    /**
     * Method setIsolationLevel delegates to the wrapped Connection.
     */
    public void setIsolationLevel(TIsolationLevel level){
        Precondition.check(!isClosed,"Pooled Connection already closed!");
        wrappedConnection.setIsolationLevel(level);
    }

    /**
     * Method getIsolationLevel delegates to the wrapped Connection.
     * @return the wrapped Connection's output of getIsolationLevel()
     */
    public TIsolationLevel getIsolationLevel(){
        Precondition.check(!isClosed,"Pooled Connection already closed!");
        return wrappedConnection.getIsolationLevel();
    }

    /**
     * Method setLockwaitMode delegates to the wrapped Connection.
     */
    public void setLockwaitMode(TLockwaitMode mode){
        Precondition.check(!isClosed,"Pooled Connection already closed!");
        wrappedConnection.setLockwaitMode(mode);
    }

    /**
     * Method getLockwaitMode delegates to the wrapped Connection.
     * @return the wrapped Connection's output of getLockwaitMode()
     */
    public TLockwaitMode getLockwaitMode(){
        Precondition.check(!isClosed,"Pooled Connection already closed!");
        return wrappedConnection.getLockwaitMode();
    }

    /**
     * Method setIsolationDegree delegates to the wrapped Connection.
     */
    public void setIsolationDegree(TIsolationDegree degree){
        Precondition.check(!isClosed,"Pooled Connection already closed!");
        wrappedConnection.setIsolationDegree(degree);
    }

    /**
     * Method getIsolationDegree delegates to the wrapped Connection.
     * @return the wrapped Connection's output of getIsolationDegree()
     */
    public TIsolationDegree getIsolationDegree(){
        Precondition.check(!isClosed,"Pooled Connection already closed!");
        return wrappedConnection.getIsolationDegree();
    }

    /**
     * Method setLockMode delegates to the wrapped Connection.
     */
    public void setLockMode(TLockMode mode){
        Precondition.check(!isClosed,"Pooled Connection already closed!");
        wrappedConnection.setLockMode(mode);
    }

    /**
     * Method getLockMode delegates to the wrapped Connection.
     * @return the wrapped Connection's output of getLockMode()
     */
    public TLockMode getLockMode(){
        Precondition.check(!isClosed,"Pooled Connection already closed!");
        return wrappedConnection.getLockMode();
    }

    /**
     * Close the Wrapped Connection and return it to its 
     * TConnectionPool. 
     * @throws TConnectionCloseException 
     */
    public void close() throws TConnectionCloseException{
        // Connection is not really closed, but stays connected 
        // and is put back into the pool !!! 
        isClosed=true;
        boolean isReset=false;
        // invalidate all accessors opened within the scope 
        // of this Connection
        try 
        {
            // reset to Auto-Commit
            wrappedConnection.useAutoCommitMode();
            // This loop is reached only if switching back to auto-commit succeeded. A TException
            // from useAutoCommitMode or from any invalidate skips the remaining invalidations and
            // the clear.
            Iterator it=invalidatableAccessors.iterator();
            while (it.hasNext()){
                ((TInvalidatableAccessor)it.next()).invalidate();
            }
            // Clearing drops the wrapper's references to accessors that have already been
            // invalidated.
            invalidatableAccessors.clear();
            isReset=true;
        } catch ( TException ex)
        {
        	// Ignore Tamino X Exceptions here
        }
        // The connection goes back to the pool only if the reset and invalidation succeeded;
        // otherwise it is really closed. Because isClosed was set first, this wrapper rejects
        // further use once the connection is back in the pool.
        if (isReset)
        {
            pool.retainConnection(wrappedConnection);
        }
        else
        {
            try
            {
                wrappedConnection.close();
            }
            finally
            {
                // a closed connection only frees its slot in the pool
                pool.retainConnection(wrappedConnection);
            }
        }
    }

    /**
     * isClosed returns the value of the member isClosed.
     * @return flag whether the wrapped Connection is closed.
     */
    public boolean isClosed() 
    {
        return isClosed;
    }

	/**
	 * Converts the checked exception into an Error so that the static contract flags can be
	 * initialized from it.
	 */
	static Class classForName(String name) 
	{
		try 
		{
			return Class.forName(name);
		} catch (ClassNotFoundException e) 
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
