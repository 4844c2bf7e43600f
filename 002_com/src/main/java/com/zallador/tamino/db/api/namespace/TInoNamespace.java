/*
 * Describes one XML namespace whose prefix is always ino. One shared instance, returned by
 * getInstance, answers getPrefix and getUri from the class constants. Each public TNamespaceObject
 * constant names an element or attribute of that namespace and is built as a TInoObject, which
 * works out its prefixed name once when the class is initialised. The constructor is protected, so
 * instances come only from getInstance or from subclasses.
 */
package com.zallador.tamino.db.api.namespace;

/**
 * Internal class. Representation of the ino namespace (for TAMINO completion messages, etc).
 *
 * @see TNamespaceObject
 */
public class TInoNamespace implements TNamespace {

	//
	// class variables
	//	
	public final static String PREFIX = "ino";
	public final static String URI = "http://namespaces.zallador.com/tamino/response2";

	/**
	 * The second argument marks the kind of node, Element or Attribute, and is passed to
	 * TNamespaceObject together with the local name.
	 */
	public final static TNamespaceObject QUANTITY = new TInoObject ("quantity", "Attribute");
	public final static TNamespaceObject POSITION = new TInoObject ("position", "Attribute");
	public final static TNamespaceObject CURRENT = new TInoObject ("current", "Element");
	public final static TNamespaceObject HANDLE = new TInoObject ("handle", "Attribute");
	public final static TNamespaceObject COLLECTION = new TInoObject ("collection", "Element");
	public final static TNamespaceObject ETC = new TInoObject ("etc", "Element");
	public final static TNamespaceObject DOCTYPE = new TInoObject ("doctype", "Element");
	public final static TNamespaceObject DOCNAME = new TInoObject ("docname", "Element");
	public final static TNamespaceObject NODE = new TInoObject ("node", "Element");
	public final static TNamespaceObject ID = new TInoObject ("id", "Attribute");
	public final static TNamespaceObject NAME = new TInoObject ("name", "Attribute");
	public final static TNamespaceObject RESPONSE = new TInoObject ("response", "Element");
	public final static TNamespaceObject MESSAGE = new TInoObject ("message", "Element");
	public final static TNamespaceObject RETURN_VALUE = new TInoObject ("returnvalue", "Attribute");
	public final static TNamespaceObject MESSAGE_LINE = new TInoObject ("messageline", "Element");
	public final static TNamespaceObject SUBJECT = new TInoObject ("subject", "Attribute");
	public final static TNamespaceObject MESSAGE_TEXT = new TInoObject ("messagetext", "Element");
	public final static TNamespaceObject CODE = new TInoObject ("code", "Attribute");
	public final static TNamespaceObject CURSOR = new TInoObject ("cursor", "Element");
	public final static TNamespaceObject COUNT = new TInoObject ("count", "Attribute");
	public final static TNamespaceObject FIRST = new TInoObject ("first", "Element");
	public final static TNamespaceObject LAST = new TInoObject ("last", "Element");
	public final static TNamespaceObject NEXT = new TInoObject ("next", "Element");
	/**
	 * The Java name PREVIOUS maps to the local name prev, so its qualified name is ino:prev.
	 */
	public final static TNamespaceObject PREVIOUS = new TInoObject ("prev", "Element");
	public final static TNamespaceObject HREF = new TInoObject ("href", "Attribute");
	public final static TNamespaceObject SESSION_INFO = new TInoObject ("sessioninfo", "Element");
	public final static TNamespaceObject SESSION_ID = new TInoObject ("sessionid", "Attribute");
	public final static TNamespaceObject SESSION_KEY = new TInoObject ("sessionkey", "Attribute");
	public final static TNamespaceObject OBJECT = new TInoObject("object", "Element");
	public final static TNamespaceObject REQUEST = new TInoObject("request", "Element");
	public final static TNamespaceObject REQUEST_TYPE = new TInoObject("request-type", "Attribute");
	public final static TNamespaceObject DIAGNOSE = new TInoObject("diagnose", "Element");
	public final static TNamespaceObject UNIT = new TInoObject("unit", "Attribute");

	/**
	 * Created during class initialisation, after every constant above, so getInstance returns this
	 * one object once the class is loaded.
	 */
	private static TInoNamespace singleton = new TInoNamespace();

	public static TNamespace getInstance (){
		return singleton;
	}

	//
	// methods
	//	
	public String getPrefix (){
		return PREFIX;
	}

	public String getUri (){
		return URI;
	}

	protected TInoNamespace (){
		super ();
	}

	protected static class TInoObject extends TNamespaceObject {
		
		/**
		 * Holds prefix, colon and local name; the empty default is replaced by the constructor.
		 */
		private String prefixedName = "";
		
		/**
		 * PREFIX is a compile-time constant, so reading it here works even while the outer class's
		 * static fields are still being set up. For the name position the result is ino:position.
		 */
		public TInoObject (String name, String type){
			super (name, type);
			prefixedName = (new StringBuffer ()).append( PREFIX ).append( ":" ).append( this.getName() ).toString();
		}
		
		/**
		 * Returns the string built in the constructor, so repeated calls do no concatenation.
		 */
		public String getQualifiedName (){
			return prefixedName;
		}

	} 
}
