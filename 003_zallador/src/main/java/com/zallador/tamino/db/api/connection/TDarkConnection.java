package com.zallador.tamino.db.api.connection;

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

}
