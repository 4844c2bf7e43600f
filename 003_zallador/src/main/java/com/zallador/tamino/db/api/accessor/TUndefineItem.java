package com.zallador.tamino.db.api.accessor;

/**
 * This class provides methods to access to an UndefineItem object. Use the methods of this object to
 * retrieve to collection name, or schemaName and doctype. The schemaName and doctype attributes are
 * optional.
 */

public class TUndefineItem {
  /**
   * Construct a new TUndefineItem object.
   * @param collection - the collection.
   */
  public TUndefineItem(String collection) {
    this.collection = collection;
  }
  /**
   * Construct a new TUndefineItem object.
   * @param collection - the collection.
   * @param schemaName - the schemaName.
   */
  public TUndefineItem(String collection, String schemaName) {
    this.collection = collection;
    this.schema = schemaName;
  }
  /**
   * Construct a new TUndefineItem object.
   * @param collection - the collection.
   * @param schemaName - the schemaName.
   * @param doctype - the doctype
   */
  public TUndefineItem(String collection, String schemaName, String doctype) {
    this.collection = collection;
    this.schema = schemaName;
    this.doctype = doctype;
  }

  /**
   * Get the collection.
   * @return a string containing the collection.
   */
  public String getCollectionName() {
    return collection;
  }
  /**
   * Get the schema name.
   * @return a string containing the schema name, return null, when no schema name was provided.
   */
  public String getSchemaName() {
    return schema;
  }
  /**
   * Get the doctype.
   * @return a string containing the doctype, return null, when no doctype was provided.
   */
  public String getDoctype() {
    return doctype;
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    // The collection must not be null, since StringBuffer rejects a null start string. Parts are
    // joined with "/", e.g. ("c","s","d") gives "c/s/d" and ("c", null, "d") gives "c/d".
    StringBuffer undefineItem = new StringBuffer(collection);
    if (schema != null) {
      undefineItem.append("/" + schema);
    }
    if (doctype != null) {
      undefineItem.append("/" + doctype);
    }
    return undefineItem.toString();
  }

  // --------------------------------------------------------------------------
  // --- Attributes
  // --------------------------------------------------------------------------

  private String collection = null;
  /**
   * Schema and doctype stay null unless a constructor sets them. toString and the getters treat
   * null as "not given".
   */
  private String schema = null;
  private String doctype = null;

}
