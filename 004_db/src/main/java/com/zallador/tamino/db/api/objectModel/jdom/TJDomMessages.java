/*
 * Holds the message resource ids for this package; TAJJDE0801 is the one raised when reading a
 * JDOM document fails.
 */
package com.zallador.tamino.db.api.objectModel.jdom;

import com.zallador.tamino.db.api.message.TResourceId;

public class TJDomMessages {
  private static final String resourceBundle = "com.zallador.tamino.db.api.objectModel.jdom.TJDomMessages";

  public static final TResourceId TAJJDE0801 = new TResourceId(resourceBundle, "TAJJDE0801");

}
