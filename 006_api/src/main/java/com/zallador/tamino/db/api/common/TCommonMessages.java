package com.zallador.tamino.db.api.common;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 *
 * This class provides access to the message contents of the Tamino.
 */
public class TCommonMessages
{
  /**
   * All ids below share this one bundle name, and each key string equals its constant's name. A
   * new message needs a constant here and a matching key in that bundle.
   */
  private static final String resourceBundle = "com.zallador.tamino.db.api.common.TCommonMessages";

  public static final TResourceId TAJCME0101 = new TResourceId( resourceBundle, "TAJCME0101" );
  public static final TResourceId TAJCME0102 = new TResourceId( resourceBundle, "TAJCME0102" );
  public static final TResourceId TAJCME0103 = new TResourceId( resourceBundle, "TAJCME0103" );
  public static final TResourceId TAJCME0104 = new TResourceId( resourceBundle, "TAJCME0104" );
  public static final TResourceId TAJCME0105 = new TResourceId( resourceBundle, "TAJCME0105" );
  public static final TResourceId TAJCME0106 = new TResourceId( resourceBundle, "TAJCME0106" );
  public static final TResourceId TAJCME0107 = new TResourceId( resourceBundle, "TAJCME0107" );
  public static final TResourceId TAJCME0108 = new TResourceId( resourceBundle, "TAJCME0108" );
  public static final TResourceId TAJCME0109 = new TResourceId( resourceBundle, "TAJCME0109" );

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
