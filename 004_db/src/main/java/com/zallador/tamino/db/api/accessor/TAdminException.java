/*
 * Administration failure exception; each constructor hands a message, a nested cause, or both to
 * TAccessorException.
 */
package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * Specifies exceptions concerning the administration of TSE.
 */

public class TAdminException extends TAccessorException
{

    public TAdminException(String message)
   {
      super(message);
   }

   public TAdminException(String message, Exception nestedException)
   {
      super(message, nestedException);
   }

   public TAdminException(Exception nestedException)
   {
      super(nestedException);
   }

   /**
    * Resolves the resource identifier to its message text right away, so only that text reaches
    * the superclass, not the identifier itself.
    */
   public TAdminException(TResourceId resourceId)
   {
      super(resourceId.getResourceMessage().getMessageContent());
   }

   public TAdminException(TResourceId resourceId, Exception nestedException)
   {
      super(resourceId.getResourceMessage().getMessageContent(), nestedException);
   }

}
