package com.zallador.common.instrumentation.logging;

/**
 * The LogParmsMessageParams class holds a trace message together
 * with its parameters.
 * 
 * 
 * @filesource
 */
public class LogParmsMessageParams
{
	/**
	 * Variable to store the message in.
	 */
	private String message;
	
	/**
	 * Variable to store the parameters of teh method in.
	 */
	private Object[] params;
	
	/**
     * Sets up the stored message and parameters
     * 
     * @param messageValue The message to be stored.
     * @param paramsValue Any parameters associated with the message.
     * 
     */
	protected LogParmsMessageParams( String messageValue, Object[] paramsValue )
	{
		this.message = messageValue;
		this.params = paramsValue;
	}

	/**
     * Formats the message and param list as a string.
     * 
     * @return message + params
     */
	@Override
	public String toString()
	{
		// For example, message hi and params {a, b} give "hi PARAMS:a, b". A null params array
		// throws NullPointerException here.
		return new String(message + " PARAMS:"+ new LogParmsObjArray(params).toString()
							    );
	}
}
