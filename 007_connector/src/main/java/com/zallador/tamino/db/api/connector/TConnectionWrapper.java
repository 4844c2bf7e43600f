package com.zallador.tamino.db.api.connector;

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
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TConnectionCloseException;
import com.zallador.tamino.db.api.connection.TIsolationDegree;
import com.zallador.tamino.db.api.connection.TIsolationLevel;
import com.zallador.tamino.db.api.connection.TLocalTransaction;
import com.zallador.tamino.db.api.connection.TLockMode;
import com.zallador.tamino.db.api.connection.TLockwaitMode;
import com.zallador.tamino.db.api.connection.TTransaction;
import com.zallador.tamino.db.api.connection.TTransactionModeChangeException;
import com.zallador.tamino.db.api.connector.spi.TaminoManagedConnection;

import java.util.ArrayList;
import java.util.Iterator;

import javax.resource.ResourceException;

/**
 * Handle of a Tamino connection in the managed environment.
 * Delegates to the connection of the managed connection and keeps track
 * of the accessors created through it, so they can be invalidated on close.
 *
 */
public class TConnectionWrapper implements TConnection {

    private static final String LOG_NAME = "com.zallador.tamino.db.api.connector.TConnectionWrapper";
    private static Logger logger = LoggerFactory.getLogger(LOG_NAME);

    // reference to the managed connection
    private TaminoManagedConnection mc;

    // reference to all accessors belonging to this connection
    private ArrayList invalidatableAccessors = null;

    // helper flag to check if we are closed
    private boolean closed = false;

    // helper flag to mark the connection handle as invalid
    private boolean invalid = false;

    // just enable the pre and post conditions
    private static final boolean PRE_CHECK =
            Precondition.isEnabled(TConnectionWrapper.class);
    private static final boolean POST_CHECK =
            Postcondition.isEnabled(TConnectionWrapper.class);

    /**
     * Creates a new connection wrapper.
     *
     *@param mc    Reference to the parent managed connection.
     *
     */
    public TConnectionWrapper(TaminoManagedConnection mc) {
        // The managed connection supplies the underlying TConnection through getTCon(). It becomes
        // null after invalidate().
        this.mc = mc;
        invalidatableAccessors = new ArrayList();
        trace("switch on invalidation");
        // Switched on in the shared TPreference instance before any accessor exists, because every
        // factory method below casts its accessor to TInvalidatableAccessor so that close() can
        // invalidate it.
        TPreference.getInstance().setUseInvalidatableAccessorsIsEnabled(true);
        trace("switch on invalidation done");
    }

    /**
     * Creates a non XML Object accessor.
     * @param tal Defines the location where Tamino is accessed through a non
     *             XML accessor.
     * @return The new NonXMLObjectAccessor instance.
     */
    public TNonXMLObjectAccessor newNonXMLObjectAccessor(TAccessLocation tal) {
        // Both checks come before mc is dereferenced, since invalidate() sets mc to null. The same
        // pair guards every delegating method.
        Precondition.check(!isClosed(), "Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        TNonXMLObjectAccessor ta = mc.getTCon().newNonXMLObjectAccessor(tal);
        // Registered so that close() can invalidate this accessor. The list only grows until
        // close() clears it.
        invalidatableAccessors.add((TInvalidatableAccessor) ta);
        return ta;
    }

    /**
     * Creates an XML object accessor.
     *
     * @param  tal     Location of the accessor.
     * @param  xmlObjectModel Object model for the objects in the database.
     *
     * @return The new XMLObjectAccessor instance.
     */
    public TXMLObjectAccessor newXMLObjectAccessor(TAccessLocation tal, Object xmlObjectModel) {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        TXMLObjectAccessor ta = mc.getTCon().newXMLObjectAccessor(tal, xmlObjectModel);

        trace("accessor object is: " + ta.toString());
        trace("accessor object is: " + ta);
        trace("accessor object is: " + this.hashCode());

        invalidatableAccessors.add((TInvalidatableAccessor) ta);
        return ta;
    }

    /**
     * Creates a Stream accessor.
     *
     * @param  tal Location of the accessor.
     *
     * @return The new StreamAccessor instance.
     */
    public TStreamAccessor newStreamAccessor(TAccessLocation tal) {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        TStreamAccessor ta = mc.getTCon().newStreamAccessor(tal);
        invalidatableAccessors.add((TInvalidatableAccessor) ta);
        return ta;
    }

    /**
     * Creates a SchemaDefinition2 accessor.
     *
     * @param  xmlObjectModel Object model for the schema objects.
     *
     * @return The new SchemaDefinition2Accessor instance.
     *
     */
    public TSchemaDefinition2Accessor newSchemaDefinition2Accessor(Object xmlObjectModel) {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        TSchemaDefinition2Accessor ta = mc.getTCon().newSchemaDefinition2Accessor(xmlObjectModel);
        invalidatableAccessors.add((TInvalidatableAccessor) ta);
        return ta;
    }

    /**
     * Creates a SchemaDefinition3 accessor.
     *
     * @param  xmlObjectModel Object model for the schema objects.
     *
     * @return The new SchemaDefinition3Accessor instance.
     */
    public TSchemaDefinition3Accessor newSchemaDefinition3Accessor(Object xmlObjectModel) {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        TSchemaDefinition3Accessor ta = mc.getTCon().newSchemaDefinition3Accessor(xmlObjectModel);
        invalidatableAccessors.add((TInvalidatableAccessor) ta);
        return ta;
    }

    /**
     * Creates a system accessor.
     *
     * @return The new SystemAccessor instance.
     */
    public TSystemAccessor newSystemAccessor() {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        TSystemAccessor ta = mc.getTCon().newSystemAccessor();
        invalidatableAccessors.add((TInvalidatableAccessor) ta);
        return ta;
    }

    /**
     * Creates an administration accessor.
     * @return The new AdministrationAccessor instance.
     */
    public TAdministrationAccessor newAdministrationAccessor() {

        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        TAdministrationAccessor ta = mc.getTCon().newAdministrationAccessor();
        invalidatableAccessors.add((TInvalidatableAccessor) ta);
        return ta;
    }

    /**
     * Switch to autocommit mode.
     *
     * @throws TTransactionModeChangeException Transaction mode switch not possible.
     */
    public void useAutoCommitMode() throws TTransactionModeChangeException {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        // Autocommit is refused in a managed environment unless the managed connection supports
        // NoTransaction. Local and XA transactions are controlled by the container, not by this
        // handle.
        if (!mc.isNonManaged() && !mc.supportsNonTx()) {
            trace("in localTx and XA it's not allowed to switch to autocommit mode");
            throw new TTransactionModeChangeException("no autocommit allowed in managed environment");
        } else {
            trace("type NoTransaction in managed environment or non-managed, "
                + "so switch to autocommit mode");
            mc.getTCon().useAutoCommitMode();
        }
    }

    /**
     * Tests autcommit mode.
     * @return <code>true</code> if autocommit mode is in use.
     */
    public boolean usesAutoCommitMode() {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        return mc.getTCon().usesAutoCommitMode();
    }

    /**
     * Switch to transaction mode.
     * @return The new LocalTransaction instance.
     * @throws TTransactionModeChangeException Transaction mode switch not possible.
     */
    public TLocalTransaction useLocalTransactionMode() throws TTransactionModeChangeException {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        // These lines only trace. The decision below depends on isNonManaged() alone.
        trace("supportsLocalTx = " + mc.supportsLocalTx());
        trace("supportsXA      = " + mc.supportsXA());
        trace("supportsNonTx   = " + mc.supportsNonTx());

        // In a managed environment this always throws, whatever transaction types the managed
        // connection supports.
        if (mc.isNonManaged()) {
            trace("non-managed environment");
            return mc.getTCon().useLocalTransactionMode();
        } else {
            trace("it's not allowed to switch to another transaction mode");
            throw new TTransactionModeChangeException("no mode change allowed in managed environment");
        }
    }

    /**
     * Tests for transaction mode.
     * @return  <code>true</code> if local transaction mode is in use.
     */
    public boolean usesLocalTransactionMode() {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        return mc.getTCon().usesLocalTransactionMode();

    }

    /**
     * Switch database connections to defaults.
     *
     * @throws TTransactionModeChangeException Transaction mode switch not possible.
     */
    public void reset() throws TTransactionModeChangeException {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        mc.getTCon().reset();
    }

    /**
     * Set the isolation level of the transaction.
     *
     *@param  isoLevel the desired isolation level.
     */
    public void setIsolationLevel(TIsolationLevel isoLevel) {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        mc.getTCon().setIsolationLevel(isoLevel);
    }

    /**
     * Set lockwaitMode.
     *
     * @param  lockwaitMode the desired lockwaitMode
     */
    public void setLockwaitMode(TLockwaitMode lockwaitMode) {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        mc.getTCon().setLockwaitMode(lockwaitMode);
    }

    /**
     * Get the isolation level.
     *
     * @return  The current isolation level.
     */
    public TIsolationLevel getIsolationLevel() {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        return mc.getTCon().getIsolationLevel();
    }

    /**
     * Get lockwait mode.
     *
     * @return  The current lockwait mode.
     */
    public TLockwaitMode getLockwaitMode() {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        return mc.getTCon().getLockwaitMode();
    }

    /**
     * Set the isolation degree.
     *
     * @param  isoDegree the desired isolation degree.
     */
    public void setIsolationDegree(TIsolationDegree isoDegree) {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        mc.getTCon().setIsolationDegree(isoDegree);
    }

    /**
     * Get the isolation degree.
     *
     * @return  The current isolation degree.
     */
    public TIsolationDegree getIsolationDegree() {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        return mc.getTCon().getIsolationDegree();
    }

    /**
     * Set the lock mode.
     *
     * @param  lockMode the desired lock mode.
     */
    public void setLockMode(TLockMode lockMode) {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        mc.getTCon().setLockMode(lockMode);
    }

    /**
     * Get the lock mode.
     *
     * @return  The current lock mode.
     */
    public TLockMode getLockMode() {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");

        return mc.getTCon().getLockMode();
    }

    /**
     * Close this connection handle and invalidate all accessors created
     * through it. In a non-managed environment the underlying connection
     * is closed as well; the managed connection is notified in any case.
     *
     * @throws TConnectionCloseException Exception occurred on database level.
     */
    public void close() throws TConnectionCloseException {
        trace("in close()");

        // A repeated close() returns here, so accessors are invalidated and the close event is
        // sent at most once.
        if (isClosed()) {
            trace("already closed");
            return;
        }

        // The flag is set before any work that can fail. If sendEventClose throws, the handle
        // still counts as closed and a retry is a no-op.
        closed = true;

        trace("invalidate accessors");
        // Accessors are invalidated even when mc is null, so an invalidated handle can still be
        // closed to release them.
        Iterator iter = invalidatableAccessors.iterator();
        while (iter.hasNext()) {
            trace("iterate through,");
            TInvalidatableAccessor ta = (TInvalidatableAccessor) iter.next();
            ta.invalidate();
        }

        trace("and clear the List");
        // Drops the references so closed accessors are no longer held by this handle.
        invalidatableAccessors.clear();

        // mc is null after invalidate(). In that case neither the underlying close nor the event
        // is issued.
        if ((mc != null)) {
            // The underlying connection is closed only in a non-managed environment. Otherwise it
            // is left open and the managed connection learns of the close only through the event
            // below.
            try {
                if (mc.isNonManaged()) {
                    trace("issue real close in case non-Managed");
                    mc.getTCon().close();
                }
            } finally {
                try {
                    // notify listener
                    trace("notify event listener from close");
                    mc.sendEventClose(this);
                } catch (ResourceException re) {
                    trace("Attention: caught ResourceException in close(), msg is: " + re.getMessage());

                    re.printStackTrace();
                    // Only the message of the ResourceException is carried into
                    // TConnectionCloseException. The handle stays closed.
                    throw new TConnectionCloseException(re.getMessage());
                }
            }
        }
    }

    /**
     * Check whether or not a connection has been closed.
     * @return <code>true</code> if this connection is closed.
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * Get the current transaction.
     *
     *@return  The current transaction.
     */
    public TTransaction getTransaction() {
        Precondition.check(!isClosed(), "Connection is already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");
        return mc.getTCon().getTransaction();
    }


    /**
     * Invalidate this connection handle.
     */
    public void invalidate() {
        // Accessors created through this handle are not invalidated here; only close() does that.
        // Afterwards every method guarded by the precondition pair is rejected.
        trace("invalidate connection handle");
        invalid = true;
        trace("invalidate managed connection reference: " + mc.toString());
        mc = null;
    }

    /**
     * Associate an existing connection handle with  a new managed connection.
     */
    public void associateConnection(TaminoManagedConnection mc)
                           throws ResourceException {

        trace("in associateConnection");

        // An invalidated handle has a null mc and cannot be moved to a new managed connection.
        checkIfValid();

        // The order below matters: first leave the old managed connection, then join the new one,
        // and only then replace the field. This.mc must still point to the old one when
        // removeTConnection is called.
        trace("old managed connection: " + this.mc.toString());
        trace("new managed connection: " + mc.toString());

        // remove this connection handle out of old managed connection
        this.mc.removeTConnection(this);

        // now associate this connection handle with new managed connection
        mc.addTConnection(this);

        // associate managed connection with existing connection handle
        this.mc = mc;

        // done
        trace("associateConnection done");
    }


    /**
     * Check if connection handle has a valid reference.
     * @throws ResourceException
     */
    private void checkIfValid() throws ResourceException {
        trace("checkIfValid");
        // The null reference, not the invalid flag, decides validity here.
        if (this.mc == null) {
            trace("managed connection is null, so throw exception");
            throw new ResourceException("reference from connection "
                                        + "to managed connection is null");
        }
        trace("checkIfValid done");
    }


    /**
     * Check whether or not a connection is invalid.
     * @return <code>true</code> if this connection is invalid.
     */
    private boolean isInvalid() {
        return invalid;
    }

    // class method for trace
    private void trace(String msg) {
        // The hash code in hex tells the handle instances apart in a shared log.
        if (logger.isLoggable(Level.INFO)) {
            logger.info(Integer.toHexString(this.hashCode()) + ": " + msg);
        }
    }

}
