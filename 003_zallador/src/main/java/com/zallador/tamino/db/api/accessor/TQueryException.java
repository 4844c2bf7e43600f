package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

/**
 * Wrapper exception to signal an error during a query operation.
 */
public class TQueryException extends TAccessorException {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor of TQueryException
	 * @param message
     *      the message which informs further about the reason of this exception
     * @param locale
     *      the locale to be used for printing out message
	 */
	public TQueryException(String message, Locale locale) {
		// Plain-text constructors pass straight to TAccessorException.
		super(message, locale);
	}

	/**
	 * Constructor of TQueryException
	 * @param message
     *      the message which informs further about the reason of this exception
	 * @param nestedException
	 *      the inner exception
     * @param locale
     *      the locale to be used for printing out message
	 */
	public TQueryException(String message, Exception nestedException, Locale locale) {
		super(message, nestedException, locale);
	}

	/**
	 * Constructor of TQueryException
	 * @param nestedException
	 *      the inner exception
     * @param locale
     *      the locale to be used for printing out message
	 */
	public TQueryException(Exception nestedException, Locale locale) {
		super(nestedException, locale);
	}
  
	/**
	 * Constructor of TQueryException
	 * @param resourceId
	 *      the unique ID of this resource
     * @param locale
     *      the locale to be used for printing out message
	 */
	public TQueryException(TResourceId resourceId, Locale locale)
	{
		
		// The resource text is resolved once here. The exception carries the message content, not
		// the id.
		super(resourceId.getResourceMessage().getMessageContent(), locale);
	}

	/**
	 * Constructor of TQueryException
	 * @param resourceId
	 *      the unique ID of this resource
	 * @param nestedException
	 *      the inner exception
     * @param locale
     *      the locale to be used for printing out message
	 */
	public TQueryException(TResourceId resourceId, Exception nestedException, Locale locale)
	{
		// Same resolution as above, with the cause kept as nested exception.
		super(resourceId.getResourceMessage().getMessageContent(), nestedException, locale);
	}  

}
