package com.zallador.tamino.db.api.objectModel;

import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

/**
 * This exception is thrown in case an iterator is not avaliable for a query request.
 */
public class TIteratorException extends TObjectModelException {

    /**
     * Fixed value so that serialized instances stay compatible as long as the class shape stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Initializes a new instance of the <c>TIteratorException</c> class with a 
     * specified detail message and locale.
     * 
     * @param message The detail message.
     */
    public TIteratorException(String message, Locale locale) {
        // Both arguments are handed unchanged to TObjectModelException.
        super(message, locale);
    }

    /**
     * Initializes a new instance of the <c>TIteratorException</c> class with a 
     * specified detail message, a cause, and locale.
     * 
     * @param message   The detail message.
     * @param cause     The cause, which is saved for later retrieval by the 
     *                  {@link Throwable#getCause()} method. A <code>null</code> 
     *                  value is permitted and indicates that the cause is 
     *                  nonexistent or unknown.
     */
    public TIteratorException(String message, Exception cause, Locale locale) {
        // cause may be null, as stated above.
        super(message, cause, locale);
    }

    /**
     * Initializes a new instance of the <c>TIteratorException</c> class with a 
     * specified cause, and locale.
     * 
     * @param cause The cause, which is saved for later retrieval by 
     *              the {@link Throwable#getCause()} method. A 
     *              <code>null</code> value is permitted and indicates that the 
     *              cause is nonexistent or unknown.
     */
    public TIteratorException(Exception cause, Locale locale) { 
        super(cause, locale);
    }

    /**
     * Initializes a new instance of the <c>TIteratorException</c> class with a 
     * specified message document, and a locale.
     * 
     * @param messageDocument   A valid <code>TResourceId</code> which holds 
     *                          the exception message.
     * @param locale            The locale which is used by the 
     *                          <code>getMessage</code> method to determine a 
     *                          string with a specified detail message.
     */
    public TIteratorException(TResourceId messageDocument, Locale locale){
        // The message text is taken from the resource id once, at construction. messageDocument
        // must not be null: it is dereferenced before the superclass constructor runs, so a null
        // throws NullPointerException instead of creating this exception.
        super(messageDocument.getResourceMessage().getMessageContent(),locale);     
    }

    /**
     * Initializes a new instance of the <c>TIteratorException</c> class with a 
     * specified message document, a cause, and locale.
     * 
     * @param messageDocument   A valid <code>TResourceId</code> which holds 
     *                          the exception message.
     * @param cause             The cause, which is saved for later retrieval
     *                          by the {@link Throwable#getCause()} method. A 
     *                          <code>null</code> value is permitted and 
     *                          indicates that the cause is nonexistent or 
     *                          unknown.
     * @param locale            The locale which is used by the 
     *                          <code>getMessage</code> method to determine a 
     *                          string with a specified detail message.
     */
    public TIteratorException(TResourceId messageDocument, Exception cause, Locale locale) {
        // Same single lookup and non-null rule as the two-argument resource form. The cause is
        // passed along unchanged.
        super(messageDocument.getResourceMessage().getMessageContent(),cause,locale);
    }

    /**
     * Constructor for the callers that pass no locale.
     */
    public TIteratorException(String message) {
        this(message, (Locale) null);
    }

    /**
     * Constructor for the callers that pass no locale.
     */
    public TIteratorException(String message, Exception cause) {
        this(message, cause, (Locale) null);
    }
}
