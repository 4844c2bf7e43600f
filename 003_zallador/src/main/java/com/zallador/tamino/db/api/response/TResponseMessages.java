package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

/**
 * Creates custom messages in the defined resource bundle. This is done
 * by the createTResourceId function.
 */
public class TResponseMessages {
  /**
   * The bundle name equals this class's fully qualified name. Every id built by createTResourceId
   * points into that bundle.
   */
  private final static String resourceBundle =
    "com.zallador.tamino.db.api.response.TResponseMessages";

  /**
   * Each key's value is its own name, so the text looked up in the bundle is exactly the
   * constant's name.
   */
  public final static String TAJRPE1101 = "TAJRPE1101";
  public final static String TAJRPE1102 = "TAJRPE1102";
  public final static String TAJRPE1103 = "TAJRPE1103";
  public final static String TAJRPE1104 = "TAJRPE1104";
  public final static String TAJRPE1105 = "TAJRPE1105";
  public final static String TAJRPE1106 = "TAJRPE1106";
  public final static String TAJRPE1107 = "TAJRPE1107";
  public final static String TAJRPE1108 = "TAJRPE1108";
  public final static String TAJRPE1109 = "TAJRPE1109";
  public final static String TAJRPE1110 = "TAJRPE1110";
  public final static String TAJRPE1111 = "TAJRPE1111";
  public final static String TAJRPE1112 = "TAJRPE1112";
  public final static String TAJRPE1113 = "TAJRPE1113";
  public final static String TAJRPE1114 = "TAJRPE1114";
  public final static String TAJRPE1115 = "TAJRPE1115";
  public final static String TAJRPE1116 = "TAJRPE1116";

  /**
   * Returns a resource-Id for a given exceptionKey.
   * It's only the data, that the message should have.
   *
   * @param _locale locale to use for error-message
   * @param _exceptionKey key for this special exception
   * @return a new resource id for the resource bundle of this class
   */
  public TResourceId createTResourceId(final Locale _locale, final String _exceptionKey) {
    // A new id is built on every call. Locale and key are passed on as given.
    return new TResourceId(resourceBundle, _locale, _exceptionKey);
  }
}
