package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * Exception for cursor failures; all constructors only pass their arguments on to
 * TAccessorException.
 */
public class TCursorException extends TAccessorException {
/**
 * Creates the exception containing only an error message.
 * @param msg message containing information about the problem
 */
public TCursorException(String msg)
{
  super(msg);
}
/**
 * Creates the exception containing a nested exception and an error message.
 * @param msg message containing information about the problem
 * @param cause the exception causing this one
 */
public TCursorException(String msg, Exception cause)
{
  super(msg,cause);
}
/**
 * Creates the exception containing only a nested exception.
 * @param cause the exception causing this one
 */
public TCursorException(Exception cause)
{
  super(cause);
}

/**
 * Instantiates the exception containing a Tamino resource id. It uses the
 * content of the corresponding Tamino resource message.
 * @param resourceId resource id
 */
public TCursorException(TResourceId resourceId)
{
  // The message text is looked up at construction; a null resource id causes a
  // NullPointerException here.
  super(resourceId.getResourceMessage().getMessageContent());
}

/**
 * Instantiates the exception containing a Tamino resource id. It uses the
 * content of the corresponding Tamino resource message. In addition, the
 * cause of the exception is  passed.
 * @param resourceId resource id
 * @param exc the exception causing this one
 */
public TCursorException(TResourceId resourceId, Exception exc)
{
  // Same lookup as above, with the cause kept for chaining.
  super(resourceId.getResourceMessage().getMessageContent(), exc);
}
}
