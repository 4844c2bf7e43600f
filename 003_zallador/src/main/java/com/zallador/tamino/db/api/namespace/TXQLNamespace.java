package com.zallador.tamino.db.api.namespace;

/**
 * This class implements the {@link com.zallador.tamino.db.api.namespace.TNamespace} 
 * interface for the Tamino XQL 
 * namespace.
 * 
 */
public class TXQLNamespace implements TNamespace {

  /**
   * The prefix ("xql") of the Tamino XQL namespace.
   */
  public static final String PREFIX = "xql";

  /**
   * The URI ("http://metalab.unc.edu/xql/") of the Tamino XQL namespace.
   */
  public static final String URI = "http://metalab.unc.edu/xql/";

  // element declarations 

  /**
   * The xql:query element declaration.
   */
  public static final TNamespaceObject QUERY =
    new TXQLObject("query", TNamespaceObject.ELEMENT_TYPE);
  
  /**
   * The query result header.
   */
  public static final TNamespaceObject RESULT =
    new TXQLObject("result", TNamespaceObject.ELEMENT_TYPE);

  /**
   * Returns the single instance of this class.
   * @return the single instance of this class.
   */
  public static TNamespace getInstance() {
    // The instance is created on the first call and returned on later calls. The constants above
    // exist from class initialization and do not depend on it.
    if (singleton == null) {
      singleton = new TXQLNamespace();
    }
    return singleton;
  }

  /**
   *{@inheritDoc}
   * The prefix of the Tamino XQL namespace.
   */
  public String getPrefix() {
    return PREFIX;
  }

  /**
   *{@inheritDoc}
   * The URI of the Tamino XQL namespace.
   */
  public String getUri() {
    return URI;
  }

  /**
   * Protected internal constructor.
   */
  protected TXQLNamespace() {
  }

  /**
   * The implementation of the namespace objects,
   * namely attributes and element declarations of the
   * Tamino XQL namespace.
   */
  protected static class TXQLObject extends TNamespaceObject {

    /**
     * Constructs an instance of a TXQLNamespace type object.
     * @param aName the name of the object.
     * @param aType the type of the object; one of the {@link TNamespaceObject#ELEMENT_TYPE} 
     * or {@link TNamespaceObject#ATTRIBUTE_TYPE} constants.
     */
    public TXQLObject(String aName, String aType) {
      super(aName, aType);
      // For example, RESULT, named "result", gets "xql:result". QUERY here is xql:query, a
      // different object from the ino:query constant in TInoNamespace.
      prefixedName = PREFIX + ":" + getName();
    }

    /**
     * Returns the qualified name, e.g.
     * xql:query
     * @return the qualified name, e.g.
     * xql:query
     */
    public String getQualifiedName() {
      return prefixedName;
    }

    /**
     * The prefixed name, e.g.
     * xql:query
     */
    private String prefixedName = "";
  }

  /**
   * The (singleton) instance of this class.
   */
  private static TXQLNamespace singleton = null;

}
