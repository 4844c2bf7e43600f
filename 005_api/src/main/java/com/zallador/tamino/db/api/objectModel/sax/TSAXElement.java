package com.zallador.tamino.db.api.objectModel.sax;

import java.io.Writer;

/** Interface representing an XML element type of registered documents.
 *  Elements may reside on their own as well as being included
 *  into a document.
 */
public interface TSAXElement {

	/**
	 * Sets the name of the document this element should be included into.
	 * Clients are absolutely responsible to set this attribute at 
	 * registration time (write operation).
	 * Because otherwise this element resides in 'limbo'.
	 * @param docname the name of the registered document.
	 */
	void setDocname(String docname);

	/**
	 * Sets the ID of the document this element should be included into.
	 * Clients are absolutely responsible to set this attribute at
	 * registration time (write operation).
	 * Because otherwise this element resides in 'limbo'.
	 * @param id the ID of the registered document.
	 */	
	void setId(String id);
	
	/**
	 * Return the individual DTD-name associated with this element.
	 * @return an empty string if no individual DTD-name is associated, 
	 *          otherwise the individual DTD-name.
	 */
	String getDoctype();

	/**
	 * Gets the name of the document this element is included into.
	 * @return empty string in case this element still is in 'limbo',
	 *         otherwise the name of the document.
	 */
	String getDocname();

	/**
	 * Gets the ID of the document this element is included into.
	 * @return empty string in case this element still is in 'limbo',
	 *         otherwise the ID of the document.
	 */
	String getId();

	/**
	 * Persists (writes) this element to the given character stream.
	 * @param writer the destination stream for the element's actual content.
	 */
	void writeTo(Writer writer);
}
