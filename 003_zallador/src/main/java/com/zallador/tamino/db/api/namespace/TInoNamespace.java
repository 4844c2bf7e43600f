package com.zallador.tamino.db.api.namespace;

/**
 * This class implements the TNamespace interface for "http://namespaces.zallador.com/tamino/response2".
 * 
 */
public class TInoNamespace implements TNamespace {

  /**
   * The prefix of the "http://namespaces.zallador.com/tamino/response2" namespace.
   * The value of the constant is "ino".
   */
  public static final String PREFIX = "ino";

  /**
   * The URI of the "http://namespaces.zallador.com/tamino/response2" namespace.
   * The value of the constant is "http://namespaces.zallador.com/tamino/response2".
   */
  public static final String URI = "http://namespaces.zallador.com/tamino/response2";

  // element and attribute declarations 

  public static final TNamespaceObject QUANTITY =
    new TInoObject("quantity", TNamespaceObject.ATTRIBUTE_TYPE); // @ino:quantity

  /**
   * Every constant here is built during class initialization. A type other than ELEMENT_TYPE or
   * ATTRIBUTE_TYPE would make the constructor throw, and TInoNamespace would then fail to
   * initialize.
   */
  public static final TNamespaceObject POSITION =
    new TInoObject("position", TNamespaceObject.ATTRIBUTE_TYPE); // @ino:position
    
  public static final TNamespaceObject CURRENT =
    new TInoObject("current", TNamespaceObject.ELEMENT_TYPE); // ino:current
    
  public static final TNamespaceObject HANDLE =
    new TInoObject("handle", TNamespaceObject.ATTRIBUTE_TYPE); // @ino:handle
    
  /**
   * TInoObject keeps the inherited toString, so elements and attributes both print with the
   * prefix, e.g. ino:collection and ino:id. TSDObject differs here.
   */
  public static final TNamespaceObject COLLECTION =
    new TInoObject("collection", TNamespaceObject.ELEMENT_TYPE);
    
  public static final TNamespaceObject ETC =
    new TInoObject("etc", TNamespaceObject.ELEMENT_TYPE);// ino:etc
      
  public static final TNamespaceObject DOCTYPE =
    new TInoObject("doctype", TNamespaceObject.ELEMENT_TYPE);// ino:doctype
      
  public static final TNamespaceObject DOCNAME =
    new TInoObject("docname", TNamespaceObject.ELEMENT_TYPE);// ino:docname
      
  public static final TNamespaceObject NODE =
    new TInoObject("node", TNamespaceObject.ELEMENT_TYPE); // ino:node
    
  /**
   * This is an attribute, so isAttribute() is true, yet toString still gives ino:id rather than
   * the bare name id.
   */
  public static final TNamespaceObject ID =
    new TInoObject("id", TNamespaceObject.ATTRIBUTE_TYPE);
    
  public static final TNamespaceObject NAME =
    new TInoObject("name", TNamespaceObject.ATTRIBUTE_TYPE);// @ino:name
      
  public static final TNamespaceObject RESPONSE =
    new TInoObject("response", TNamespaceObject.ELEMENT_TYPE);// ino:response
      
  public static final TNamespaceObject MESSAGE =
    new TInoObject("message", TNamespaceObject.ELEMENT_TYPE); // ino:message
          
  /**
   * Local names are lower case and unseparated, e.g. "returnvalue" gives ino:returnvalue. Any
   * string comparison against them must match that exact spelling.
   */
  public static final TNamespaceObject RETURN_VALUE =
    new TInoObject("returnvalue", TNamespaceObject.ATTRIBUTE_TYPE); // @ino:returnvalue
      
  public static final TNamespaceObject MESSAGE_LINE =
    new TInoObject("messageline", TNamespaceObject.ELEMENT_TYPE); // ino:messageline
    
  public static final TNamespaceObject SUBJECT =
    new TInoObject("subject", TNamespaceObject.ATTRIBUTE_TYPE); // @ino:subject
      
  public static final TNamespaceObject MESSAGE_TEXT =
    new TInoObject("messagetext", TNamespaceObject.ELEMENT_TYPE); // ino:messagetext
     
  public static final TNamespaceObject WARNING =
    new TInoObject("warning", TNamespaceObject.ELEMENT_TYPE); // ino:warning
          
  public static final TNamespaceObject WARNING_TEXT =
    new TInoObject("warningtext", TNamespaceObject.ELEMENT_TYPE); // ino:warningtext
      
  public static final TNamespaceObject WARNING_LINE =
    new TInoObject("warningline", TNamespaceObject.ELEMENT_TYPE); // ino:warningline
      
  public static final TNamespaceObject CODE =
    new TInoObject("code", TNamespaceObject.ATTRIBUTE_TYPE); // @ino:code
  
  public static final TNamespaceObject CURSOR =
    new TInoObject("cursor", TNamespaceObject.ELEMENT_TYPE); // ino:cursor
    
  public static final TNamespaceObject COUNT =
    new TInoObject("count", TNamespaceObject.ATTRIBUTE_TYPE); // @ino:count
    
  public static final TNamespaceObject FIRST =
    new TInoObject("first", TNamespaceObject.ELEMENT_TYPE); // ino:first
  
  public static final TNamespaceObject LAST =
    new TInoObject("last", TNamespaceObject.ELEMENT_TYPE); // ino:last
  
  public static final TNamespaceObject NEXT =
    new TInoObject("next", TNamespaceObject.ELEMENT_TYPE); // ino:next
  
  /**
   * The Java name is PREVIOUS, but the local name is "prev", so the qualified name is ino:prev.
   */
  public static final TNamespaceObject PREVIOUS =
    new TInoObject("prev", TNamespaceObject.ELEMENT_TYPE); // ino:prev
  
  public static final TNamespaceObject HREF =
    new TInoObject("href", TNamespaceObject.ATTRIBUTE_TYPE); // @ino:href
    
  public static final TNamespaceObject SESSION_INFO =
    new TInoObject("sessioninfo", TNamespaceObject.ELEMENT_TYPE); // ino:sessioninfo
    
  public static final TNamespaceObject SESSION_ID =
    new TInoObject("sessionid", TNamespaceObject.ATTRIBUTE_TYPE); // @ino:sessionid
    
  public static final TNamespaceObject SESSION_KEY =
    new TInoObject("sessionkey", TNamespaceObject.ATTRIBUTE_TYPE); // @ino:sessionkey
  
  public static final TNamespaceObject OBJECT =
    new TInoObject("object", TNamespaceObject.ELEMENT_TYPE); // ino:object
    
  public static final TNamespaceObject REQUEST =
    new TInoObject("request", TNamespaceObject.ELEMENT_TYPE); // ino:request
    
  /**
   * The local name keeps its hyphen, giving ino:request-type.
   */
  public static final TNamespaceObject REQUEST_TYPE =
    new TInoObject("request-type", TNamespaceObject.ATTRIBUTE_TYPE); // @ino:request-type
    
  public static final TNamespaceObject DIAGNOSE =
    new TInoObject("diagnose", TNamespaceObject.ELEMENT_TYPE); // ino:diagnose
    
  public static final TNamespaceObject UNIT =
    new TInoObject("unit", TNamespaceObject.ATTRIBUTE_TYPE); // @ino:unit
    
  public static final TNamespaceObject TIME_INFO =
    new TInoObject("timeinfo", TNamespaceObject.ELEMENT_TYPE); // ino:timeinfo
    
  public static final TNamespaceObject DATE =
    new TInoObject("date", TNamespaceObject.ATTRIBUTE_TYPE); // @ino:date
    
  public static final TNamespaceObject TIME =
    new TInoObject("time", TNamespaceObject.ATTRIBUTE_TYPE); // @ino:time
    
  public static final TNamespaceObject DURATION =
    new TInoObject("duration", TNamespaceObject.ATTRIBUTE_TYPE); // @ino:duration
    
  public static final TNamespaceObject DATABASE =
    new TInoObject("database", TNamespaceObject.ELEMENT_TYPE); // ino:database
    
  public static final TNamespaceObject QUERY =
    new TInoObject("query", TNamespaceObject.ELEMENT_TYPE); // ino:query
    

  /**
   * The singleton is created eagerly during class initialization, after the constants above. It is
   * therefore never null here and needs no locking.
   */
  public static TNamespace getInstance() {
    return singleton;
  }

  /**
   *{@inheritDoc}
   * The prefix of the "http://namespaces.zallador.com/tamino/response2" namespace.
   * The value of the constant is "ino".
   */
  public String getPrefix() {
    return PREFIX;
  }

  /**
   *{@inheritDoc}
   * The URI of the "http://namespaces.zallador.com/tamino/response2" namespace.
   * The value of the constant is "http://namespaces.zallador.com/tamino/response2".
   */
  public String getUri() {
    return URI;
  }

  /**
   * Protected internal constructor.
   */
  protected TInoNamespace() {
  }

  /**
   * The implementation of the namespace objects,
   * namely attributes and element declarations of the
   * "http://namespaces.zallador.com/tamino/response2" namespace.
   */
  protected static class TInoObject extends TNamespaceObject {

    /**
     * Constructs an instance of a TInoNamespace type object.
     * @param aName the name of the object.
     * @param aType - the type of the object; one of the ELEMENT_TYPE or ATTRIBUTE_TYPE constants.
     */
    public TInoObject(String aName, String aType) {
      super(aName, aType);
      // The field initializer for prefixedName runs after super() returns, so the value has to be
      // set here in the body. For example, name "response" gives "ino:response".
      prefixedName = PREFIX + ":" + getName();
    }

    /**
     * Returns the qualified name, e.g.
     * ino:response
     * @return the qualified name, e.g.
     * ino:response
     */
    public String getQualifiedName() {
      return prefixedName;
    }

    /**
     * The prefixed name, e.g.
     * ino:response
     */
    private String prefixedName = "";
  }

  /**
   * The (singleton) instance of this class.
   */
  private static TInoNamespace singleton = new TInoNamespace();

}
