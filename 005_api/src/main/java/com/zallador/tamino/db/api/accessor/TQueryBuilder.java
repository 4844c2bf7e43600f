package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.namespace.TInoNamespace;

/**
 * Builds different query expressions based on the given parameters.
 */
public class TQueryBuilder {

  /**
   * Creates an instance of the QueryBuilder. This instance is not restricted to an specific collection.
   */
  protected TQueryBuilder() {
  }

  /**
   * Returns an instance of TQueryBuilder.
   */
  static public synchronized TQueryBuilder getInstance() {
    // The method is synchronized, so concurrent first calls still create only one instance.
    if (singleton == null) {
      singleton = new TQueryBuilder();
    }
    return singleton;
  }
  
  /**
   * Builds a query expression based on a Tamino-ID and the doctype.
   * @param doctype The name of the doctype. Must not be <code>null</code> or zero length.
   * @param objectId The Tamino-ID
   * @return The query expression for the specified parameters.
   */
  public TQuery buildFromId(String doctype, String objectId) {
    
    // Doctype and id are appended as given. A null argument appends the text "null".
    StringBuffer query = new StringBuffer();
    //E.g. tasks/task[@id="AA11675532"]
    query.append(doctype);
    query.append("[@");
    query.append(TInoNamespace.ID.getQualifiedName());
    query.append("=\"");
    query.append(objectId);
    query.append("\"]");
    return TQuery.newInstance(query.toString());
  }
    
  /**
   * Builds a query expression based on a docname and the doctype.
   * @param doctype The name of the doctype. Must not be <code>null</code> or zero length.
   * @param docname The docname.
   * @return The query expression for the specified parameters.
   */
  public TQuery buildFromDocname(String doctype, String docname) {
    
    // Built like buildFromId, except that the docname attribute is compared instead of the id.
    StringBuffer query = new StringBuffer();
    //E.g. tasks/task[@&docname;="Frankfurt/AA11675532"]
    query.append(doctype);
    query.append("[@");
    query.append(TInoNamespace.DOCNAME.getQualifiedName());
    query.append("=\"");
    query.append(docname);
    query.append("\"]");
    return TQuery.newInstance(query.toString());
  }
  
  /** Instance of this class.
   */
  private static TQueryBuilder singleton = null;
}
