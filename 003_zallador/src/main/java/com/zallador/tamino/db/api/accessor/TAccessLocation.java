package com.zallador.tamino.db.api.accessor;

import java.io.Serializable;

/**
 * Specifies the object that can be used with accessor methods to specify the
 * location in a Tamino database
 * for which an accessor shall be created or at which a certain accessor method
 * shall operate.
 * It encapsulates a collection name. The default collection name is an empty
 * string.
 */
public class TAccessLocation implements Cloneable, Serializable {
    /**
     * Never null, because setCollection maps null to "".
     */
    private String collection = "";

    /**
     * Creates an access location object for the given collection.
     */
    protected TAccessLocation(String collection) {
        setCollection(collection);
    }

    /**
     * Creates an access location object for the given collection.
     */
    public static TAccessLocation newInstance(String collection) {
        return new TAccessLocation(collection);
    }

    /**
     * Sets a collection name to the access location object.
     * 
     * @param collection name of the collection to be set.
     */
    public void setCollection(String collection) {
        // A null name is stored as "", so getCollection never returns null.
        this.collection = collection != null
                ? collection
                : "";
    }

    /**
     * Returns the collection name of the access location object.
     */
    public String getCollection() {
        return collection;
    }

    /**
     * Returns a copy of this access location object.
     */
    public Object clone() {
        Object clone = null;

        try {
            // A shallow copy. The only field is an immutable String, so the copy is independent of
            // the original.
            clone = super.clone();
        } catch (CloneNotSupportedException e) {
        }

        return clone;
    }
}
