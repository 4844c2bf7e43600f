package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.common.TException;
import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

/**
 * <p>
 * An exception thrown whenever a response built has a problem
 * when trying to build special content from characters, like
 * XML encoded characters and so.
 *
 */
public class TResponseBuildException extends TException {

	/**
	 * A fixed value keeps the serialized form compatible across recompilation.
	 */
	private static final long serialVersionUID = 1L;

	/**							
	 * Construct a new exception with a detailed message.								 
	 * 														
	 * @param message The message to throw (already localized)										 
	 */							
	public TResponseBuildException(String message, Locale locale) {
		super(message, locale);
	}

								
	/**							
	 * Construct a new exception with a detailed message and a possible
	 * caused exception.							
	 * 														
	 * @param message The message to throw (already localized)		 
	 * @param nestedException The caused exception									 
	 */							
	public TResponseBuildException(String message, Exception nestedException, Locale locale) {
		super(message, nestedException, locale);
	}
	
	/**
	 * Construct a new invocation exception with a multi-tier layer
	 * reason why this exception is constructed.
	 *
	 * @param nestedException The multi-tier layer reason
	 */
	public TResponseBuildException(Exception nestedException, Locale locale) {
		super(nestedException, locale);
	}
	
	/**
	 * Construct a new exception with a message being wrapped in the 
	 * specified resource id.
	 * 
	 * @param resourceId the resourceId to be translated by this exception										 
	 */
	public TResponseBuildException(TResourceId resourceId, Locale locale) {
		// The message text is looked up from the resource id right away, and only the text is
		// handed on.
		super(resourceId.getResourceMessage().getMessageContent(), locale);
	}
	
	/**
	 * Construct a new exception with a message being embedded in the 
	 * specified resource id plus an embedded multi-tier layer
	 * reason why this exception is constructed.
	 * 
	 * @param resourceId the resourceId to be translated by this exception'										 
	 * @param nestedException The multi-tier layer reason
	 */
	public TResponseBuildException(TResourceId resourceId, Exception nestedException, Locale locale) {
		// Same immediate lookup as above, with the nested cause kept as well.
		super(resourceId.getResourceMessage().getMessageContent(), nestedException, locale);
	}

}
