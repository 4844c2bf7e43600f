/*
 * Holds one mutable set of loader settings, counters and session values, next to fixed element
 * names and format keys used when building or reading XML responses. Static fields are shared by
 * every instance, while instance fields give each copy its own values. The clone method duplicates
 * an instance so a copy's fields can be changed without touching the first.
 */
package com.zallador.tamino.db.tools.loader;

public final class TlVars implements Cloneable {
	
	public boolean			defineS						= false;
	public boolean 		schemOK						= false;

	public int  			unloadCount					= 0;
	/**
	 * Static and not final, so an assignment here changes the value seen by every instance and by
	 * every clone.
	 */
	public static String	version						= "3.1.1.3";
	public String			encoding					= "utf-8";

	public boolean			noInoId						= false;
	public boolean			preserveIds					= false;

	public boolean			doshow						= true;
	public boolean			unload						= false;
	public String			query						= "/*";

	public static final Integer	DEFAULTMAXCTR		= new Integer(10);
	/**
	 * Starts out pointing at the shared DEFAULTMAXCTR object; since Integer is immutable, giving
	 * one instance a new count means assigning a new object, and other instances keep theirs.
	 */
	public Integer			maxctr						= DEFAULTMAXCTR;
	public int				defStrBufSize				= 2000;

	public String	fileName;
	public String	outFileName							= "queryResult.xml";
	public boolean showEncoded							= false;
	public boolean virtualDoc							= false;
	public boolean noUpload							= false;
	public Integer taminoNoErr							= new Integer(0);

	public boolean	noInoEtc							= false;
	public boolean	progress							= false;

	public String url;
	public String entdir								= "";

	public static final String ACCEPTLANGUAGE			= "en";
	public static final String LOADELEMENTNAME			= "load";
	public static final String XMLHEADER				= "<?xml version=\"1.0\"?>";
	public static final String S_INOID					= "ino:id";
	public static final String S_INOMSG				= "ino:message";
	public static final String S_INOMESSAGELINE		= "ino:messageline";
	public static final String S_INORESPONCE			= "ino:response";
	public static final String S_XQLRESULT				= "xql:result";
	public static final String S_INOOBJECT				= "ino:object";
	public static final String S_INOREQUEST			= "ino:request";
	public static final String INO_SESSION_ID			= "ino:sessionid";
	public static final String INO_SESSION_KEY			= "ino:sessionkey";
	public static final String INO_RETURN_VALUE		= "ino:returnvalue";
	public static final String INO_MESSAGE_TEXT		= "ino:messagetext";
	public static final String INO_CODE				= "ino:code";
	public static final String INO_OBJECT				= "ino:object";

	public static final String S_INONAMESPACEDECL		= "xmlns:ino=\"http://namespaces.zallador.com/tamino/response2\"";
	public static final String QUERYRESULTFORMAT		= "queryResult";
	public static final String LOADREQUESTFORMAT		= "loadRequest";
	public static final String DEFAULTFORMAT			= "default";
	
	public String			format						= DEFAULTFORMAT;
	/**
	 * Field initializers run in declaration order, so this copies encoding as it stands at
	 * construction, "utf-8"; assigning encoding afterwards does not update charset.
	 */
	public String			charset						= encoding;
	public static String	defaultDOMParserName		= "org.apache.xerces.parsers.DOMParser";
	public boolean 		getApiVersion				= true;
	public boolean			uniCodeEncoding				= false;
	public boolean			commandLineStart			= false;
	public static String	defaultParserName			= "org.apache.xerces.parsers.SAXParser";
	public static String	defaultParserNameJAR		= "xerces.jar";
	
	public String			defaultDOMCoreJAR			= "xerces.jar";
	public boolean			parserNameSpaces			= false;
	public boolean			parserValidating			= false;
	public boolean 		parserIncludeComments		= true;
	public Integer			totalElements				= new Integer(0);
	public Integer			xmlVolume					= new Integer(0);
	public Integer			uploadVolume				= new Integer(0);
	public Integer			blocks						= new Integer(0);
	public String 			returnDoc;
	public Integer 		sessionKey					= new Integer(0);
	public Integer			sessionId					= new Integer(0);
	public boolean			internalDoc					= false;
	public boolean 		bMessageLine				= false;
	/**
	 * Cloning copies only the reference, so a clone and its source share this array, and writing
	 * one slot changes it for both.
	 */
	public int[]			rangeInoId					= {0,0};
	/**
	 * Read once from the JVM system property when the class loads, so the platform separator is
	 * fixed for the rest of the run.
	 */
	public static String	sFileSeparator				= System.getProperty("file.separator");
	public static String	sURLSeparator				= "/";
	public String			user						= null;
	public String			passwd						= null;

	/**
	 * Object.clone makes a shallow field-by-field copy and, because the class implements
	 * Cloneable, does not throw here; static fields are not copied but stay shared.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
