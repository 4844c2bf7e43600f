package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.namespace.TInoNamespace;

/**
 * <p>
 * This represents a XML object content delivered by the TAMINO server in
 * a response. It does just provide necessary location by means of collection,
 * doctype and internal TAMINO id.
 *
 */
public class TObjectContentItem implements TResponseContentItem {
	/** 
	 * The unique specifier for this class. To be used as the specifier_ in the
	 * single response content items.
	 */
	public static final String SPECIFIER = TObjectContentItem.class.getName();
	
	/** 
	 * Initializes the tamino object item.
	 *
	 * @param collection The collection value that was returned from server
	 * @param doctype The doctype value that was returned from server
	 * @param id The id value that was returned from server
	 */
	protected TObjectContentItem(String collection, String doctype, String id) {
		// Collection and id become "" when null, but the doctype stays null so getDoctype can
		// report that it was not delivered.
		this.collection = (collection != null) ? collection : "";
		// Both branches give the argument unchanged, so the "" field initializer is always
		// replaced, with null when no doctype is given.
		this.doctype = (doctype != null) ? doctype : null;
		this.id = (id != null) ? id : "";
	}
	
	/**
	 * Gets the collection value.
	 *
	 * @return The collection value
	 */
	public String getCollection() {
		return collection;
	}
	
	/**
	 * Gets the doctype value. Might be null in case doctype attribute
	 * wasn't delivered.
	 *
	 * @return The doctype value, can be null.
	 */
	public String getDoctype() {
		return doctype;
	}
	
	/**
	 * Gets the id value. Might be empty string in case id attribute wasn't
	 * delivered.
	 *
	 * @return The id value, can be empty.
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Returns the representative string for this instance.
	 *
	 * @return The representative string
	 */
	public String toString() {
		StringBuffer str = new StringBuffer("<");
		// print out element representation:
		str.append(TInoNamespace.OBJECT.getQualifiedName()+" ");
		// all attributes (collection, doctype and id)
		str.append(TInoNamespace.COLLECTION.getQualifiedName()+"=\""+collection+"\" ");
		// A null doctype is written into the attribute as the text "null".
		str.append(TInoNamespace.DOCTYPE.getQualifiedName()+"=\""+doctype+"\" ");
		str.append(TInoNamespace.ID.getQualifiedName()+"=\""+id+"\"");
		// end it:
		str.append("/>");
		return str.toString();
	}
	
	/**
	 * These initializers are overwritten by the constructor, so they do not act as defaults.
	 */
	private  String collection = "";
	private  String doctype = "";
	private  String id = "";
}
