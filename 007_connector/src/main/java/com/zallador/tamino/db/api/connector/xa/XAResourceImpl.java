package com.zallador.tamino.db.api.connector.xa;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.common.TException;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TLocalTransaction;
import com.zallador.tamino.db.api.connection.TTransactionException;
import com.zallador.tamino.db.api.connector.spi.TaminoManagedConnection;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Binds XA calls to the one TConnection of a managed connection; start, commit and rollback all
 * act on mc.getTCon(), whatever the xid.
 */
public class XAResourceImpl implements XAResource {

    private int transactionTimeout = 0;
    private TaminoManagedConnection mc;
    private final static String LOG_NAME = LoggerUtil.getThisClassName();

    private static Logger logger = LoggerFactory.getLogger(LOG_NAME);

    public XAResourceImpl(TaminoManagedConnection mc) {
        this.mc = mc;
    }

    /**
     * Starts work on behalf of a transaction branch specified in xid. If
     * TMJOIN is specified, the start applies to joining a transaction
     * previously seen by the resource manager. If TMRESUME is specified, the
     * start applies to resuming a suspended transaction specified in the
     * parameter xid. TMJOIN and TMRESUME must not be both set. If neither is
     * set, the start is for a new transaction.
     */
    public void start(Xid xid, int flags)
        throws XAException {

        trace("start(" + xid + ", " + flags + ")");

        traceXid(xid);
        traceFlags(flags);

        // Work begins by leaving auto-commit, so later commit() and rollback() have a local
        // transaction to act on.
        setGlobalTransaction(mc.getTCon());
    }

    public void commit(Xid xid, boolean onePhase)
        throws XAException {

        trace("commit()");

        traceXid(xid);
        trace("onPhase: " + onePhase);

        // Only one-phase commit is accepted; a two-phase commit request fails here before anything
        // is committed.
        if (!onePhase)
            throw new XAException("Only One Phase supported right now");

        try {
            ((TLocalTransaction) mc.getTCon().getTransaction()).commit();
        } catch (TTransactionException e) {
            trace(" caught TTransactionException when trying to commit: "
                  + ((TException) e).getMessage());
            e.printStackTrace();
            // The caller expects XAException, so the failure is rethrown with only its message;
            // the original exception is printed, not chained.
            throw new XAException("Exception during commit: "
                                  + e.getMessage());
        }
    }

    /**
     * Ends the work performed on behalf of a transaction branch. The resource
     * manager disassociates the XA resource from the transaction branch
     * specified and lets the transaction complete.
     */
    public void end(Xid xid, int flags)
        throws XAException {

        trace("end()");

        traceXid(xid);
        traceFlags(flags);
    }

    /**
     * Tells the resource manager to forget about a heuristically completed
     * transaction branch.
     */
    public void forget(Xid xid)
        throws XAException {

        trace("forget()");

        traceXid(xid);
    }

    /**
     * Obtains the current transaction timeout value set for this
     * <code>XAResource</code> instance.
     */
    public int getTransactionTimeout()
        throws XAException {

        trace("getTransactionTimeout()");

        return transactionTimeout;
    }

    /**
     * This method is called to determine if the resource manager instance
     * represented by the target object is the same as the resouce manager
     * instance represented by the parameter xares.
     */
    public boolean isSameRM(XAResource resource)
        throws XAException {

        trace("isSameRM()");

        return false;
    }

    /**
     * Ask the resource manager to prepare for a transaction commit of the
     * transaction specified in xid.
     */
    public int prepare(Xid xid)
        throws XAException {

        trace("prepare()");

        traceXid(xid);

        return XA_OK;
    }

    /**
     * Obtains a list of prepared transaction branches from a resource
     * manager. The transaction manager calls this method during recovery to
     * obtain the list of transaction branches that are currently in prepared
     * or heuristically completed states.
     */
    public Xid[] recover(int flags) throws XAException {

        trace("recover()");

        traceFlags(flags);

        return new Xid[0];
    }

    /**
     * Rolls back the work performed on behalf of a transaction branch.
     */
    public void rollback(Xid xid)
        throws XAException {

        trace("rollback()");

        traceXid(xid);

        try {
            ((TLocalTransaction) mc.getTCon().getTransaction()).rollback();
        } catch (TTransactionException e) {
            trace(" caught TTransactionException when trying to rollback: "
                  + ((TException) e).getMessage());
            e.printStackTrace();
            throw new XAException("Exception during rollback: "
                                  + e.getMessage());
        }
    }

    /**
     * Sets the current transaction timeout value for this
     * <code>XAResource</code> instance.
     */
    public boolean setTransactionTimeout(int transactionTimeout)
        throws XAException {

        trace("setTransactionTimeout()");

        // The value is only stored and returned by getTransactionTimeout; it starts at 0.
        this.transactionTimeout = transactionTimeout;

        return true;
    }

    private void setGlobalTransaction(TConnection connection)
        throws XAException {
        
        // Switch from auto commit mode to local transaction mode
        if (connection.usesAutoCommitMode()) {
            try {
                connection.useLocalTransactionMode();
            } catch (TTransactionException e) {
                trace(" caught TTransactionExcpetion when setting useLocalTransactionMode: "
                      + ((TException) e).getMessage());
                e.printStackTrace();
                throw new XAException("set transaction mode error: " + e.getMessage());
            }
        }
    }

    private void trace(String msg) {
        if (logger.isLoggable(Level.INFO)) {
            logger.info("XAResourceImpl:" + msg);
        }
    }

    /**
     * xid must not be null; every accessor here is called on it directly.
     */
    private void traceXid(Xid xid) {
        trace("xid.FormatId           : " + xid.getFormatId());
        trace("xid.GlobalTransactionId: " + xid.getGlobalTransactionId().length
              + ":" + xid.getGlobalTransactionId());
        trace("xid.getBranchQualifier : " + xid.getBranchQualifier().length
              + ":" + xid.getBranchQualifier());
    }

    /**
     * Each test is an exact match, so a combination such as TMJOIN together with TMFAIL logs no
     * name; 0 matches both TMNOFLAGS and XA_OK and logs both.
     */
    private void traceFlags(int flags) {
        String s = "";
        if (flags == TMJOIN) {
            s += " TMJOIN ";
        }
        if (flags == TMRESUME) {
            s += " TMRESUME ";
        }
        if (flags == TMENDRSCAN) {
            s += " TMENDRSCAN";
        }
        if (flags == TMFAIL) {
            s += " TMFAIL";
        }
        if (flags == TMNOFLAGS) {
            s += " TMNOFLAGS";
        }
        if (flags == TMONEPHASE) {
            s += " TMONEPHASE";
        }
        if (flags == TMSTARTRSCAN) {
            s += " TMSTARTRSCAN";
        }
        if (flags == TMSUCCESS) {
            s += " TMSUCCESS";
        }
        if (flags == XA_RDONLY) {
            s += " XA_RDONLY";
        }
        if (flags == XA_OK) {
            s += " XA_OK";
        }
        trace("flags:" + s);
    }
}
