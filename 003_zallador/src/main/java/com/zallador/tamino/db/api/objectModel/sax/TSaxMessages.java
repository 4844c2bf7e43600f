package com.zallador.tamino.db.api.objectModel.sax;

import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

/**
 * The SAX messages.
 * 
 */
public class TSaxMessages {

	/**
	 * Create resource id.
	 * 
	 * @param locale
	 *            the locale
	 * @param messageKey
	 *            the message displayed with this resource id
	 * @return the resource id
	 */
	public TResourceId createTResourceId(Locale locale, String messageKey) {
		// A new id is built on each call; the text is looked up in the bundle for the given
		// locale.
		return new TResourceId(resourceBundle, locale, messageKey);
	}

	/**
	 * The bundle base name is this class's fully qualified name, so the message resources for keys
	 * TAJSXE0901 to TAJSXE0903 must use that same name.
	 */
	private static final String resourceBundle = TSaxMessages.class.getName();

	/**
	 * Message id for a failed read from a byte stream.
	 */
	public static final String TAJSXE0901 = "TAJSXE0901";

	/**
	 * Message id for a failed read from a character stream.
	 */
	public static final String TAJSXE0902 = "TAJSXE0902";

	/**
	 * Message id for a failed write.
	 */
	public static final String TAJSXE0903 = "TAJSXE0903";
}
