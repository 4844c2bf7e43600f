package com.zallador.tamino.db.api.namespace;

/**
 * This class implements the TNamespace interface for the XQuery result
 * namespace.
 * 
 */
public class TXQNamespace implements TNamespace {

  /**
   * The prefix ("xq") of the XQuery result namespace.
   */
  public static final String PREFIX = "xq";

  /**
   * The URI ("http://namespaces.zallador.com/tamino/XQuery/result") of the XQuery result namespace.
   */
  public static final String URI = "http://namespaces.zallador.com/tamino/XQuery/result";

  // element declarations 

  /**
   * The xq:query element declaration.
   */
  public static final TNamespaceObject XQUERY =
    new TXQObject("query", TNamespaceObject.ELEMENT_TYPE);
  
  /**
   * The xq:result element declaration
   */
  public static final TNamespaceObject RESULT =
    new TXQObject("result", TNamespaceObject.ELEMENT_TYPE);

  /**
   * The xq:attribute element declaration
   */
  public static final TNamespaceObject ATTRIBUTE =
    new TXQObject("attribute", TNamespaceObject.ELEMENT_TYPE);
  
  /**
   * The xq:value element declaration
   */
  public static final TNamespaceObject VALUE =
    new TXQObject("value", TNamespaceObject.ELEMENT_TYPE);
  
  /**
   * The xq:object element declaration
   */
  public static final TNamespaceObject OBJECT =
    new TXQObject("object", TNamespaceObject.ELEMENT_TYPE);
  
  /**
   * The xq:doctypeDecl element declaration.
   */
  public static final TNamespaceObject DOCTYPE_DECL =
    new TXQObject("doctypeDecl", TNamespaceObject.ELEMENT_TYPE);

  /**
   * Returns the single instance of this class.
   * @return the single instance of this class.
   */
  public static TNamespace getInstance() {
    // The instance is created on the first call and returned on later calls. The constants exist
    // from class initialization, independent of it.
    if (singleton == null) {
      singleton = new TXQNamespace();
    }
    return singleton;
  }

  /**
   *{@inheritDoc}
   * The prefix ("xq") of the XQuery result namespace.
   */
  public String getPrefix() {
    return PREFIX;
  }

  /**
   *{@inheritDoc}
   * The URI ("http://namespaces.zallador.com/tamino/XQuery/result") of the XQuery result namespace.
   */
  public String getUri() {
    return URI;
  }

  /**
   * Protected internal constructor.
   */
  protected TXQNamespace() {
  }

  /**
   * The implementation of the namespace objects,
   * namely attributes and element declarations of the
   * XQuery result namespace.
   */
  protected static class TXQObject extends TNamespaceObject {

    /**
     * Constructs an instance of a TXQNamespace type object.
     * @param aName the name of the object.
     * @param aType the type of the object; one of the ELEMENT_TYPE or ATTRIBUTE_TYPE constants.
     */
    public TXQObject(String aName, String aType) {
      super(aName, aType);
      // XQUERY has the local name "query", so its qualified name is xq:query, not xq:xquery.
      prefixedName = PREFIX + ":" + getName();
    }

    /**
     * Returns the qualified name, e.g.
     * xq:object
     * @return the qualified name, e.g.
     * xq:object
     */
    public String getQualifiedName() {
      // ATTRIBUTE is declared with ELEMENT_TYPE, so isElement() is true for it and its qualified
      // name is xq:attribute. toString is inherited, so every object here prints with the prefix.
      return prefixedName;
    }

    /**
     * The prefixed name, e.g.
     * xq:object
     */
    private String prefixedName = "";
  }

  /**
   * The (singleton) instance of this class.
   */
  private static TXQNamespace singleton = null;

}
