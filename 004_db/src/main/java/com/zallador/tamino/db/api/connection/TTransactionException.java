package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * Exception to indicate, that a local or global transaction failed. Subclasses may exist.
 */
public class TTransactionException extends TConnectionException
{
	/** 
	 * Creates a new <i>TTransactionException</i> instance.
	 *
	 * @param messageParam     Descriptive exception message.
	 */
	public TTransactionException(String messageParam)
	{
		// Plain message with no nested cause.
		super(messageParam);
	}

	/**
	 * Creates a new <i>TTransactionException</i> instance with a given exception wrapped.
	 *
	 * @param messageParam        Descriptive exception message.
	 * @param nestedExceptionParam Nested exception.
	 *
	 * @see #getNestedException
	 */
	public TTransactionException (String messageParam, Exception nestedExceptionParam)
	{
		super(messageParam, nestedExceptionParam);
	}

	/**
	 * Wraps an exception inside a TTransactionException instance.
	 *
	 * @param nestedExceptionParam Nested exception to wrap.
	 *
	 * @see #getNestedException
	 */
	public TTransactionException (Exception nestedExceptionParam)
	{
		// Wraps the failure as-is, as the global enlist does for accessor errors.
		super(nestedExceptionParam);
	}

	/**
	 * Creates a TTransactionException from a TResourceId
	 *
	 * @param messageResource  Exception message resource.
	 */
	public TTransactionException (TResourceId messageResource)
	{
		// The message text is read from the resource at construction time.
		super (messageResource.getResourceMessage().getMessageContent());
	}

	/** 
	 * Creates a TTransactionException from a TResourceId, wrapping a nested exception
	 *
	 * @param messageResource  Exception message resource.
	 * @param nestedException  Exception to wrap
	 */
	public TTransactionException (TResourceId messageResource, Exception nestedException)
	{
		// Used by local commit and rollback to attach the accessor failure as cause.
		super (messageResource.getResourceMessage().getMessageContent(), nestedException);
	}
}
