package com.zallador.tamino.db.api.io;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This is a convenience class for header field. It is just a map that defines standard keys.
 */
public class TStreamHeader {

    /**
     * Key for header entry, "Collection".
     */
    public static final String COLLECTION     = "X-API-Collection";

    /**
     * Key for header entry, "Doctype".
     */
    public static final String DOCTYPE        = "X-API-Doctype";

    /**
     * Key for header entry, "LastModified".
     */
    public static final String LAST_MODIFIED  = "X-API-LastModified";

    /**
     * Key for header entry, "SessionId".
     */
    public static final String SESSION_ID     = "X-INO-Sessionid";

    /**
     * Key for header entry, "SessionKey".
     */
    public static final String SESSION_KEY    = "X-INO-Sessionkey";

    /**
     * Key for header entry, "AuthenticationKey".
     */
    public static final String AUTHENTICATION_KEY   = "X-INO-Authentication";

    public TStreamHeader() {
        // construct the internal map
        headerMap  = new HashMap();

        // no default setting


    }

    /** Sets the header field. */
    public void put(String key, String value) {
        // Keys are stored lower-case, so lookups ignore case: put(COLLECTION, v) is found by
        // getValue("x-api-collection"). A repeated key replaces the earlier value; a null key
        // throws.
        headerMap.put(key.toLowerCase(), value);
    }

    /** Removes the specified field. */
    public void remove(String key) {
        headerMap.remove(key.toLowerCase());
    }

    /**
     * Removes all entries whose key starts with x-api- or x-ino-.
     */
    public void removeAdditional() {

        // search for all entries with prefix x-api or x-ino.
        Iterator i = getKeys().iterator();
        while (i.hasNext()) {
            String currKey = (String) i.next();

            // The prefixes are lower-case because put() lower-cased every key, including the
            // X-API- and X-INO- constants.
            if (currKey.startsWith("x-api-") || currKey.startsWith("x-ino-")) {
                i.remove();
            }

        }
    }

    /** Returns all keys defined in the map. */
    public Collection getKeys() {
        // Returns the map's live key set; removing through its iterator, as removeAdditional()
        // does, removes the entries from the map.
        return headerMap.keySet();
    }

    /** Returns all values defined in the map. */
    public Collection getValues() {
        return headerMap.values();
    }

    /** Returns the value for the given key. */
    public String getValue(String key) {
        return (String) headerMap.get(key.toLowerCase());
    }

    /** Checks if the given key is part of the map. */
    public boolean containsKey(String key) {
        return headerMap.containsKey(key.toLowerCase());
    }

    /** Checks if the given value is part of the map. */
    public boolean containsValue(String value) {
        // Values are compared as stored, so unlike keys this check is case-sensitive.
        return headerMap.containsValue(value);
    }

    /** Returns a nice representation. */
    public String toString() {
        return headerMap.toString();

    }

    //
    // Data
    //

    private HashMap headerMap = null;

}
