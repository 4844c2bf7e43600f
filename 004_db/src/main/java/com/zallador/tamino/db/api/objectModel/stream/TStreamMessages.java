package com.zallador.tamino.db.api.objectModel.stream;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * Class collecting all relevant messages used for localization facilities for
 * this package and Tamino database API. The messages are looked up in the
 * resource bundle named by <code>resourceBundle</code>.
 * 
 */
public class TStreamMessages {
	
	/**
	 * Name of resource bundle containing current messages for this class.
	 */
	private static final String resourceBundle = "com.zallador.tamino.db.api.objectModel.stream.TStreamMessages";

	/**
	 * Resource entry for byte stream reading error.
	 */
	public static final TResourceId TAJSTE1001 = new TResourceId(resourceBundle, "TAJSTE1001");

	/**
	 * Resource entry for char stream reading error.
	 */
	public static final TResourceId TAJSTE1002 = new TResourceId(resourceBundle, "TAJSTE1002");
	
	/**
	 * Resource entry for byte stream writing error.
	 */
	public static final TResourceId TAJSTE1003 = new TResourceId(resourceBundle, "TAJSTE1003");

	/**
	 * Resource entry for char stream writing error.
	 */
	public static final TResourceId TAJSTE1004 = new TResourceId(resourceBundle, "TAJSTE1004");

	/**
	 * Resource entry for streaming error during de-serialization.
	 */
	public static final TResourceId TAJSTE1005 = new TResourceId(resourceBundle, "TAJSTE1005");

	/**
	 * Resource entry TAJSTE1006.
	 */
	public static final TResourceId TAJSTE1006 = new TResourceId(resourceBundle, "TAJSTE1006");

	/**
	 * Returns a new resource id for the given locale and message id of this bundle.
	 *
	 * @param locale the locale of the message
	 * @param messageId the message id
	 * @return a new <code>TResourceId</code>
	 */
	public TResourceId createTResourceId(java.util.Locale locale, String messageId) {
		return new TResourceId(resourceBundle, locale, messageId);
	}
}
