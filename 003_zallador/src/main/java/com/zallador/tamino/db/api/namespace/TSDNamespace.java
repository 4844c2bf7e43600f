package com.zallador.tamino.db.api.namespace;

/**
 * This class implements the {@link com.zallador.tamino.db.api.namespace.TNamespace} 
 * interface for the Tamino Schema Definition 
 * namespace, e.g. "http://namespaces.zallador.com/tamino/TaminoSchemaDefinition".
 * 
 */
public class TSDNamespace implements TNamespace {

  /**
   * The prefix ("tsd") of the Tamino Schema Definition namespace.
   */
  public static final String PREFIX = "tsd";

  /**
   * The URI ("http://namespaces.zallador.com/tamino/TaminoSchemaDefinition") of the Tamino Schema Definition namespace.
   */
  public static final String URI = "http://namespaces.zallador.com/tamino/TaminoSchemaDefinition";

  // element declarations 

  /**
   * The schemaInfo element declaration.
   */
  public static final TNamespaceObject SCHEMA_INFO =
    new TSDObject("schemaInfo", TNamespaceObject.ELEMENT_TYPE);
  
  /**
   * The schemaName attribute declaration.
   */
  public static final TNamespaceObject SCHEMA_NAME =
    new TSDObject("schemaName", TNamespaceObject.ATTRIBUTE_TYPE);
  
  /**
   * The adminInfo element declaration.
   */
  public static final TNamespaceObject ADMIN_INFO =
    new TSDObject("adminInfo", TNamespaceObject.ELEMENT_TYPE);
  
  /**
   * The collection element declaration.
   */
  public static final TNamespaceObject COLLECTION =
    new TSDObject("collection", TNamespaceObject.ELEMENT_TYPE);
  
  /**
   * The doctype element declaration.
   */
  public static final TNamespaceObject DOCTYPE =
    new TSDObject("doctype", TNamespaceObject.ELEMENT_TYPE);
  
  /**
   * The name attribute declaration.
   */
  public static final TNamespaceObject NAME =
    new TSDObject("name", TNamespaceObject.ATTRIBUTE_TYPE);
  
  /**
   * The logiDoctype element declaration.
   */
  public static final TNamespaceObject LOGI_DOCTYPE =
    new TSDObject("logiDoctype", TNamespaceObject.ELEMENT_TYPE);
  
  /**
   * The read element declaration.
   */
  public static final TNamespaceObject READ =
    new TSDObject("read", TNamespaceObject.ELEMENT_TYPE);
  
  /**
   * The insert element declaration.
   */
  public static final TNamespaceObject INSERT =
    new TSDObject("insert", TNamespaceObject.ELEMENT_TYPE);
  
  /**
   * The update element declaration.
   */
  public static final TNamespaceObject UPDATE =
    new TSDObject("update", TNamespaceObject.ELEMENT_TYPE);
  
  /**
   * The delete element declaration.
   */
  public static final TNamespaceObject DELETE =
    new TSDObject("delete", TNamespaceObject.ELEMENT_TYPE);

  /**
   * Returns the single instance of this class.
   * @return the single instance of this class.
   */
  public static synchronized TNamespace getInstance() {
    // Creation is lazy and guarded by the class lock, so concurrent first calls still yield a
    // single instance. The constants above do not depend on it and exist from class
    // initialization.
    if (singleton == null) {
      singleton = new TSDNamespace();
    }
    return singleton;
  }

  /**
   *{@inheritDoc}
   * The prefix of the Tamino Schema Definition 
   * namespace, e.g. "tsd".
   */
  public String getPrefix() {
    return PREFIX;
  }

  /**
   *{@inheritDoc}
   * The URI of the Tamino Schema Definition 
   * namespace, e.g. "http://namespaces.zallador.com/tamino/TaminoSchemaDefinition".
   */
  public String getUri() {
    return URI;
  }

  /**
   * Protected internal constructor.
   */
  protected TSDNamespace() {
  }

  /**
   * The implementation of the namespace objects,
   * namely attributes and element declarations of the
   * Tamino Schema Definition 
   * namespace, e.g. "http://namespaces.zallador.com/tamino/TaminoSchemaDefinition".
   */
  protected static class TSDObject extends TNamespaceObject {

    /**
     * Constructs an instance of a TSDNamespace type object.
     * @param aName the name of the object.
     * @param aType - the type of the object; one of the {@link TNamespaceObject#ELEMENT_TYPE} 
     * or {@link TNamespaceObject#ATTRIBUTE_TYPE} constants.
     */
    public TSDObject(String aName, String aType) {
      super(aName, aType);
      // The case of the local name is kept, e.g. "schemaInfo" gives "tsd:schemaInfo" and
      // "logiDoctype" gives "tsd:logiDoctype".
      prefixedName = PREFIX + ":" + getName();
    }

    /**
     * Returns the qualified name, e.g.
     * tsd:schemaInfo
     * @return the qualified name, e.g.
     * tsd:schemaInfo
     */
    public String getQualifiedName() {
      return prefixedName;
    }

    /**
     * Returns the String representation of this namespace object.
     * @return returns the qualified name iff the namespace object
     * is an element, e.g. tsd:schemaInfo; otherwise the name of it, e.g.
     * name.
     */
    public String toString() {
      // Attributes print without the prefix, e.g. NAME gives "name" and SCHEMA_NAME gives
      // "schemaName", while getQualifiedName still gives "tsd:name". Text built through toString
      // therefore mixes prefixed element names with bare attribute names, so use getQualifiedName
      // when the prefix is needed.
      return isElement() ? prefixedName : getName();
    }

    /**
     * The prefixed name, e.g.
     * tsd:schemaInfo
     */
    private String prefixedName = "";
  }

  /**
   * The (singleton) instance of this class.
   */
  private static TSDNamespace singleton = null;

}
