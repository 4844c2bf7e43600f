/*
 * Base exception for connection failures, extending TException and extended by
 * TConnectionCloseException. Constructors take a message, a nested exception or a resource id,
 * each together with a locale.
 */
package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.common.TException;
import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

public class TConnectionException extends TException {

    private static final long serialVersionUID = 1L;

    public TConnectionException(String message, Locale locale) {
        super(message, locale);
    }

    public TConnectionException(String message, Exception nestedException, Locale locale) {
        super(message, nestedException, locale);
    }

    public TConnectionException(Exception nestedException, Locale locale) {
        super(nestedException, locale);
    }

    /**
     * The resource id is turned into its message content here, so TException receives only the
     * text and not the id.
     */
    public TConnectionException(TResourceId resourceId, Locale locale) {
        super(resourceId.getResourceMessage().getMessageContent(), locale);
    }

    public TConnectionException(TResourceId resourceId, Exception nestedException, Locale locale) {
        super(resourceId.getResourceMessage().getMessageContent(), nestedException, locale);
    }
}
