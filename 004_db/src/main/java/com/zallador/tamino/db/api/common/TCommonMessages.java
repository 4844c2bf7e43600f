package com.zallador.tamino.db.api.common;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * Contains keys for resources not localized in a certain accessor class.
 */
public class TCommonMessages
{
  /**
   * name of the message bundle for this component
   */
  private final static String resourceBundle = "com.zallador.tamino.db.api.common.TCommonMessages";

  /**
   * reliable messaging transmission fault.
   * <br>
   * > TAJCME0101 : Reliable transmission of %s failed at %d. repetition. %s
   * <br>
   * CATEGORY : ORT
   */
  public final static TResourceId TAJCME0101 =
    new TResourceId(resourceBundle, "TAJCME0101");
}
