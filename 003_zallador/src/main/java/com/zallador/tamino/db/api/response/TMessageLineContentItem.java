package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.namespace.TInoNamespace;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * This represents a &lt;messageLine&gt; element in a response from
 * TAMINO database where a message line object with several attributes
 * can be specified.
 *
 */
public class TMessageLineContentItem implements TResponseContentItem {

	/** 
	 * The unique specifier for this class. To be used as the specifier_ in the
	 * single response content items.
	 */
	public static final String SPECIFIER = TMessageLineContentItem.class.getName();

	/** 
	 * Initializes the tamino message line item.
	 *
	 * @param subject The subject value that was returned from server
	 * @param text The message text that was returned from server
	 */
	protected TMessageLineContentItem(String subject, String text) {
		// Null subject or text is stored as "", so toString never prints null for them.
		this.subject = (subject != null) ? subject : "";
		this.text = (text != null) ? text : "";
	}
	
	/**
	 * Gets the subject.
	 *
	 * @return The subject
	 */
	public String getSubject() {
		return subject;
	}
	
	/**
	 * Gets the message text.
	 *
	 * @return The message text
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * Adds an attribute to this message content.
	 *
	 * @param attributeName The attribute name
	 * @param attributeValue The attribute value
	 */
	public void addAttribute(String attributeName, String attributeValue) {
		// The map is created only on the first added attribute; a repeated name replaces the
		// earlier value.
		if (attributs == null)
			attributs = new HashMap();
		attributs.put(attributeName, attributeValue);
	}
	
	/**
	 * Gets an attribute value.
	 *
	 * @param attributeName The attribute name
	 * @return The attribute value
	 */
	public String getAttribute(String attributeName) {
		// Null is returned both when no attribute was ever added and when the name is unknown.
		if (attributs != null)
			return (String)attributs.get(attributeName);
		return null;
	}
	
	/**
	 * Returns the string representative for this instance.
	 *
	 * @return The string representative
	 */
	public String toString() {
		// Attributes added with addAttribute do not appear in this representation.
		StringBuffer str = new StringBuffer();
		str.append("<"+TInoNamespace.MESSAGE_LINE.getQualifiedName());
		str.append(" "+TInoNamespace.SUBJECT.getQualifiedName()+"=\""+subject+"\">");
		// information not possible to decompose any further
		str.append(text);
		str.append("</"+TInoNamespace.MESSAGE_LINE.getQualifiedName()+">\n");
		return str.toString();
	}
	
	private  String subject = "";
	private  String text = "";
	private  Map attributs = null;
}
