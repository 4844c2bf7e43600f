package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.common.TException;

/**
 * This exception may throw if the <code>TInputStreamInterpreter</code> get an invalid input stream.
 * @see TInputStreamInterpreter
 */
public class TStreamInterpretException extends TException
{
	/**
	 * The constructor with a message and the inner exception.
	 * @param message the messagetext of the exception
	 * @param innerException the inner exception
	 */
	public TStreamInterpretException( String message, Exception innerException)
	{
		// Each constructor passes its arguments straight to the matching TException constructor;
		// this class adds no state.
		super(message, innerException);
	}
	
	/**
	 * The constructor with the inner exception.
	 * @param innerException the inner exception
	 */
	public TStreamInterpretException(Exception innerException)
	{
		super(innerException);
	}
	
	/**
	 * The constructor with a message.
	 * @param message the messagetext of the exception
	 */
	public TStreamInterpretException(String message)
	{
		super(message);
	}
	
	
}
