package com.zallador.tamino.db.api.io;

import com.zallador.tamino.db.api.common.TException;
import com.zallador.tamino.db.api.message.TResourceId;

/**
 * Exception to be thrown if an error occurs while executing write operations on a stream.
 */
public class TStreamWriteException extends TException {


     /**
     * Constructs a new TStreamWriteException with the specified detail message and nested exception.
     * @param      msg     the detail message.
     * @param      t   the nested exception.
     */
    public TStreamWriteException (String msg, Exception t) {
        // Hands message and nested exception straight to TException; this class adds no state,
        // only a type that marks write failures.
        super(msg, t);
    }


    /**
     * Constructs a new TStreamWriteException with nested exception.
     * @param      t   the nested exception.
     */
    public TStreamWriteException (Exception t) {
        super(t);
    }


    /**
     * Constructs a new TStreamWriteException with the specified detail message.
     * @param      msg     the detail message.
     */
    public TStreamWriteException (String msg) {
        super(msg);
    }

    /**
     * Creates an exception with the given resource id and nested
     * exception. The resource id is be required to create the appropriate message
     * text.
     */
    public TStreamWriteException (TResourceId resourceId, Exception nestedException) {
        // The message text comes from the bundle entry the id names rather than from a literal
        // string.
        super(resourceId, nestedException);
    }

    /**
     * Creates an exception with the given resource id. The resource id is be required
     * to create the appropriate message text.
     */
    public TStreamWriteException (TResourceId resourceId) {
        super(resourceId);
    }

    /**
     * Constructor for the callers that pass their locale.
     */
    public TStreamWriteException (TResourceId resourceId, Exception nestedException, java.util.Locale locale) {
        this(resourceId, nestedException);
        setLocale(locale);
    }
}
