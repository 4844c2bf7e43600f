package com.zallador.common.resourceutilities.message;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This abstract class provides the basis of a detailed message. A detailed
 * message is a message that provides technical details.
 */
public abstract class AbstractDetailedMessage extends AbstractMessage
		implements DetailedMessage {
	/**
	 * Generated serial version universal unique identifier.
	 */
	private static final long serialVersionUID = -7270246777561186102L;

	/** The details of the message. */
	protected String details = null;

	@Override
	public String getDetails() {
		return details;
	}

	/**
	 * Sets the additional detailed text describing the message.
	 * 
	 * @param details
	 *            additional detailed text describing the message.
	 */
	protected void setDetails(String details) {
		this.details = details;
	}

	/**
	 * Writes this message into the given DOM document. The implementation is
	 * based on the super implementation but adds a details element to the
	 * message element.
	 * 
	 * @param document
	 *            the document to which the message is to be written.
	 * 
	 * @return the {@link Message} Element written to the given document.
	 */
	public Element toXML(Document document) {
		assert document != null : "Parameter 'document' must not be null";

		// The base class has already appended the message element with all its parts, so details
		// becomes the last child, after help-id.
		Element messageElement = super.toXML(document);

		// A null details text writes no details element at all.
		if (getDetails() != null) {
			messageElement.appendChild(createElementWithText(document,
					"details", getDetails()));
		}

		return messageElement;
	}
}
