package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * This class collects all message identifiers used by the Tamino API 
 * classes in package
 * <code>com.zallador.tamino.db.api.connection</code>.
 */
public class TConnectionMessages {
    /**
     * <code>resourceBundle</code> is the name of the resource bundle
     * holding the messages.
     */
    private static final String resourceBundle = 
        "com.zallador.tamino.db.api.connection.TConnectionMessages";

	/**
	 * Each id pairs the bundle name above with a key spelled like the field. The text is read when
	 * the id's message is requested. The factory uses this one for every failed connection
	 * attempt.
	 */
	public static final TResourceId TAJCNE0201 =
		new TResourceId(resourceBundle, "TAJCNE0201");

	/**
	 * Used by TConnectionImpl.close for any failure while switching mode or closing the
	 * invocation.
	 */
	public static final TResourceId TAJCNE0202 =
		new TResourceId(resourceBundle, "TAJCNE0202");

	public static final TResourceId TAJCNE0203 =
		new TResourceId(resourceBundle, "TAJCNE0203");

	public static final TResourceId TAJCNE0204 =
		new TResourceId(resourceBundle, "TAJCNE0204");

	public static final TResourceId TAJCNE0205 =
		new TResourceId(resourceBundle, "TAJCNE0205");

	public static final TResourceId TAJCNE0206 =
		new TResourceId(resourceBundle, "TAJCNE0206");

	public static final TResourceId TAJCNE0208 =
		new TResourceId(resourceBundle, "TAJCNE0208");

	public static final TResourceId TAJCNE0209 =
		new TResourceId(resourceBundle, "TAJCNE0209");

	public static final TResourceId TAJCNE0210 =
		new TResourceId(resourceBundle, "TAJCNE0210");

	public static final TResourceId TAJCNE0211 =
		new TResourceId(resourceBundle, "TAJCNE0211");

	public static final TResourceId TAJCNE0212 =
		new TResourceId(resourceBundle, "TAJCNE0212");

	public static final TResourceId TAJCNE0213 =
		new TResourceId(resourceBundle, "TAJCNE0213");

	public static final TResourceId TAJCNE0214 =
		new TResourceId(resourceBundle, "TAJCNE0214");

	public static final TResourceId TAJCNE0215 =
		new TResourceId(resourceBundle, "TAJCNE0215");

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
