package com.zallador.tamino.db.api.namespace;

/**
 * This class implements the {@link com.zallador.tamino.db.api.namespace.TNamespace} 
 * interface for the XMLSchema 
 * namespace, e.g. "http://www.w3.org/2000/XMLSchema".
 * 
 */
public class TXSNamespace implements TNamespace {

  /**
   * The prefix ("xs") of the XMLSchema namespace.
   */
  public static final String PREFIX = "xs";

  /**
   * The URI ("http://www.w3.org/2000/XMLSchema") of the XMLSchema namespace.
   */
  public static final String URI = "http://www.w3.org/2000/XMLSchema";

  // element declarations 

  /**
   * The schema element declaration.
   */
  public static final TNamespaceObject SCHEMA =
    new TXSObject("schema", TNamespaceObject.ELEMENT_TYPE);
  
  /**
   * The annotation element declaration.
   */
  public static final TNamespaceObject ANNOTATION =
    new TXSObject("annotation", TNamespaceObject.ELEMENT_TYPE);
  
  /**
   * The appinfo element declaration.
   */
  public static final TNamespaceObject APPINFO =
    new TXSObject("appinfo", TNamespaceObject.ELEMENT_TYPE);
  
  /**
   * Returns the single instance of this class.
   * @return the single instance of this class.
   */
  public static synchronized TNamespace getInstance() {
    // Creation is lazy and guarded by the class lock, so concurrent first calls still yield a
    // single instance.
    if (singleton == null) {
      singleton = new TXSNamespace();
    }
    return singleton;
  }

  /**
   *{@inheritDoc}
   * The prefix of the XMLSchema namespace,
   * e.g. "xs".
   */
  public String getPrefix() {
    return PREFIX;
  }

  /**
   *{@inheritDoc}
   * The URI of the XMLSchema namespace,
   * e.g. "http://www.w3.org/2000/XMLSchema".
   */
  public String getUri() {
    return URI;
  }

  /**
   * Protected internal constructor.
   */
  protected TXSNamespace() {
  }

  /**
   * The implementation of the namespace objects,
   * namely attributes and element declarations of the
   * XMLSchema namespace, e.g. "http://www.w3.org/2000/XMLSchema".
   */
  protected static class TXSObject extends TNamespaceObject {

    /**
     * Constructs an instance of a TXSNamespace type object.
     * @param aName the name of the object.
     * @param aType the type of the object; one of the ELEMENT_TYPE or ATTRIBUTE_TYPE constants.
     */
    public TXSObject(String aName, String aType) {
      super(aName, aType);
      // The prefix is always "xs", whatever prefix a document binds to URI. For example, "appinfo"
      // gives "xs:appinfo", and a string comparison with another prefix will not match.
      prefixedName = PREFIX + ":" + getName();
    }

    /**
     * Returns the qualified name, e.g.
     * xs:schema
     * @return the qualified name, e.g.
     * xs:schema
     */
    public String getQualifiedName() {
      return prefixedName;
    }

    /**
     * The prefixed name, e.g.
     * xs:schema
     */
    private String prefixedName = "";
  }

  /**
   * The (singleton) instance of this class.
   */
  private static TXSNamespace singleton = null;

}
