package com.zallador.tamino.db.api.objectModel;

import com.zallador.tamino.db.api.common.TException;
import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

/**
 * Signals that a method has been invoked at an illegal or inappropriate 
 * time or the Tamino object model is in an illegal state.
 */
public class TObjectModelException extends TException {

    /**
     * Fixed value so that serialized instances stay compatible as long as the class shape stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

	/**
	 * Initializes a new instance of the <c>TObjectModelException</c> class 
	 * with a specified detail message and locale.
	 * 
	 * @param message The detail message.
	 */
	public TObjectModelException(String message, Locale locale) {
		// Message and locale go to TException unchanged.
		super(message, locale);
	}

	/**
	 * Initializes a new instance of the <c>TObjectModelException</c> class 
	 * with a specified detail message, a cause, and locale.
	 * 
	 * @param message	The detail message.
	 * @param cause		The cause, which is saved for later retrieval by the 
	 * 					{@link Throwable#getCause()} method. A <code>null</code> 
	 * 					value is permitted and indicates that the cause is 
	 * 					nonexistent or unknown.
	 */
	public TObjectModelException(String message, Exception cause, Locale locale) {	
		// cause may be null. It is passed to TException together with the message and the locale.
		super(message, cause, locale);
	}

	/**
	 * Initializes a new instance of the <c>TObjectModelException</c> class 
	 * with a specified cause, and locale.
	 * 
	 * @param cause The cause, which is saved for later retrieval by 
	 * 				the {@link Throwable#getCause()} method. A 
	 * 				<code>null</code> value is permitted and indicates that the 
	 * 				cause is nonexistent or unknown.
	 */
	public TObjectModelException(Exception cause, Locale locale) {
		super(cause, locale);
	}

	/**
	 * Initializes a new instance of the <c>TObjectModelException</c> class 
	 * with a specified message document, and locale.
	 * 
	 * @param messageDocument	A valid <code>TResourceId</code> which holds 
	 * 							the exception message.
	 * @param locale			The locale which is used by the 
	 * 							<code>getMessage</code> method to determine a 
	 * 							string with a specified detail message.
	 */
	public TObjectModelException(TResourceId messageDocument, Locale locale){
		// The text is looked up once from the resource id. messageDocument must not be null: it is
		// dereferenced before TException's constructor runs, so a null throws NullPointerException
		// instead of creating this exception.
		super(messageDocument.getResourceMessage().getMessageContent(),locale);	
	}

	/**
	 * Initializes a new instance of the <c>TObjectModelException</c> class 
	 * with a specified message document, a cause, and locale.
	 * 
	 * @param messageDocument	A valid <code>TResourceId</code> which holds 
	 * 							the exception message.
	 * @param cause				The cause, which is saved for later retrieval
	 * 							by the {@link Throwable#getCause()} method. A 
	 * 							<code>null</code> value is permitted and 
	 * 							indicates that the cause is nonexistent or 
	 * 							unknown.
	 * @param locale			The locale which is used by the 
	 * 							<code>getMessage</code> method to determine a 
	 * 							string with a specified detail message.
	 */
	public TObjectModelException(TResourceId messageDocument, Exception cause, Locale locale) {
		// Same single lookup and non-null rule as the two-argument resource form. The cause is
		// passed along unchanged.
		super(messageDocument.getResourceMessage().getMessageContent(),cause,locale);
	}

}
