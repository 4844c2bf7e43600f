/*
 * Gives applications a handle onto a TaminoManagedConnection and forwards almost every TConnection
 * call to the connection returned by mc.getTCon(). Before forwarding, each delegating call checks
 * that the handle is neither closed nor invalid. Each accessor created through the handle is
 * recorded so that close() can invalidate all of them at once. Transaction mode changes go through
 * only in a non-managed environment; autocommit is also allowed when the managed connection
 * supports running without transactions. The managed connection can detach the handle with
 * invalidate() or move it to another managed connection with associateConnection().
 */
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
import com.zallador.tamino.db.api.accessor.TPreparedXQuery;
import com.zallador.tamino.db.api.accessor.TPreparedXQueryBuilder;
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
import com.zallador.tamino.db.api.connection.TLocalTransaction;
import com.zallador.tamino.db.api.connection.TLockMode;
import com.zallador.tamino.db.api.connection.TLockwaitMode;
import com.zallador.tamino.db.api.connection.TTransaction;
import com.zallador.tamino.db.api.connection.TTransactionModeChangeException;

import java.util.ArrayList;
import java.util.Iterator;

import javax.resource.ResourceException;

/**
 * This class is the application-level handle for a connection.
 * 
 * 
 */

public class TConnectionWrapper implements TConnection {
    private final static String LOG_NAME = "com.zallador.tamino.db.api.connector.TConnectionWrapper";

    /**
     * Shared by all handles; each message is told apart by the hex hash code that trace() prefixes
     * to it.
     */
    private static Logger logger =
        LoggerFactory.getLogger(LOG_NAME);

    /**
     * Set to null by invalidate(), after which getMc() returns null, close() sends no event and
     * associateConnection() throws.
     */
    private TaminoManagedConnection mc;

    /**
     * Holds every accessor handed out since construction; only close() empties it, so the list
     * grows with each accessor a handle creates.
     */
    private ArrayList invalidatableAccessors = null; // of TInvalidatableAccessor

    /**
     * Only close() sets this, and nothing resets it, so a closed handle stays closed.
     */
    private boolean closed = false;

    /**
     * Set only by invalidate(); checked by the delegating methods before they reach through mc.
     */
    private boolean invalid = false;

    /**
     * Both flags are evaluated once, when the class is initialised.
     */
    private final static boolean PRE_CHECK =
        Precondition.isEnabled(TConnectionWrapper.class);

    private final static boolean POST_CHECK =
        Postcondition.isEnabled(TConnectionWrapper.class);

    /**
     * The handle starts open, valid and with an empty accessor list; the managed connection passed
     * here is what every delegating call reaches through.
     */
    public TConnectionWrapper(TaminoManagedConnection mc) {
        this.mc = mc;
        invalidatableAccessors = new ArrayList();
    }

    /* Overridden Methods from TConnection interface */

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.tamino.db.api.connection.TConnection#newNonXMLObjectAccessor(com.zallador.tamino.db.api.accessor.TAccessLocation)
     */
    public TNonXMLObjectAccessor newNonXMLObjectAccessor(TAccessLocation loc) {
        // Closed is checked before invalid, so a handle that is both reports the close message.
        Precondition.check(!isClosed(), "Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");
        // The cast requires the underlying connection to return an accessor that also implements
        // TInvalidatableAccessor; otherwise it fails with ClassCastException before anything is
        // registered.
        TInvalidatableAccessor nonXMLObjectAccessor =
            (TInvalidatableAccessor) mc
                .getTCon()
                .newNonXMLObjectAccessor(loc);
        // Registration is what lets close() invalidate this accessor later; an accessor left out
        // of the list would stay usable after the handle is closed.
        invalidatableAccessors.add(nonXMLObjectAccessor);
        return (TNonXMLObjectAccessor) nonXMLObjectAccessor;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.tamino.db.api.connection.TConnection#newXMLObjectAccessor(com.zallador.tamino.db.api.accessor.TAccessLocation,
     *      java.lang.Object)
     */
    public TXMLObjectAccessor newXMLObjectAccessor(TAccessLocation loc, Object context) {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");
        TInvalidatableAccessor xmlObjectAcc =
            (TInvalidatableAccessor) mc
                .getTCon()
                .newXMLObjectAccessor(loc, context);
        trace("accessor object is: " +
              xmlObjectAcc.toString());

        trace("accessor object is: " +
              xmlObjectAcc);

        trace("accessor object is: " +
              this.hashCode());

        // Same registration as the other factory methods, done only after the accessor was
        // created.
        invalidatableAccessors.add(xmlObjectAcc);
        return (TXMLObjectAccessor) xmlObjectAcc;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.tamino.db.api.connection.TConnection#newStreamAccessor(com.zallador.tamino.db.api.accessor.TAccessLocation)
     */
    public TStreamAccessor newStreamAccessor(TAccessLocation loc) {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");
        TInvalidatableAccessor streamAcc =
            (TInvalidatableAccessor) mc
                .getTCon()
                .newStreamAccessor(loc);
        // Registered so close() invalidates it.
        invalidatableAccessors.add(streamAcc);
        return (TStreamAccessor) streamAcc;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.tamino.db.api.connection.TConnection#newSchemaDefinition2Accessor(java.lang.Object)
     */
    public TSchemaDefinition2Accessor newSchemaDefinition2Accessor(Object context) {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");
        TInvalidatableAccessor schemaDef2Acc =
            (TInvalidatableAccessor) mc
                .getTCon()
                .newSchemaDefinition2Accessor(context);
        // Registered so close() invalidates it.
        invalidatableAccessors.add(schemaDef2Acc);
        return (TSchemaDefinition2Accessor) schemaDef2Acc;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.tamino.db.api.connection.TConnection#newSchemaDefinition3Accessor(java.lang.Object)
     */
    public TSchemaDefinition3Accessor newSchemaDefinition3Accessor(Object context) {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");
        TInvalidatableAccessor schemaDef3Acc =
            (TInvalidatableAccessor) mc
                .getTCon()
                .newSchemaDefinition3Accessor(context);
        // Registered so close() invalidates it.
        invalidatableAccessors.add(schemaDef3Acc);
        return (TSchemaDefinition3Accessor) schemaDef3Acc;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.tamino.db.api.connection.TConnection#newSystemAccessor()
     */
    public TSystemAccessor newSystemAccessor() {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");
        TInvalidatableAccessor systemAcc =
            (TInvalidatableAccessor) mc.getTCon().newSystemAccessor();
        // Registered so close() invalidates it.
        invalidatableAccessors.add(systemAcc);
        return (TSystemAccessor) systemAcc;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.tamino.db.api.connection.TConnection#newAdministrationAccessor()
     */
    public TAdministrationAccessor newAdministrationAccessor() {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");
        TInvalidatableAccessor adminAcc =
            (TInvalidatableAccessor) mc
                .getTCon()
                .newAdministrationAccessor();
        // Registered so close() invalidates it.
        invalidatableAccessors.add(adminAcc);
        return (TAdministrationAccessor) adminAcc;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.tamino.db.api.connection.TConnection#useAutoCommitMode()
     */
    public void useAutoCommitMode()
        throws TTransactionModeChangeException {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");
        // Autocommit is allowed when the connection is non-managed, or when it is managed and
        // supports running without transactions; local and XA managed setups reach the else branch
        // and get an exception instead.
        if (mc.isNonManaged() || mc.supportsNonTx()) {
            trace(
                "type NoTransaction in managed environment or non-managed, so switch to autocommit mode");
            mc.getTCon().useAutoCommitMode();
        } else {
            trace("in localTx and XA it's not allowed to switch to autocommit mode");
            // Nothing is changed on the underlying connection before this throws, so its current
            // mode is kept.
            throw new TTransactionModeChangeException(
                "no autocommit allowed in managed environment");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.tamino.db.api.connection.TConnection#usesAutoCommitMode()
     */
    public boolean usesAutoCommitMode() {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");
        return mc.getTCon().usesAutoCommitMode();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.tamino.db.api.connection.TConnection#useLocalTransactionMode()
     */
    public TLocalTransaction useLocalTransactionMode()
        throws TTransactionModeChangeException {
        Precondition.check(!isClosed(), "Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");
        TLocalTransaction localTx = null;
        // The three support flags are logged before the decision, though only isNonManaged() is
        // used to make it.
        trace("supportsLocalTx = " +
              this.mc.supportsLocalTx());
        trace("supportsXA      = " +
              this.mc.supportsXA());
        trace("supportsNonTx   = " +
              this.mc.supportsNonTx());

        // Any managed environment refuses the switch, whatever the support flags say; transaction
        // mode there belongs to the managed connection.
        if (!mc.isNonManaged()) {
            trace("it's not allowed to switch to another transaction mode");
            throw new TTransactionModeChangeException(
                "no mode change allowed in managed environment");
        }
        trace("non-managed environment");
        // The underlying connection's own local transaction is returned as it is, not wrapped.
        localTx = mc.getTCon().useLocalTransactionMode();
        return localTx;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.tamino.db.api.connection.TConnection#usesLocalTransactionMode()
     */
    public boolean usesLocalTransactionMode() {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");
        return mc.getTCon().usesLocalTransactionMode();
    }

    /* (non-Javadoc)
     * @see com.zallador.tamino.db.api.connection.TConnection#reset()
     */
    public void reset()
        throws TTransactionModeChangeException {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");
        // Non-managed handles get the underlying connection's full reset.
        if (mc.isNonManaged()) {
            mc.getTCon().reset();
        } else {
            //reset is allowed in connector mode, but only some specific parameters!
            //The connector access mode is connected with the managed connection.
            setIsolationDegree(null);
            setIsolationDegree(null);
            setLockMode(null);
            setLockwaitMode(null);
        }

    }
    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.tamino.db.api.connection.TConnection#setLockwaitMode(com.zallador.tamino.db.api.connection.TLockwaitMode)
     */
    public void setLockwaitMode(TLockwaitMode mode) {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");
        // Forwarded unchanged; the value is not validated here.
        mc.getTCon().setLockwaitMode(mode);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.tamino.db.api.connection.TConnection#getLockwaitMode()
     */
    public TLockwaitMode getLockwaitMode() {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");
        return mc.getTCon().getLockwaitMode();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.tamino.db.api.connection.TConnection#setIsolationDegree(com.zallador.tamino.db.api.connection.TIsolationDegree)
     */
    public void setIsolationDegree(TIsolationDegree degree) {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");
        // Forwarded unchanged; reset() also calls this with null in managed mode.
        mc.getTCon().setIsolationDegree(degree);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.tamino.db.api.connection.TConnection#getIsolationDegree()
     */
    public TIsolationDegree getIsolationDegree() {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");
        return mc.getTCon().getIsolationDegree();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.tamino.db.api.connection.TConnection#setLockMode(com.zallador.tamino.db.api.connection.TLockMode)
     */
    public void setLockMode(TLockMode mode) {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");
        // Forwarded unchanged; reset() also calls this with null in managed mode.
        mc.getTCon().setLockMode(mode);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.tamino.db.api.connection.TConnection#getLockMode()
     */
    public TLockMode getLockMode() {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");
        return mc.getTCon().getLockMode();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.tamino.db.api.connection.TConnection#setNonActivityTimeout(long)
     */
    public void setNonActivityTimeout(long timeout) {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");
        // The timeout is passed through as given; its unit and range are left to the underlying
        // connection.
        mc.getTCon().setNonActivityTimeout(timeout);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.tamino.db.api.connection.TConnection#getNonActivityTimeout()
     */
    public long getNonActivityTimeout() {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");
        return mc.getTCon().getNonActivityTimeout();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.tamino.db.api.connection.TConnection#setMaximumTransactionDuration(long)
     */
    public void setMaximumTransactionDuration(long maxDuration) {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");
        // Passed through as given, like the non-activity timeout.
        mc.getTCon().setMaximumTransactionDuration(maxDuration);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.tamino.db.api.connection.TConnection#getMaximumTransactionDuration()
     */
    public long getMaximumTransactionDuration() {
        Precondition.check(!isClosed(), " Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");
        return mc.getTCon().getMaximumTransactionDuration();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.tamino.db.api.connection.TConnection#useGlobalTransactionMode(com.zallador.tamino.db.api.connection.TGlobalTransactionSpecifier)
     */
    public TGlobalTransaction useGlobalTransactionMode(
            TGlobalTransactionSpecifier spec)
        throws TTransactionModeChangeException {
        Precondition.check(
            !isClosed(),
            "Pooled Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.tamino.db.api.connection.TConnection#usesGlobalTransactionMode()
     */
    public boolean usesGlobalTransactionMode() {
        Precondition.check(
            !isClosed(),
            "Pooled Connection already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.tamino.db.api.connection.TConnection#close()
     */
    public void close() throws TConnectionCloseException {
        trace("in close()");
        // A second close() returns at once, so accessors are invalidated and the close event is
        // sent at most once per handle.
        if (isClosed()) {
            trace("already closed");
            return;
        }
        // The flag is set first, so a repeat call returns early even if invalidating an accessor
        // throws below.
        closed = true;
        trace("invalidate accessors");
        Iterator i = invalidatableAccessors.iterator();
        while (i.hasNext()) {
            TInvalidatableAccessor acc = (TInvalidatableAccessor) i.next();
            // Each accessor created through this handle is invalidated, whichever factory method
            // made it.
            acc.invalidate();
        }
        trace("and clear the List");
        // Clearing drops the handle's references to the invalidated accessors.
        invalidatableAccessors.clear();

        // mc is null when invalidate() ran earlier; then there is no managed connection to notify.
        if (mc != null) {
            try {
                // Only a non-managed handle closes the physical connection; in a managed
                // environment it stays open and the managed connection is told through the event
                // below.
                if (mc.isNonManaged()) {
                    trace("issue real close in case non-Managed");
                    mc.getTCon().close();
                }
            } finally {
                trace("notify event listener from close");
                mc.sendEventClose(this);
            }
        } else {
            trace("mc was null, could not send CLOSE event");
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.tamino.db.api.connection.TConnection#isClosed()
     */
    public boolean isClosed() {
        // Reads only the flag, with no checks, so it still answers after invalidate() has cleared
        // mc.
        return closed;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.tamino.db.api.connection.TConnection#getTransaction()
     */
    public TTransaction getTransaction() {
        Precondition.check(!isClosed(), "Connection is already closed!");
        Precondition.check(!isInvalid(), "Connection handle is invalid!");
        // Only a non-managed handle exposes the underlying transaction; a managed handle gets null
        // from this method.
        if (mc.isNonManaged()) {
            return mc.getTCon().getTransaction();
        }
        if (mc.supportsLocalTx()) {
            return null;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.zallador.tamino.db.api.connection.TConnection#prepareQuery(java.lang.String)
     */
    public TPreparedXQuery prepareQuery(String xquery) {
        // Needs neither mc nor an open handle, so it also works after close() or invalidate().
        return TPreparedXQueryBuilder
            .getInstance()
            .buildPreparedXQuery(xquery);
    }
    
    /* Additional Methods, specific for TConnectionWrapper */

    /**
     * invalidate connection handle, but do not return the connection into the pool!
     */
    protected void invalidate() {
        trace("invalidate connection handle");
        // From here on the delegating methods treat the handle as invalid, but closed stays false
        // and the accessors stay registered.
        this.invalid = true;
        trace("invalidate managed connection reference: " +
              mc.toString());

        // Detaches the handle without sendEventClose, so the pool is not told the connection came
        // back.
        mc = null; //the managed connection
    }

    /**
     * Managed Connection allocation interface.
     * 
     * @param mc
     *            managed connection
     * @exception ResourceException
     *                resource exception in case the current managed connection is
     *                <code>null</code>.
     */
    protected void associateConnection(TaminoManagedConnection mc)
        throws ResourceException {
        trace("in associateConnection");
        // Throws ResourceException when this handle has already been detached by invalidate().
        checkIfValid();
        trace("old managed connection: " +
              this.mc.toString());
        trace("new managed connection: " +
              mc.toString());
        // The handle leaves the old managed connection's list before joining the new one's, and
        // the field is switched last, so later delegating calls go to the new connection.
        this.mc.removeTConnection(this);
        mc.addTConnection(this);
        this.mc = mc;
        trace("associateConnection done");

    }
    /**
     * return the associated managed connection
     */
    protected TaminoManagedConnection getMc() {
        // Returns null after invalidate(); TLocalTransactionWrapper checks for this before using
        // the result.
        return this.mc;
    }

    //
    //////////////////////////////////////////////////////////////////////////////////////////
    // internal methods

    private void checkIfValid() throws ResourceException {
        trace("checkIfValid");
        // A null mc here means the handle was invalidated.
        if (mc == null) {
            trace("managed connection is null, so throw exception");
            throw new ResourceException(
                "reference from connection to managed connection is null");
        }
        trace("checkIfValid done");
    }

    //
    //////////////////////////////////////////////////////////////////////////////////////////
    // property methods

    private boolean isInvalid() {
        return invalid;
    }

    private void trace(String msg) {
        
        // The message is built only when INFO is loggable; a handle whose hash code is 255 logs
        // "ff: in close()".
        if (logger.isLoggable(Level.INFO)) {
            logger.info(
                Integer.toHexString(this.hashCode()) + ": " + msg);
        }

    }

}
