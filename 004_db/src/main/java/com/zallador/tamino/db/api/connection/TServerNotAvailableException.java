package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * Exception to indicate, that the Tamino API failed to establish a connection with 
 * a server for whatever reason.
 */
public class TServerNotAvailableException extends TConnectionException
{
	/** 
	 * Creates a new <i>TServerNotAvailableException</i> instance.
	 *
	 * @param messageParam     Descriptive exception message.
	 */
	public TServerNotAvailableException(String messageParam)
	{
		// Plain message with no nested cause.
		super(messageParam);
	}

	/**
	 * Creates a new <i>TServerNotAvailableException</i> instance with a given exception wrapped.
	 *
	 * @param messageParam        Descriptive exception message.
	 * @param nestedExceptionParam Nested exception.
	 *
	 * @see #getNestedException
	 */
	public TServerNotAvailableException (String messageParam, Exception nestedExceptionParam)
	{
		// Keeps the given exception as the cause, available through getNestedException.
		super(messageParam, nestedExceptionParam);
	}

	/**
	 * Wraps an exception inside a TServerNotAvailableException instance.
	 *
	 * @param nestedExceptionParam Nested exception to wrap.
	 *
	 * @see #getNestedException
	 */
	public TServerNotAvailableException (Exception nestedExceptionParam)
	{
		super(nestedExceptionParam);
	}

	/**
	 * Creates a TServerNotAvailableException from a TResourceId
	 *
	 * @param messageResource  Exception message resource.
	 */
	public TServerNotAvailableException (TResourceId messageResource)
	{
		// The message text is read from the resource when the exception is built; there is no
		// nested exception.
		super (messageResource.getResourceMessage().getMessageContent());
	}

	/** 
	 * Creates a TServerNotAvailableException from a TResourceId, wrapping a nested exception
	 *
	 * @param messageResource  Exception message resource.
	 * @param nestedException  Exception to wrap
	 */
	public TServerNotAvailableException (TResourceId messageResource, Exception nestedException)
	{
		// As above, but also keeps nestedException as the cause.
		super (messageResource.getResourceMessage().getMessageContent(), nestedException);
	}

    /**
     * Constructor for the callers that pass their locale.
     */
	public TServerNotAvailableException (TResourceId messageResource, Exception nestedException, java.util.Locale locale)
	{
		this(messageResource, nestedException);
		setLocale(locale);
	}
}
