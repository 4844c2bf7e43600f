package com.zallador.common.resourceutilities.message;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A message read by its id from a resource bundle such as an
 * {@link XMLMessageResourceBundle}. The text is stored under the id, the other
 * parts under the id with the suffixes of {@link MessageConstants}. Parameters
 * given with the message are filled into the texts with
 * <code>java.text.MessageFormat</code>.
 */
public class ResourceMessage extends AbstractDetailedMessage {
	/**
	 * Generated serial version universal unique identifier.
	 */
	private static final long serialVersionUID = -1935016716394553471L;

	/** The code of the message. */
	protected MessageCode messageCode = null;

	protected String messageTitle = null;

	protected String messageContent = null;

	protected String explanationTitle = null;

	protected String explanationContent = null;

	protected String actionTitle = null;

	protected String actionContent = null;

	protected String helpID = null;

	/**
	 * Reads the message with the given id from the given bundle.
	 * 
	 * @param bundle
	 *            the bundle holding the message.
	 * @param messageId
	 *            the id of the message.
	 * @throws MessageRetrieveException
	 *             if there is no bundle or no message with this id in it.
	 */
	public ResourceMessage(ResourceBundle bundle, String messageId)
			throws MessageRetrieveException {
		this(bundle, messageId, null);
	}

	/**
	 * Reads the message with the given id from the given bundle and fills in
	 * the given parameters.
	 * 
	 * @param bundle
	 *            the bundle holding the message.
	 * @param messageId
	 *            the id of the message.
	 * @param params
	 *            the parameters of the message or <code>null</code>.
	 * @throws MessageRetrieveException
	 *             if there is no bundle or no message with this id in it.
	 */
	public ResourceMessage(ResourceBundle bundle, String messageId,
			Object[] params) throws MessageRetrieveException {
		if (bundle == null) {
			throw new MessageRetrieveException("No resource bundle for message " + messageId);
		}
		try {
			messageContent = format(bundle.getString(messageId), params);
			messageCode = new MessageCode(messageId);
		} catch (MissingResourceException e) {
			throw new MessageRetrieveException("Message " + messageId + " not found: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new MessageRetrieveException("Message " + messageId + " could not be read: " + e.getMessage());
		}
		messageTitle = format(getOptional(bundle, messageId + TITLE_SUFFIX), params);
		explanationTitle = format(getOptional(bundle, messageId + EXPLANATION_TITLE_SUFFIX), params);
		explanationContent = format(getOptional(bundle, messageId + EXPLANATION_SUFFIX), params);
		actionTitle = format(getOptional(bundle, messageId + ACTION_TITLE_SUFFIX), params);
		actionContent = format(getOptional(bundle, messageId + ACTION_SUFFIX), params);
		helpID = getOptional(bundle, messageId + HELP_ID_SUFFIX);
	}

	/**
	 * Returns the text stored under the key or <code>null</code> if there is none.
	 */
	private static String getOptional(ResourceBundle bundle, String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	/**
	 * Fills the parameters into the text; a text without parameters is returned as it is.
	 */
	private static String format(String text, Object[] params) {
		if (text == null || params == null) {
			return text;
		}
		return MessageFormat.format(text, params);
	}

	public MessageCode getMessageCode() {
		return messageCode;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public String getExplanationTitle() {
		return explanationTitle;
	}

	public String getExplanationContent() {
		return explanationContent;
	}

	public String getActionTitle() {
		return actionTitle;
	}

	public String getActionContent() {
		return actionContent;
	}

	public String getHelpID() {
		return helpID;
	}
}
