package com.zallador.tamino.db.api.invocation;

/**
 * This class indicates that the invocation request could not be written.
 *
 * @see  TException
 *
 *
 */
public class TInvocationRequestNotWritableException extends TInvocationException {

	/**
	 * Creates an exception with the given detail message and the thrown cause.
	 *
	 * @param message       Texual description of the error.
	 * @param cause         Thrown exception to be wrapped.
	 */
	public TInvocationRequestNotWritableException (String message, Exception cause)
	{
		// Thrown from the write and close methods of TInvocationRequestWriter.
		super (message, cause);
	}

	/**
	 * Constructor for a causing exception.
	 *
	 * @param cause Thrown exception to be wrapped.
	 */
	public TInvocationRequestNotWritableException (Exception cause)
	{
		super (cause);
	}

	/**
	 * Constructor for an exception with the given detail message.
	 *
	 * @param message Texual description of the error.
	 */
	public TInvocationRequestNotWritableException (String message)
	{
		super (message);
	}

}
