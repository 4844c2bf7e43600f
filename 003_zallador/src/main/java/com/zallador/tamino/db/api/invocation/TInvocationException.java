package com.zallador.tamino.db.api.invocation;

import com.zallador.tamino.db.api.common.TException;
import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

/**
 * A TInvocationException may be thrown if there is a (temporarly) problem
 * regarding the physical communication between the Client (Java) API-Layer and
 * the Tamino Server.
 */
public class TInvocationException extends TException {

	private static final long serialVersionUID = 1L;

	/**
	 * Standard constructor used for creating an exception with the given
	 * errorMessage
	 * 
	 * @param errorMessage The error message.
	 * @param locale Locale
	 */
	public TInvocationException(String errorMessage, Locale locale) {
		super(errorMessage, locale);
	}

	/**
	 * Constructor used for creating an exception as subexception of another
	 * exception.
	 * 
	 * @param errorMessage The error message.
	 * @param nestedException The other exception from which this exception has been
	 *            caused (subexception).
	 * @param locale Locale
	 */
	public TInvocationException(String errorMessage, Throwable nestedException, Locale locale) {
		super(errorMessage, nestedException, locale);
	}

	/**
	 * Constructor used for creating an exception as subexception of another
	 * exception. Message will be taken from the nested exception
	 * 
	 * @param nestedException The other exception from which this exception has been
	 *            caused (subexception).
	 * @param locale Locale
	 */
	public TInvocationException(Throwable nestedException, Locale locale) {
		super(nestedException, locale);
	}
	

    /**
     * Standard constructor used for creating an exception with the given resource identifier
     *
     * @param resourceId The resource identifier.
     * @param locale Locale
     */
    public TInvocationException(TResourceId resourceId, Locale locale) {
        super(resourceId.getResourceMessage().getMessageContent(), locale);
    }

    /**
     * Constructor used for creating an exception as subexception of another exception.
     *
     * @param resourceId The resource identifier.
     * @param nestedException The other exception from which this exception has been caused (subexception).
     * @param locale Locale
     */
    public TInvocationException(TResourceId resourceId, Throwable nestedException, Locale locale) {
        super(resourceId.getResourceMessage().getMessageContent(), nestedException, locale);
    }
	
    /**
     * Both setters return this, so a flag can be set inside a throw expression. Clearing the flag
     * does not hide a retryable cause.
     */
    public TInvocationException setNoRetryPossible(){
    	retryPossible = false;
    	return this;
    }
    
    public TInvocationException setRetryPossible(){
    	retryPossible = true;
    	return this;
    }
    
    /**
     * True if this exception is marked, or if a nested TInvocationException is, checked
     * recursively down the cause chain. The walk stops at the first cause of any other type.
     */
    public boolean isRetryPossible(){
    	if (retryPossible)
    		return true;
    	else {
    		if (this.hasCause()) {
    			Throwable cause = getCause();
    			if(cause instanceof TInvocationException) {
    				return ((TInvocationException) cause).isRetryPossible();	
    			} 
    		}
    		return false;
    	}
    }
    
    /**
     * Not retryable unless a setter or a cause says otherwise.
     */
    private boolean retryPossible = false;
    
}
