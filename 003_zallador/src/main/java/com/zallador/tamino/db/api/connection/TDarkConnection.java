package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.invocation.TInvocation;

import java.util.Locale;

/**
 * The real connection behind a pooled connection. The pool keeps it hidden from
 * the caller; the reconnect handler of its invocation asks it whether its session
 * has to be set up again before the next call.
 */
public interface TDarkConnection extends TConnection {

    /**
     * @return true if no call has been made since the connection was taken from the pool
     */
    public boolean isFirstCallPending();

    /**
     * @param firstCallPending whether the next call is the first since the connection was taken from the pool
     */
    public void setFirstCallPending(boolean firstCallPending);

    /**
     * @return true if the server may have ended the session because the connection was idle too long
     */
    public boolean isInDangerToBeStale();

    /**
     * @return the locale of this connection
     */
    public Locale getLocale();

    /**
     * @return the invocation all requests of this connection go through
     */
    public TInvocation getInvocation();

    /**
     * @return true if the session of this connection is still usable
     */
    public boolean isHealthy();

    /**
     * @param milli the nonactivity timeout the server applies to this connection
     */
    public void setNonActivityTimeout(long milli);

    /**
     * @return the nonactivity timeout of this connection
     */
    public long getNonActivityTimeout();

    /**
     * @param milli the maximum duration of a transaction on this connection
     */
    public void setMaximumTransactionDuration(long milli);

    /**
     * @return the maximum duration of a transaction on this connection
     */
    public long getMaximumTransactionDuration();

}
