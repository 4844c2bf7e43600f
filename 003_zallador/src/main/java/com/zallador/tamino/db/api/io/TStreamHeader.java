package com.zallador.tamino.db.api.io;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>This class represents a Tamino SSP Header.
 * It works as a container for key-value interactions plus some built-in functions
 * ({@link Map#containsKey(Object)}, {@link Map#containsValue(Object)}, plus some
 * specialized methods).
 * Keys are normalized to lowercase.
 * </p>
 */

public class TStreamHeader {
	/** the software's possibility to check a resource for changes. */
	public static final String LAST_MODIFIED    = "X-API-LastModified";
	/** this session id is returned by Tamino **/
	public static final String SESSION_ID       = "X-INO-Sessionid";
	/** this session id is passed to Tamino to identify the client **/
	public static final String SESSION_KEY      = "X-INO-Sessionkey";
	/** authentication key to return from client to TAmino **/
	public static final String AUTHENTICATION_KEY = "X-INO-Authentication";
	/** the version of the SSP protocol to use */
	public static final String VERSION_KEY      = "X-INO-Version";
	/** a return value set on the response as String. */
	public static final String RETURN_VALUE     = "X-INO-ReturnValue";
	/** the id field. */
	public static final String ID               = "X-INO-ID";
	/** the collection field.*/
	public static final String COLLECTION       = "X-INO-Collection";
	/** the document type (root element). */
	public static final String DOCTYPE          = "X-INO-Doctype";
	/** header key  to access the TInputStream wrapper opttion.*/
	public static final String RESPONSE_WRAPPER = "X-INO-responseWrapper";

	public static final String ISOLATION_LEVEL  = "X-INO-isolation";

	public static final String ISOLATION_DEGREE = "X-INO-isolationLevel";

	public static final String LOCK_MODE = "X-INO-lockMode";

	public static final String LOCKWAIT_MODE = "X-INO-lockWait";

	public static final String CLIENTREQUESTID = "X-INO-clientRequestId";

	public static final String GROUPS = "X-INO-Groups";

	/** the Map used for storing the fields and values. */
	private Map<String,String> headerMap = null;

	/**
	 * standard constructor, sets just the internal data structure.
	 */
	public TStreamHeader() {
		// All keys in the map are lowercase. Every keyed method converts the given key, so the
		// mixed-case constants match keys that were stored in any case.
		headerMap = new HashMap<String,String>();
	}

	/**
	 * Normalized. converts keys to lowercase.
	 * @see Map#put(Object, Object)
	 */
	public void put(final String aKey, final String aValue) {
		// A null key throws NullPointerException; a null value is stored as given.
		headerMap.put(aKey.toLowerCase(), aValue);
	}

	/**
	 * Normalized. tries to remove the key&value-pair with converted Key.
	 * delegated to {@link Map#remove(Object)}
	 * @param aKey The name of the header key to remove.
	 */
	public void remove(final String aKey) {
		headerMap.remove(aKey.toLowerCase());
	}

	/**
	 * removes additional headers. Additional headers are header fields with
	 * the prefixes X-API- or X-INO-.
	 */
	public void removeAdditional(){
		Iterator<String> keyIterator = getKeys().iterator();
		while(keyIterator.hasNext()){
			String key = keyIterator.next();
			// Prefixes are compared in lowercase because stored keys are lowercase. Removing
			// through the key set iterator removes the pair from the map.
			if((key.startsWith("x-api-") || key.startsWith("x-ino-"))){
				keyIterator.remove();
			}
		}
	}

	/**
	 * Returns all the keys of this header.
	 * @see Map#keySet()
	 */
	public java.util.Collection<String> getKeys() {
		// A live view: removing a key here removes it from the header.
		return headerMap.keySet();
	}

	/**
	 * Returns all the values as collection from the underlying map.
	 * @see Map#values()
	 * @return All the values, as a view of the underlying map.
	 */
	public java.util.Collection<String> getValues() {
		return headerMap.values();
	}

	/**
	 * Normalized.
	 * @return String for Value of a wanted element (might be {@code null})
	 * @see Map#get(Object)
	 */
	public String getValue(final String aKey) {
		return headerMap.get(aKey.toLowerCase());
	}

	/**
	 * Normalized.
	 * @return the value for the key, or the given default value if there is none.
	 */
	public String getValue(final String aKey, final String aDefaultValue){
		final String value = getValue(aKey);
		return (value != null ? value : aDefaultValue);
	}

	/** Boolean method to inquiry if an element is contained or not.
	 * @return {@code true} if a <em>non-empty</em> value exists for
	 * a given key
	 * {@code key}.
	 */
	public boolean hasValue(final String aKey){
		final String value = getValue(aKey);
		// An empty value counts as absent. containsKey, by contrast, is true for any stored key.
		return (value != null && value.length()>0);
	}

	/**
	 * Normalized.
	 * @see Map#containsKey(Object)
	 * @see Map#get(Object)
	 * @see #getValue(String)
	 */
	public boolean containsKey(final String aKey) {
		return headerMap.containsKey(aKey.toLowerCase());
	}

	/**
	 * @see Map#containsValue(Object)
	 */
	public boolean containsValue(final String aValue) {
		// Values are not normalized, so this match is case-sensitive.
		return headerMap.containsValue(aValue);
	}

	/**
	 * @return the String from the underlying collection.
	 * @see Map#toString()
	 */
	public String toString() {
		return headerMap.toString();
	}

} // class end
