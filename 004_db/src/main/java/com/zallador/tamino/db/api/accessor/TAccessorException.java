package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.common.TAccessFailureMessage;
import com.zallador.tamino.db.api.common.TException;
import com.zallador.tamino.db.api.message.TResourceId;

/**
 * Defines an API level exception that is thrown when an accessor access operation is
 * invoked. Method invocation in this context means that the command exists and its parameters are
 * accepted. What means that the access or the interaction with the database failed or the request
 * caused an unacceptable result.
 */

public class TAccessorException extends TException
{

   /**
    * Constructs a new exception with the given detail text message string.
    *
    * @param  message    the message indicating the problem explained by the exception
    *.
    */

   public TAccessorException (String message)
   {
      super(message);
   }

   /**
    * Constructs a new exception with the given detail text and a contained nested exception.
    *
    * @param  message          the message indicating the problem explained by the exception
    * @param  nestedException  the exception to be contained in this exception
    */

   public TAccessorException(String message, Exception nestedException)
   {
      super(message, nestedException);
   }

   /**
    * Constructs a new exception with the given nested exception.
    *
    * @param  nestedException  the exception to be contained in this exception
    */

   public TAccessorException(Exception nestedException)
   {
      // TAccessFailureVerifier reaches this constructor through the subclass wrapping
      // constructors, with the access failure exception as the nested exception.
      super(nestedException);
   }

   /**
    * Constructs a new exception with the given internationalized message resource identifier message.
    *
    * @param  resourceId  the identifier of the message indicating the problem explained by the exception
    *.
    */

   public TAccessorException(TResourceId resourceId)
   {
      // The message text is resolved now and only the string is passed on; the resource id itself
      // is not kept.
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

   public TAccessorException(TResourceId resourceId, Exception nestedException)
   {
      super(resourceId.getResourceMessage().getMessageContent(), nestedException);
   }

   /**
    * Returns the full access failure message contributed by an access failure exception or null if
    * the exception was not caused by any access failure condition of Tamino.
    *
    * @return            the access failure message or null
    */

   public TAccessFailureMessage getAccessFailureMessage()
   {
      // Exposes the inherited access failure exception under its message type.
      return getAccessFailureException();
   }

   /**
    * Checks if this exception contains an access failure object containing information about an
    * access failure condition.
    *
    * @return            true if information on access failure is contained in this exception
    */

   public boolean hasAccessFailureMessage()
   {
      // Answers from the same inherited state as getAccessFailureMessage, so the two stay
      // consistent.
      return hasAccessFailureException();
   }

}
