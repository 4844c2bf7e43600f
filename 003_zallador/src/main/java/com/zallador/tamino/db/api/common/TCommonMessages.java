package com.zallador.tamino.db.api.common;

import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

/**
 * Central holder of this package's message ids. Each id is a key looked up in the bundle named by
 * resourceBundle.
 */
public class TCommonMessages {

    //
    // Attribute declarations
    //

  /**
   * Unique location identifier for the message resource bundle.
   */
  private final static String resourceBundle = "com.zallador.tamino.db.api.common.TCommonMessages";

    //
    // Message-ID's
    //

    public final static String TAJCME0101 = "TAJCME0101";
    public final static String TAJCME0102 = "TAJCME0102"; /* TAccessFailureException default details */
    public final static String TAJCME0103 = "TAJCME0103"; /* TAccessFailureException message */
    public final static String TAJCME0104 = "TAJCME0104"; /* TAccessFailureException(InputStream errorStream, Locale locale)  */
    public final static String TAJCME0105 = "TAJCME0105"; /* getXMLMessage() */
    public final static String TAJCME0106 = "TAJCME0106"; /* getXMLMessage() */

    public final static String TAJCME0107= "TAJCME0107";
    public final static String TAJCME0108 = "TAJCME0108";
    public final static String TAJCME0109 = "TAJCME0109";
    public final static String TAJCME0110 = "TAJCME0110";
    public final static String TAJCME0111 = "TAJCME0111";
    public final static String TAJCME0112 = "TAJCME0112";

    //
    // Methods
    //

    /**
  * Create a TResourceId for TCommonMessages resource bundle holding common messages
  * to be used by exceptions.
  * This allows to declare and keep all the common messages in the same place.
  * 
  * @param locale locale for which the resource message should be retrieved
  * @param messageId message id
  * @return <code>TResourceId</code> configured for the tuple: resource bundle, locale, messageId
  * @see com.zallador.tamino.db.api.common.TCommonMessages
  * @see com.zallador.common.resourceutilities.message.Message
  * @see com.zallador.common.resourceutilities.message.ResourceMessage
  */
  public TResourceId createTResourceId(Locale locale, String messageId) {
    // Returns a new TResourceId on every call, so parameters set by one caller never reach
    // another. The bundle is fixed; only the locale and the id vary.
    TResourceId resourceId
      = new TResourceId(resourceBundle, locale, messageId);

    return resourceId;
  }
}
