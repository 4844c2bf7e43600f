package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * Exception for delete failures; all constructors only pass their arguments on to
 * TAccessorException.
 */
public class TDeleteException extends TAccessorException 
{
	/**
	* Constructs a <code>TDeleteException</code> with the specified detail message. A detail message is a String that describes this particular exception.
	*
	* @param  message the detail message
	*/
	public TDeleteException(String message) 
	{
	    super(message);
	}
	
	/**
	* Creates the exception with a nested exception and a given message.
	* @param message message describing the exception
	* @param cause the exception causing this one
	 */
	public TDeleteException(String message, Exception cause) 
	{
	   super(message, cause);
	}
	
	/**
	* Creates the exception with a nested exception.
	* @param cause the exception causing this one
	 */
	public TDeleteException(Exception cause) 
	{
	   super(cause);
	}
	
	 /**
	* Instantiates the exception containing a Tamino resource id. It uses the content of the corresponding Tamino resource message.
	* @param resourceId resource id
	 */
	public TDeleteException(TResourceId resourceId) 
	{
	    // The message text is looked up at construction; a null resource id causes a
	    // NullPointerException here.
	    super(resourceId.getResourceMessage().getMessageContent());
	}
	
/**
* Instantiates the exception containing a Tamino resource id. It uses the content of the corresponding Tamino resource message. In addition, the 
* cause of the exception is passed.
* @param resourceId resource id
* @param exc the exception causing this one
 */
	public TDeleteException(TResourceId resourceId, Exception exc) 
	{
	    // Same lookup as above, with the cause kept for chaining.
	    super(resourceId.getResourceMessage().getMessageContent(), exc);
	}
}
