/*
 * Describes the xq namespace of XQuery results with its prefix, URI and a set of names, each a
 * TXQObject whose qualified name is built once as "xq:" plus the local name. Unlike the ino
 * namespace, its instance is created on the first getInstance call rather than when the class
 * loads.
 */
package com.zallador.tamino.db.api.namespace;

public class TXQNamespace implements TNamespace {
        
    /**
     * Creates the instance on the first call and returns that same object afterwards. The named
     * constants are created at class initialization regardless of this call.
     */
    public static TNamespace getInstance() {
        if(singleton == null) {
            singleton = new TXQNamespace();
        }
        return singleton;
    }
    
    public String getPrefix() {
        return PREFIX;
    }

    public String getUri() {
        return URI;
    }

    public static final String PREFIX = "xq";
    public static final String URI = "http://namespaces.zallador.com/tamino/XQuery/result";
    
    /**
     * The Java name and the local name differ here: XQUERY qualifies as "xq:query".
     */
    public static final TNamespaceObject XQUERY = 
        new TXQObject("query", TNamespaceObject.ELEMENT_TYPE);
    public static final TNamespaceObject RESULT = 
        new TXQObject("result", TNamespaceObject.ELEMENT_TYPE);
    
    /**
     * Although it is named ATTRIBUTE, this entry has element type: "xq:attribute" reports
     * isElement as true.
     */
    public static final TNamespaceObject ATTRIBUTE = 
        new TXQObject("attribute", TNamespaceObject.ELEMENT_TYPE);
    public static final TNamespaceObject VALUE = 
        new TXQObject("value", TNamespaceObject.ELEMENT_TYPE);        
    public static final TNamespaceObject OBJECT = 
        new TXQObject("object", TNamespaceObject.ELEMENT_TYPE);
    public static final TNamespaceObject DOCTYPE_DECL = 
        new TXQObject("doctypeDecl", TNamespaceObject.ELEMENT_TYPE);
    
    protected static class TXQObject extends TNamespaceObject {
        public TXQObject(String name, String type) {
            super(name, type);
            this.prefixedName = new StringBuffer(PREFIX).
                append(':').append(this.getName()).toString();
        }
        public String getQualifiedName() {
            return prefixedName;
        }
        private String prefixedName = "";
    }
    
    protected TXQNamespace() {
        
    }

    private static TXQNamespace singleton = null;    
}
