package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * Resource identifiers of the accessor messages.
 */

public class TAccessorMessages
{
   // --------------------------------------------------------------------------------

   private static final String resourceBundle  = "com.zallador.tamino.db.api.accessor.TAccessorMessages";

   // --------------------------------------------------------------------------------

   public static final TResourceId TAJACE0001 = new TResourceId(resourceBundle, "TAJACE0001");

   /**
    * Used when an undefine response cannot be built; TAJACE0001 covers the define case.
    */
   public static final TResourceId TAJACE0002 = new TResourceId(resourceBundle, "TAJACE0002");

}
