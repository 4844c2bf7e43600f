package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.namespace.TInoNamespace;

/**
 * <p>
 * This represents a &lt;message&gt; element in a response from
 * TAMINO database where the return value can be specified together
 * with lines of messages.
 *
 */
public class TMessageContentItem implements TResponseContentItem {

	/** 
	 * The unique specifier for this class. To be used as the specifier_ in the
	 * single response content items.
	 */
	public static final String SPECIFIER = TMessageContentItem.class.getName();

	/** 
	 * Initializes the tamino message item.
	 *
	 * @param returnValue The return value value that was returned from server
	 * @param messageLines The list of message lines
	 * @param messageText The message text
	 */
	protected TMessageContentItem(String returnValue,
				TMessageLineContentItem[] messageLines, TMessageTextContentItem messageText) {
		// A null return value becomes "", while the line array and text item are kept as given and
		// may be null.
		this.returnValue = (returnValue != null) ? returnValue : "";
		// The caller's array is kept by reference, so later changes to it are visible here.
		this.messageLines = messageLines;
		this.messageText = messageText;
	}
	
	/**
	 * Gets the return value.
	 *
	 * @return The return value
	 */
	public String getReturnValue() {
		return returnValue;
	}
	
	/**
	 * Gets a message line by its index.
	 *
	 * @param index The index of the message line
	 * @return The message line requested 
	 */
	public TMessageLineContentItem getMessageLine(int index) {
		// Out-of-range or null lines yield null rather than an exception; with 3 lines, indexes -1
		// and 3 both return null.
		if ((messageLines != null) && ((index >= 0) && (index < messageLines.length)))
			return messageLines[index];
		return null;
	}
	
	/**
	 * Gets the number of included message lines.
	 *
	 * @return Number of included message lines
	 */
	public int getMessageLineSize() {
		return (messageLines != null) ? messageLines.length : 0;
	}
	
	/**
	 * Gets the message text.
	 *
	 * @return the message text.
	 */
	public TMessageTextContentItem getMessageText() {
		return messageText;
	}

	/**
	 * Returns the representative string for this instance.
	 *
	 * @return The representative string
	 */
	public String toString() {
		StringBuffer str = new StringBuffer("<");
		// print out message element representation:
		str.append(TInoNamespace.MESSAGE.getQualifiedName()+" ");
		// print out return value attribute representation:
		str.append(TInoNamespace.RETURN_VALUE.getQualifiedName()+"=\""+getReturnValue()+"\">\n");
		// print out all message lines:
		for (int i=0; i<getMessageLineSize(); i++) {
			// Each line's own toString already ends with a newline.
			str.append("  "+getMessageLine(i));
		}
		// possibly print out message text item:
		if (getMessageText() != null) {
			// Printed only when a text item was supplied.
			str.append("  "+getMessageText());
		}
		// end it:
		str.append("</"+TInoNamespace.MESSAGE.getQualifiedName()+">\n");
		return str.toString();
	}
	
	private  String returnValue = "";
	private  TMessageLineContentItem[] messageLines = null;
	private  TMessageTextContentItem messageText = null;
}
