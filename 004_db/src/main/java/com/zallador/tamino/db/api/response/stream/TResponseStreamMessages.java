/*
 * Holds the resource identifier for the message raised when a streamed response element's text
 * cannot be read back.
 */
package com.zallador.tamino.db.api.response.stream;

import com.zallador.tamino.db.api.message.TResourceId;

public class TResponseStreamMessages {
  
  private static final String resourceBundle = //
    "com.zallador.tamino.db.api.response.stream.TResponseStreamMessages";
  
  public final static TResourceId TAJRTE1401 = new TResourceId(resourceBundle,
    "TAJRTE1401");

}
