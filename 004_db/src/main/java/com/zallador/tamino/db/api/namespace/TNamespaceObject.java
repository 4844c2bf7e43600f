/*
 * Base for the named element or attribute entries of a namespace. The constructor accepts only the
 * two type strings defined here and throws otherwise, so for every instance exactly one of
 * isElement and isAttribute returns true.
 */
package com.zallador.tamino.db.api.namespace;

public abstract class  TNamespaceObject {
    
    public TNamespaceObject(String name, String type) {
        // The type is compared with equals, so any string equal to "Element" or "Attribute"
        // passes. A null type throws NullPointerException here rather than the message-based
        // exception.
        if(type.equals(ELEMENT_TYPE) || type.equals(ATTRIBUTE_TYPE)) {
          this.name = name;
          this.type = type;  
        } else {
          throw new IllegalArgumentException(TNamespaceMessages.TAJNSE0501.getResourceMessage().getMessageContent());  
        }
    }   
    
    public String getType() {
        return type;
    }
    
    public String getName() {
        return name;
    }
    
    public abstract String getQualifiedName();
    
    public boolean isElement() {
        return type.equals(ELEMENT_TYPE);
    }
    
    public boolean isAttribute() {
        return type.equals(ATTRIBUTE_TYPE);
    }
    
    public String toString() {
        return getQualifiedName();
    }
    
    public static final String ELEMENT_TYPE = "Element";
    public static final String ATTRIBUTE_TYPE = "Attribute";
    
    private String name = "";
    private String type = "";
}
