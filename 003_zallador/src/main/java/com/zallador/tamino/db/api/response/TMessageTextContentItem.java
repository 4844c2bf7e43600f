package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.namespace.TInoNamespace;

/**
 * <p>
 * This represents a &lt;messageText&gt; element in a response from
 * TAMINO database where the message can be specified.
 *
 */
public class TMessageTextContentItem implements TResponseContentItem {

	/** 
	 * The unique specifier for this class. To be used as the specifier_ in the
	 * single response content items.
	 */
	public static final String SPECIFIER = TMessageTextContentItem.class.getName();

	/** 
	 * Initializes the tamino message text item.
	 *
	 * @param code The code value of the message that was returned from server
	 * @param text The text value of the message that was returned from server
	 */
	protected TMessageTextContentItem(String code, String text) {
		// Null code or text becomes "", so both getters always return a non-null string.
		this.code = (code != null) ? code : "";
		this.text = (text != null) ? text : "";
	}
	
	/**
	 * Gets the message code.
	 *
	 * @return The message code
	 */
	public String getCode() {
		return code;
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
	 * Returns the representative string for this instance.
	 *
	 * @return The string representative
	 */
	public String toString() {
		StringBuffer str = new StringBuffer();
		str.append("<"+TInoNamespace.MESSAGE_TEXT.getQualifiedName());
		// The code is written as an attribute and the text as element content.
		str.append(" "+TInoNamespace.CODE.getQualifiedName()+"=\""+code+"\">");
		// information not possible to decompose any further
		str.append(text);
		str.append("</"+TInoNamespace.MESSAGE_TEXT.getQualifiedName()+">\n");
		return str.toString();
	}
	
	private  String code = "";
	private  String text = "";
}
