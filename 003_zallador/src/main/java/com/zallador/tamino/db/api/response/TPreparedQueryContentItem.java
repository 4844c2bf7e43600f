package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.namespace.TInoNamespace;

/**
 * <p>
 * This represents a prepared query element in a response from
 * TAMINO database, so that this indicated to the client that a
 * server-side prepared query was created.
 *
 */
public class TPreparedQueryContentItem implements TResponseContentItem {

	/** 
	 * The unique specifier for this class. To be used as the specifier_ in the
	 * single response content items.
	 */
	public static final String SPECIFIER = TPreparedQueryContentItem.class.getName();

	/** 
	 * Initializes the tamino prepared query content object.
	 *
	 * @param handle The handle value that was returned from server
	 */
	protected TPreparedQueryContentItem(String handle) {
		// Unlike the other items, a null handle is kept as null, not turned into "".
		this.handle = handle;
	}
	
	/**
	 * Gets the handle for the prepared query.
	 * 
	 * @return The prepared query handle
	 */
	public String getHandle() {
		return handle;
	}
	
	/**
	 * Returns the representative string for this instance.
	 *
	 * @return The representative string
	 */
	public String toString() {
		StringBuffer str = new StringBuffer("<");
		// print out prepared element representation:
		str.append(TInoNamespace.QUERY.getQualifiedName()+" ");
		// The handle is written as given, so a null handle appears as the text "null".
		str.append(TInoNamespace.HANDLE.getQualifiedName()+"=\"" + handle + "\">");
		// end it:
		str.append("</"+TInoNamespace.QUERY.getQualifiedName()+">");
		return str.toString();
	}
	
	private  String handle = "";
}
