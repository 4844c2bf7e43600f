package com.zallador.common.resourceutilities.message;

import java.io.Serializable;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This interface provides the basis of a message. A message is a text
 * describing an event that occurred at runtime. The message may be associated
 * with a {@link #getMessageCode code} identifying the message or with a help
 * identifier. A message also provides an {@link #getMessageContent optional
 * description} of the event, a {@link #getExplanationContent explanation} and
 * an {@link #getActionContent action} to complete the message description.
 */
public interface Message extends Serializable {
	/**
	 * Returns the hierarchical message code.
	 * 
	 * @return the hierarchical message code.
	 */
	MessageCode getMessageCode();

	/**
	 * Returns the title of the message body.
	 * 
	 * @return the title of the message body.
	 */
	String getMessageTitle();

	/**
	 * Returns the message body describing the message event. This may include
	 * bindings to dynamic data.
	 * 
	 * @return the message body describing the message event.
	 */
	String getMessageContent();

	/**
	 * Returns the title of the explanation.
	 * 
	 * @return the title of the explanation.
	 */
	String getExplanationTitle();

	/**
	 * Returns the explanation associated with the message. This may include
	 * bindings to dynamic data.
	 * 
	 * @return the explanation associated with the message.
	 */
	String getExplanationContent();

	/**
	 * Returns the title of the action.
	 * 
	 * @return the title of the action.
	 */
	String getActionTitle();

	/**
	 * Returns the action recommended list describing how to resolve the event.
	 * This may include bindings to dynamic data.
	 * 
	 * @return the action recommended to solve the event.
	 */
	String getActionContent();

	/**
	 * Returns the ID of the help entry associated with this message.
	 * 
	 * @return the ID of the help entry associated with this message.
	 */
	String getHelpID();

	/**
	 * Creates and returns an independent XML Document object representing this
	 * messages' data. The created document is newly created per invocation.
	 * 
	 * @return an XML Document object representing this messages' data.
	 * 
	 * @throws ParserConfigurationException
	 *             the document builder could not be obtained for a given
	 *             configuration.
	 */
	Document toXML() throws ParserConfigurationException;

	/**
	 * Writes this message into the given DOM document. A message element is
	 * written to the document and this messages' data is set into its child
	 * elements.
	 * 
	 * @param document
	 *            the document to which the message is to be written.
	 * 
	 * @return the {@link Message} Element written to the given document.
	 */
	Element toXML(Document document);
}
