package com.zallador.tamino.db.api.objectModel.jdom;

import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

/**
 * The JDOM messages.
 * 
 */
public class TJDomMessages {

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
	 * The bundle base name is this class's fully qualified name, so the message resources must use
	 * that same name.
	 */
	private static final String resourceBundle = TJDomMessages.class.getName();

	/**
	 * Message id for a failed read.
	 */
	public static final String TAJJDE0801 = "TAJJDE0801";
}
