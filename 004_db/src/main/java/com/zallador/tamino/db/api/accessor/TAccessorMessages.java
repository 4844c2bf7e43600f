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

  /**
   * Returns a new resource id for the given locale and message id of this bundle
   * (for the callers that name the message by its id and pass their locale).
   *
   * @param locale    the locale of the message
   * @param messageId the message id
   * @return a new <code>TResourceId</code>
   */
  public TResourceId createTResourceId(java.util.Locale locale, String messageId) {
    return new TResourceId(resourceBundle, locale, messageId);
  }
}
