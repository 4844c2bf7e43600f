/*
 * Describes the ino namespace of server responses: a prefix and URI, plus a fixed set of element
 * and attribute names, each held as a TInoObject. Every constant is built when the class loads.
 * Its constructor first has TNamespaceObject check the type, then computes the qualified name
 * once, so getQualifiedName and toString just return the stored string. The single instance is
 * created eagerly and returned by getInstance, while the constants are reached statically without
 * it.
 */
package com.zallador.tamino.db.api.namespace;

public class TInoNamespace implements TNamespace {
        
    /**
     * Returns the instance created during class initialization, so no null check or lazy creation
     * step is needed.
     */
    public static TNamespace getInstance() {
        return singleton;
    }
    
    public String getPrefix() {
        return PREFIX;
    }

    public String getUri() {
        return URI;
    }

    /**
     * PREFIX is a compile-time constant, so it already holds "ino" when the static TInoObject
     * constants below run their constructors and build their prefixed names.
     */
    public static final String PREFIX = "ino";
    public static final String URI = "http://namespaces.zallador.com/tamino/response2";
    
    public static final TNamespaceObject QUANTITY = 
        new TInoObject("quantity", TNamespaceObject.ATTRIBUTE_TYPE);
    public static final TNamespaceObject POSITION =
        new TInoObject("position", TNamespaceObject.ATTRIBUTE_TYPE);
    public static final TNamespaceObject CURRENT =
        new TInoObject("current", TNamespaceObject.ELEMENT_TYPE);
    public static final TNamespaceObject HANDLE = 
        new TInoObject("handle", TNamespaceObject.ATTRIBUTE_TYPE);
    public static final TNamespaceObject COLLECTION = 
        new TInoObject("collection", TNamespaceObject.ELEMENT_TYPE);
    public static final TNamespaceObject ETC =
        new TInoObject("etc", TNamespaceObject.ELEMENT_TYPE);
    public static final TNamespaceObject DOCTYPE =
        new TInoObject("doctype", TNamespaceObject.ELEMENT_TYPE);
    public static final TNamespaceObject DOCNAME =
        new TInoObject("docname", TNamespaceObject.ELEMENT_TYPE);
    public static final TNamespaceObject NODE =
        new TInoObject("node", TNamespaceObject.ELEMENT_TYPE);
    public static final TNamespaceObject ID =
        new TInoObject("id", TNamespaceObject.ATTRIBUTE_TYPE);
    public static final TNamespaceObject NAME =
        new TInoObject("name", TNamespaceObject.ATTRIBUTE_TYPE);
    public static final TNamespaceObject RESPONSE =
        new TInoObject("response", TNamespaceObject.ELEMENT_TYPE);
    public static final TNamespaceObject MESSAGE =
        new TInoObject("message", TNamespaceObject.ELEMENT_TYPE);
    public static final TNamespaceObject RETURN_VALUE =
        new TInoObject("returnvalue", TNamespaceObject.ATTRIBUTE_TYPE);
    public static final TNamespaceObject MESSAGE_LINE =
        new TInoObject("messageline", TNamespaceObject.ELEMENT_TYPE);
    public static final TNamespaceObject SUBJECT =
        new TInoObject("subject", TNamespaceObject.ATTRIBUTE_TYPE);
    public static final TNamespaceObject MESSAGE_TEXT =
        new TInoObject("messagetext", TNamespaceObject.ELEMENT_TYPE);
    public static final TNamespaceObject CODE =
        new TInoObject("code", TNamespaceObject.ATTRIBUTE_TYPE);
    public static final TNamespaceObject CURSOR =
        new TInoObject("cursor", TNamespaceObject.ELEMENT_TYPE);
    public static final TNamespaceObject COUNT =
        new TInoObject("count", TNamespaceObject.ATTRIBUTE_TYPE);
    public static final TNamespaceObject FIRST =
        new TInoObject("first", TNamespaceObject.ELEMENT_TYPE);
    public static final TNamespaceObject LAST =
        new TInoObject("last", TNamespaceObject.ELEMENT_TYPE);
    public static final TNamespaceObject NEXT =
        new TInoObject("next", TNamespaceObject.ELEMENT_TYPE);
    /**
     * The Java name and the local name differ here: PREVIOUS yields the qualified name "ino:prev".
     */
    public static final TNamespaceObject PREVIOUS =
        new TInoObject("prev", TNamespaceObject.ELEMENT_TYPE);
    public static final TNamespaceObject HREF =
        new TInoObject("href", TNamespaceObject.ATTRIBUTE_TYPE);
    public static final TNamespaceObject SESSION_INFO =
        new TInoObject("sessioninfo", TNamespaceObject.ELEMENT_TYPE);
    public static final TNamespaceObject SESSION_ID =
        new TInoObject("sessionid", TNamespaceObject.ATTRIBUTE_TYPE);
    public static final TNamespaceObject SESSION_KEY =
        new TInoObject("sessionkey", TNamespaceObject.ATTRIBUTE_TYPE);
    public static final TNamespaceObject OBJECT =
        new TInoObject("object", TNamespaceObject.ELEMENT_TYPE);
    public static final TNamespaceObject REQUEST =
        new TInoObject("request", TNamespaceObject.ELEMENT_TYPE);
    public static final TNamespaceObject REQUEST_TYPE =
        new TInoObject("request-type", TNamespaceObject.ATTRIBUTE_TYPE);
    public static final TNamespaceObject DIAGNOSE =
        new TInoObject("diagnose", TNamespaceObject.ELEMENT_TYPE);
    public static final TNamespaceObject UNIT =
        new TInoObject("unit", TNamespaceObject.ATTRIBUTE_TYPE);
    
    
    /**
     * Namespace object whose qualified name joins the ino prefix and the local name with a colon;
     * for example, the name "request-type" gives "ino:request-type".
     */
    protected static class TInoObject extends TNamespaceObject {
        public TInoObject(String name, String type) {
            super(name, type);
            // Runs only after super has accepted the type, so an invalid type throws before this
            // line and no object is created. Caching the joined string here keeps getQualifiedName
            // free of string building.
            this.prefixedName = new StringBuffer(PREFIX).
                append(':').append(this.getName()).toString();
        }
        public String getQualifiedName() {
            return prefixedName;
        }
        private String prefixedName = "";                
    }
    
    /**
     * Protected rather than private, so subclasses and classes in this package can create
     * instances besides the singleton.
     */
    protected TInoNamespace() {
        
    }
    
    /**
     * Declared after the constants, so it is initialised after all of them when the class loads.
     */
    private static TInoNamespace singleton = new TInoNamespace();
        
}
