package com.zallador.tamino.db.api.objectModel.dom;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * Message ids for this package. Each key has the same text as its field name, inside the bundle
 * named by resourceBundle.
 */
public class TDomMessages {
  private static final String resourceBundle = "com.zallador.tamino.db.api.objectModel.dom.TDomMessages";

  public static final TResourceId TAJODE0701 = new TResourceId(resourceBundle, "TAJODE0701");

  public static final TResourceId TAJODE0702 = new TResourceId(resourceBundle, "TAJODE0702");

  public static final TResourceId TAJODE0703 = new TResourceId(resourceBundle, "TAJODE0703");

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
