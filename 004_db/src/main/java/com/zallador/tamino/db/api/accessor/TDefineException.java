package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * Specifies exceptions concerning definition processing of TSE.
 */

public class TDefineException extends TAccessorException
{

   /**
    * Constructs a new exception with the given detail text message string.
    *
    * @param  message    the message indicating the problem explained by the exception.
    */

   public TDefineException(String message)
   {
      super(message);
   }

   /**
    * Constructs a new exception with the given detail text and a contained nested exception.
    *
    * @param  message          the message indicating the problem explained by the exception
    * @param  nestedException  the exception to be contained in this exception
    */

   public TDefineException(String message, Exception nestedException)
   {
      super(message, nestedException);
   }

   /**
    * Constructs a new exception with the given nested exception.
    *
    * @param  nestedException  the exception to be contained in this exception
    */

   public TDefineException(Exception nestedException)
   {
      // TAccessFailureVerifier uses this to wrap the failure found in a define response.
      super(nestedException);
   }

   /**
    * Constructs a new exception with the given internationalized message resource identifier message.
    *
    * @param  resourceId  the identifier of the message indicating the problem explained by the
    *                     exception.
    */

   public TDefineException(TResourceId resourceId)
   {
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

   public TDefineException(TResourceId resourceId, Exception nestedException)
   {
      // define uses this with TAJACE0001 when the response cannot be built, keeping the build
      // exception as the cause.
      super(resourceId.getResourceMessage().getMessageContent(), nestedException);
   }
}
