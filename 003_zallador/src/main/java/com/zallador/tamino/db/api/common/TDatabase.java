/*
 * Names a database by joining a server URI and a database name into one TUri; equality, hashing
 * and toString all use that URI alone.
 */
package com.zallador.tamino.db.api.common;

import java.net.MalformedURLException;

public class TDatabase {
    
    public TDatabase(String taminoUri, String databaseName) throws MalformedURLException {
        name = databaseName;
        // A base of "B" and a name "db" give "B/db"; a MalformedURLException thrown while building
        // the TUri is passed on to the caller.
        uri = new TUri(taminoUri + "/" + databaseName);
    }   

    public String getUri() {
        return uri.getUri();
    }
    
    public String getName() {
        return name;
    }
    
    public String toString() {
        return getUri();
    }

    public boolean equals(Object obj) {
        if (obj instanceof TDatabase) {
            return uri.equals(((TDatabase)obj).uri);
        }
        return false;
    }
    
    public int hashCode() {
        return uri.hashCode();
    }

    private TUri uri = null;
    private String name = null;
}
