package com.zallador.tamino.db.api.io;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**<code>TStreamHeader<code> is a internal class used for creating and retrieving
 * header key/value pairs. It is mostly a wrapper for the {@link java.util.HashMap <code>HashMap<code>}
 * including some useful get/set methods.<br /><br />
 * Additionally it contains some constants frequently to be set as X-API-Header values.
 */
public class TStreamHeader
{

  /**
   * HTTP API X-API-Header key for setting the collection.
   */
  public static final String COLLECTION      = "X-API-Collection";

  /**
   * HTTP API X-API-Header key for setting the doctype.
   */
  public static final String DOCTYPE      = "X-API-Doctype";

  /**
   * HTTP API X-API-Header last modified string key.
   */
  public static final String LAST_MODIFIED      = "X-API-LastModified";

  /**
   * HTTP API X-API-Header key for setting the session ID.
   */
  public static final String SESSION_ID   = "X-INO-Sessionid";

  /**
   * HTTP API X-API-Header key for setting the session Key.
   */
  public static final String SESSION_KEY = "X-INO-Sessionkey";

  public static final String AUTHENTICATION_KEY = "X-INO-Authentication";

  /**
   * HTTP API X-API-Header key for setting the TamiNo Version.
   */
  public static final String VERSION_KEY = "X-INO-Version";

  /**
   * <code>HashMap<code> used to controll HTTP API header parameters.
   * Keys are stored in lower case.
   */
  private HashMap headerMap = null;

  public TStreamHeader(){
    this.headerMap = new HashMap();
  }

  /**
   * Adds a key/value pairs to this <code>TStreamHeader<code>.
   *
   * @param headerKey   header key to be associated with a specific value
   * @param headerValue value to be associated with a specific key
   */
  public void put( String headerKey, String headerValue ){
    // Keys are stored in lower case, so all lookups ignore case. A null key throws
    // NullPointerException. A null value is stored and then reads back like a missing key in
    // getValue.
    this.headerMap.put(   headerKey.toLowerCase(), headerValue );
  }

  public void remove( String headerKey ){
    this.headerMap.remove(   headerKey.toLowerCase());
  }

  /**
   * Removes all entries whose key starts with "x-api-" or "x-ino-".
   */
  public void removeAdditional(){
    // The key set is a view backed by the map, so iter.remove() deletes the entry itself. The
    // prefixes are lower case because stored keys are. The X-API and X-INO constants above are all
    // removed by this.
    Iterator iter = this.getKeys().iterator();
    while( iter.hasNext() ){
      String key = (String)iter.next();
      if( key.startsWith( "x-api-" ) || key.startsWith( "x-ino-" ) ){
        iter.remove();
      }
    }
  }

  /**
   * Returns a <code>Collection<code> of all contained header parameter keys.
   *
   * @return <code>Collection<code> of header parameter keys in this <code>TStreamHeader<code>
   */
  public Collection getKeys(){
    // This is a live view of the map. Removing from it changes this header.
    return this.headerMap.keySet();
  }

  /**
   * Returns a <code>Collection<code> of all contained header parameter values.
   *
   * @return <code>Collection<code> of header parameter values in this <code>TStreamHeader<code>
   */
  public Collection getValues(){
    return this.headerMap.values();
  }

  /**
   * Get the value for the given key.
   *
   * @param headerKey key for that the value is searched for
   * @return value represented by the key. If value not available <code>null<code> is returned
   */
  public String getValue( String headerKey ){
    return (String)this.headerMap.get( headerKey.toLowerCase() );
  }

  /**
   * Get the value for the given key.
   *
   * @param headerKey key for that the value is searched for
   * @param defaultValue if value not available returns the given default value
   * @return value represented by the key. If value not available the default value is returned
   */
  public String getValue( String headerKey, String defaultValue ){
    String result = this.getValue( headerKey );

    // The default is also returned when the key is stored with a null value.
    return (result != null) ? result : defaultValue;
  }

  /**
   * Returns true if the given header key is stored.
   *
   * @param headerKey search for this.
   * @return true if found otherwise false.
   */
  public boolean containsKey( String headerKey ){
    return this.headerMap.containsKey(    headerKey.toLowerCase() );
  }

  /**
   * Returns true if the given header value is stored.
   *
   * @param headerValue search for this.
   * @return true if found otherwise false.
   */
  public boolean containsValue( String headerValue ){
    // Values are not lower-cased, so this match is case-sensitive.
    return this.headerMap.containsValue( headerValue );
  }

  /**
   * String dump of this class.
   *
   * @return String dump.
   */
  public String toString(){
    return this.headerMap.toString();
  }
}
