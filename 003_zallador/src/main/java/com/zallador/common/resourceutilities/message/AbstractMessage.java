package com.zallador.common.resourceutilities.message;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This abstract class provides the basis implementation of a message. A message
 * is a text describing an event that occurred at runtime. The message may be
 * associated with a {@link #getMessageCode code} identifying the message or
 * with a help identifier. A message also provides an
 * {@link #getMessageContent optional description} of the event, a
 * {@link #getExplanationContent explanation} and an {@link #getActionContent
 * action} to complete the message description.
 */
public abstract class AbstractMessage implements Message, MessageConstants {
	/**
	 * Generated serial version universal unique identifier.
	 */
	private static final long serialVersionUID = -3871134856289181999L;

	/**
	 * Exists to avoid creating the document builder for each message.
	 */
	protected transient static DocumentBuilder documentBuilder = null;

	/**
	 * Creates and returns an independent XML Document object representing this
	 * messages' data. The document is newly created per invocation using an
	 * internally cached document builder.
	 * 
	 * @return an XML Document object representing this messages' data.
	 * 
	 * @throws ParserConfigurationException
	 *             the document builder could not be obtained for a given
	 *             configuration.
	 */
	public Document toXML() throws ParserConfigurationException {
		// The builder is cached, but each call gets a new empty document, so returned documents
		// never share nodes.
		Document document;
		synchronized (AbstractMessage.class) {
			document = getDocumentBuilder().newDocument();
		}

		toXML(document);

		return document;
	}

	/**
	 * Writes this message into the given DOM document. A message element is
	 * appended to the document and this messages' data is set into its child
	 * elements.
	 * 
	 * @param document
	 *            the document to which the message is to be written.
	 * 
	 * @return the {@link Message} Element written to the given document.
	 */
	public Element toXML(Document document) {
		assert document != null : "Parameter 'document' must not be null";

		Element messageElement = document.createElement("message");

		// The message element becomes the document's root, so the given document must not already
		// have a root element; otherwise appendChild throws a DOMException.
		document.appendChild(messageElement);

		// A part with a null value is left out, so the element holds only the set parts, always in
		// the order code, title, content, explanation, action, help-id.
		if (getMessageCode() != null) {
			messageElement.appendChild(createElementWithText(document,
					"code", getMessageCode().toString()));
		}

		if (getMessageTitle() != null) {
			messageElement.appendChild(createElementWithText(document,
					"title", getMessageTitle()));
		}

		if (getMessageContent() != null) {
			messageElement.appendChild(createElementWithText(document,
					"content", getMessageContent()));
		}

		// The explanation wrapper is written only when its title or content is set; an absent part
		// leaves no empty element.
		if (getExplanationTitle() != null || getExplanationContent() != null) {
			Element explanationElement = document
					.createElement("explanation");

			messageElement.appendChild(explanationElement);

			if (getExplanationTitle() != null) {
				explanationElement.appendChild(createElementWithText(document,
						"title", getExplanationTitle()));
			}

			if (getExplanationContent() != null) {
				explanationElement.appendChild(createElementWithText(document,
						"content", getExplanationContent()));
			}
		}

		// Follows the same rule for the action wrapper.
		if (getActionTitle() != null || getActionContent() != null) {
			Element actionElement = document.createElement("action");

			messageElement.appendChild(actionElement);

			if (getActionTitle() != null) {
				actionElement.appendChild(createElementWithText(document,
						"title", getActionTitle()));
			}

			if (getActionContent() != null) {
				actionElement.appendChild(createElementWithText(document,
						"content", getActionContent()));
			}
		}

		if (getHelpID() != null) {
			messageElement.appendChild(createElementWithText(document,
					"help-id", getHelpID()));
		}

		return messageElement;
	}

	/**
	 * Creates an element having the given tag name in the given document. The
	 * new element will have a single text node child containing the given
	 * text.
	 * 
	 * @param document
	 *            the document in which the new element will be created.
	 * @param tagName
	 *            the name of the element to be created.
	 * @param text
	 *            the text for the text node child of the new element.
	 * 
	 * @return the new element.
	 */
	protected static Element createElementWithText(Document document,
			String tagName, String text) {
		assert document != null : "Parameter 'document' must not be null";
		assert tagName != null : "Parameter 'tagName' must not be null";
		// These checks run only with assertions enabled; otherwise a null text reaches
		// createTextNode unchecked.
		assert text != null : "Parameter 'text' must not be null";

		Element element = document.createElement(tagName);

		element.appendChild(document.createTextNode(text));

		return element;
	}

	/**
	 * Returns the parser used to provide this messages' XML representation.
	 * 
	 * @return a document builder.
	 * 
	 * @throws ParserConfigurationException
	 *             the parser cannot be set as configured.
	 */
	protected static synchronized DocumentBuilder getDocumentBuilder()
			throws ParserConfigurationException {
		// Built on first use and then shared by messages of every subclass; being static, it is
		// not part of a serialized message.
		if (documentBuilder == null) {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();

			documentBuilder = factory.newDocumentBuilder();
		}

		return documentBuilder;
	}
}
