package com.zallador.common.resourceutilities.message;

/**
 * A message whose code, title and content are given directly instead of being
 * read from a resource bundle. It has no explanation, action or help id.
 */
public class DefaultMessage extends AbstractMessage {
	/**
	 * Generated serial version universal unique identifier.
	 */
	private static final long serialVersionUID = 2245409716734012735L;

	/** The code of the message. */
	protected MessageCode messageCode = null;

	/** The title of the message. */
	protected String messageTitle = null;

	/** The content of the message. */
	protected String messageContent = null;

	/**
	 * Creates a new message.
	 * 
	 * @param messageCode
	 *            the code of the message.
	 * @param messageTitle
	 *            the title of the message or <code>null</code>.
	 * @param messageContent
	 *            the content of the message.
	 */
	public DefaultMessage(MessageCode messageCode, String messageTitle,
			String messageContent) {
		this.messageCode = messageCode;
		this.messageTitle = messageTitle;
		this.messageContent = messageContent;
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
		return null;
	}

	public String getExplanationContent() {
		return null;
	}

	public String getActionTitle() {
		return null;
	}

	public String getActionContent() {
		return null;
	}

	public String getHelpID() {
		return null;
	}
}
