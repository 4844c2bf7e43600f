package com.zallador.tamino.db.api.common;

import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

/**
 * Exception thrown by the TSSLProperties class in case of failure.
 */
public class TSSLPropertiesException extends Exception {

	/**
	 * Read once when the class loads, so a later Locale.setDefault does not change the language of
	 * these messages.
	 */
	private static final Locale LOCALE = Locale.getDefault();

	/**
	 * Create a new TSSLPropertiesException from a message ID
	 */
	public TSSLPropertiesException(String messageID) {
		// The localized text is resolved here and passed as the message; the ID itself is not
		// kept.
		super(getMsg(messageID));
	}

	/**
	 * Create a new TSSLPropertiesException from a message ID
	 */
	public TSSLPropertiesException(String messageID, String param) {
		super(getMsg(messageID, param));
	}

	/**
	 * Create a new TSSLPropertiesException from a message ID
	 */
	public TSSLPropertiesException(String messageID, String param1, String param2, Throwable th) {
		// The cause is kept for the stack trace; the two parameters go only into the text.
		super(getMsg(messageID, param1, param2), th);
	}

	/**
	 * Retrieves error message by means of the error ID.
	 * 
	 * @param messageID
	 */
	private static String getMsg(String messageID) {
		TResourceId resourceId = new TCommonMessages().createTResourceId(LOCALE, messageID);
		return resourceId.getResourceMessage().getMessageContent();
	}

	/**
	 * Retrieves parameterized error message by means of the error ID
	 * and the corresponding parameter.
	 * 
	 * @param messageID
	 * @param param
	 */
	private static String getMsg(String messageID, String param) {
		TResourceId resourceId = new TCommonMessages().createTResourceId(LOCALE, messageID);
		resourceId.setParams(new Object[]{param});
		return resourceId.getResourceMessage().getMessageContent();
	}

	/**
	 * Retrieves parameterized error message by means of the error ID
	 * and the corresponding parameters.
	 * 
	 * @param messageID
	 * @param param1
	 * @param param2
	 */
	private static String getMsg(String messageID, String param1, String param2) {
		TResourceId resourceId = new TCommonMessages().createTResourceId(LOCALE, messageID);
		resourceId.setParams(new Object[]{param1, param2});
		return resourceId.getResourceMessage().getMessageContent();
	}
}
