package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * Defines an API level exception that is thrown when an accessor access operation is
 * invoked. Method invocation in this context means that the command exists and its parameters are
 * accepted. What means that the access or the interaction with the database failed or the request
 * caused an unacceptable result.
 * <p>
 * Note Some server-side errors occur only when a cursor is used to access data. These error
 * conditions are only detected when executing the <code>TCursor.next</code> or
 * <code>TCursor.current</code> operation.
 *
 * @see TCursor
 */

public class TCursorException extends TAccessorException
{

   /**
    * Constructs a new exception with the given detail text message string.
    *
    * @param  message    the message indicating the problem explained by the exception
    *.
    */

   public TCursorException (String message)
   {
      // All constructors pass straight to TAccessorException and add no state of their own.
      super(message);
   }

   /**
    * Constructs a new exception with the given detail text and a contained nested exception.
    *
    * @param  message          the message indicating the problem explained by the exception
    * @param  nestedException  the exception to be contained in this exception
    */

   public TCursorException(String message, Exception nestedException)
   {
      super(message, nestedException);
   }

   /**
    * Constructs a new exception with the given nested exception.
    *
    * @param  nestedException  the exception to be contained in this exception
    */

   public TCursorException(Exception nestedException)
   {
      // Keeps the given exception as the nested cause, as TAccessorException does.
      super(nestedException);
   }

   /**
    * Constructs a new exception with the given internationalized message resource identifier message.
    *
    * @param  resourceId  the identifier of the message indicating the problem explained by the exception
    *.
    */

   public TCursorException(TResourceId resourceId)
   {
      // The resource text is fetched here and only the string is passed on, as in
      // TAccessorException.
      super(resourceId.getResourceMessage().getMessageContent());
   }

   /**
    * Constructs a new exception with the given international message resource identifier and a
    * preserved nested exception.
    *
    * @param resourceId         the identifier of the message indicating the problem explained by the
    *                           exception
    * @param nestedException    the exception to be contained in this exception
    */

   public TCursorException(TResourceId resourceId, Exception nestedException)
   {
      super(resourceId.getResourceMessage().getMessageContent(), nestedException);
   }
}
