package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * Exception to indicate TAMINO session updating failure.
 */
public class TSessionStateUpdateException extends TConnectionException
{
	/** 
	 * Creates a new <i>TSessionStateUpdateException</i> instance.
	 *
	 * @param messageParam     Descriptive exception message.
	 */
	public TSessionStateUpdateException(String messageParam)
	{
		// Plain message with no nested cause.
		super(messageParam);
	}

	/**
	 * Creates a new <i>TSessionStateUpdateException</i> instance with a given exception wrapped.
	 *
	 * @param messageParam        Descriptive exception message.
	 * @param nestedExceptionParam Nested exception.
	 *
	 * @see #getNestedException
	 */
	public TSessionStateUpdateException (String messageParam, Exception nestedExceptionParam)
	{
		super(messageParam, nestedExceptionParam);
	}

	/**
	 * Wraps an exception inside a TSessionStateUpdateException instance.
	 *
	 * @param nestedExceptionParam Nested exception to wrap.
	 *
	 * @see #getNestedException
	 */
	public TSessionStateUpdateException (Exception nestedExceptionParam)
	{
		// No message of its own; only the wrapped exception is kept.
		super(nestedExceptionParam);
	}

	/**
	 * Creates a TSessionStateUpdateException from a TResourceId
	 *
	 * @param messageResource  Exception message resource.
	 */
	public TSessionStateUpdateException (TResourceId messageResource)
	{
		// The message text is taken from the resource at construction time.
		super (messageResource.getResourceMessage().getMessageContent());
	}

	/** 
	 * Creates a TSessionStateUpdateException from a TResourceId, wrapping a nested exception
	 *
	 * @param messageResource  Exception message resource.
	 * @param nestedException  Exception to wrap
	 */
	public TSessionStateUpdateException (TResourceId messageResource, Exception nestedException)
	{
		// Resource message plus the original exception kept for getNestedException.
		super (messageResource.getResourceMessage().getMessageContent(), nestedException);
	}
}
