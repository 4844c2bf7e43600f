/*
 * Signals that a connection could not be closed, as TConnection.close declares. Every constructor
 * forwards its message, nested exception and locale to the matching TConnectionException
 * constructor.
 */
package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

public class TConnectionCloseException extends TConnectionException {

    private static final long serialVersionUID = 1L;

    public TConnectionCloseException(String message, Locale locale) {
        super(message, locale);
    }

    public TConnectionCloseException(String message, Exception nestedException, Locale locale) {
        super(message, nestedException, locale);
    }

    public TConnectionCloseException(Exception nestedException, Locale locale) {
        super(nestedException, locale);
    }

    /**
     * The resource id is resolved to its message text before the superclass runs, so only that
     * string is kept; a null resourceId throws NullPointerException.
     */
    public TConnectionCloseException(TResourceId resourceId, Locale locale) {
        super(resourceId.getResourceMessage().getMessageContent(), locale);
    }

    public TConnectionCloseException(TResourceId resourceId, Exception nestedException, Locale locale) {
        super(resourceId.getResourceMessage().getMessageContent(), nestedException, locale);
    }
}
