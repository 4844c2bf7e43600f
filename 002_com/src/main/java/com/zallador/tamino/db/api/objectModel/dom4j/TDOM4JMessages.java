/*
 * Names the message TDOM4JAdapter reports, by bundle and key, when reading a stream into a
 * document fails.
 */
package com.zallador.tamino.db.api.objectModel.dom4j;

import com.zallador.tamino.db.api.message.TResourceId;

public class TDOM4JMessages {
  private static final String resourceBundle = "com.zallador.tamino.db.api.objectModel.dom4j.TDOM4JMessages";

  public static final TResourceId TAJD4E0801 = new TResourceId(resourceBundle, "TAJD4E0801");

}
