package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

/**
 * Wrapper exception to signal any error problem during an object retrieval.
 */
public class TRetrieveException extends TAccessorException {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor of TRetrieveException
     * @param message
     *      the message which informs further about the reason of this exception
     * @param locale
     *      the locale to be used for printing out message
	 */
	public TRetrieveException(String message, Locale locale) {
		super(message, locale);
	}

	/**
	 * Constructor of TRetrieveException
     * @param message
     *      the message which informs further about the reason of this exception
     * @param nestedException
     *      the inner exception
     * @param locale
     *      the locale to be used for printing out message
	 */
	public TRetrieveException(String message, Exception nestedException, Locale locale) {
		// retrieve uses this form with the key "TAJACE0003" as the message string when a stream
		// read fails.
		super(message, nestedException, locale);
	}

	/**
	 * Constructor of TRetrieveException
     * @param nestedException
     *      the inner exception
     * @param locale
     *      the locale to be used for printing out message
	 */
	public TRetrieveException(Exception nestedException, Locale locale) {
		super(nestedException, locale);
	}
  
	/**
	 * Constructor of TRetrieveException
	 * @param resourceId
     *      the unique ID of this resource
     * @param locale
     *      the locale to be used for printing out message
	 */
	public TRetrieveException(TResourceId resourceId, Locale locale)
	{
		
		// The resource text is resolved at construction. The exception carries message content,
		// not the id.
		super(resourceId.getResourceMessage().getMessageContent(), locale);
	}

	/**
	 * Constructor of TRetrieveException
	 * @param resourceId
     *      the unique ID of this resource
     * @param nestedException
     *      the inner exception
     * @param locale
     *      the locale to be used for printing out message
	 */
	public TRetrieveException(TResourceId resourceId, Exception nestedException, Locale locale)
	{
		// retrieve and retrieveHeader use this form with TAJACE0003 resolved for the accessor's
		// locale.
		super(resourceId.getResourceMessage().getMessageContent(), nestedException, locale);
	}  

}
