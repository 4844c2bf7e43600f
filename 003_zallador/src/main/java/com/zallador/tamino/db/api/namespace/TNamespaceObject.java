package com.zallador.tamino.db.api.namespace;

/**
 * This class represents the objects of a namespace,
 * i.e. attributes and element declarations.
 * 
 */
public abstract class TNamespaceObject {

  /**
   * The value for parameter <i>aType</i> of TNamespaceObject.
   * The value of the constant is "Element".
   */
  public static final String ELEMENT_TYPE = "Element";

  /**
   * The value for parameter <i>aType</i> of TNamespaceObject.
   * The value of the constant is "Attribute".
   */
  public static final String ATTRIBUTE_TYPE = "Attribute";

  /**
   * Constructs an instance of a namespace object.
   * @param aName the name of the namespace object.
   * @param aType the type of the namespace object.
   * @exception IllegalArgumentException iff <i>aType</i>
   * does not contain TNamespaceObject.ELEMENT_TYPE nor
   * TNamespaceObject.ATTRIBUTE_TYPE.
   */
  public TNamespaceObject(String aName, String aType) {
    // The comparison uses equals on aType, so a null aType throws NullPointerException rather than
    // IllegalArgumentException. The check is case-sensitive, so "element" is rejected. aName is
    // not checked.
    if (!aType.equals(ELEMENT_TYPE) && !aType.equals(ATTRIBUTE_TYPE)) {
      throw new IllegalArgumentException (
          TNamespaceMessages.TAJNSE0501.getResourceMessage().getMessageContent()
      );
    }
    // Fields are set only after the check passes, so type is always one of the two constants.
    // isElement and isAttribute depend on that.
    name = aName;
    type = aType;
  }

  /**
   * Returns the type of the namespace object.
   * @return the type of the namespace object.
   */
  public String getType() {
    return type;
  }

  /**
   * Returns the name of the namespace object.
   * @return the name of the namespace object.
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the qualified name of the namespace object, e.g.
   * ino:response
   * @return the qualified name of the namespace object.
   */
  public abstract String getQualifiedName();

  /**
   * Indicates whether the namespace object is an element.
   */
  public boolean isElement() {
    return type.equals(ELEMENT_TYPE);
  }

  /**
   * Indicates whether the namespace object is an attribute.
   */
  public boolean isAttribute() {
    return type.equals(ATTRIBUTE_TYPE);
  }

  /**
   * Returns a String representation of this namespace object.
   * @return a String representation of this namespace object,
   * which is the qualified name.
   */
  public String toString() {
    // Subclasses may override this. TSDObject does, and prints the bare name for attributes.
    return getQualifiedName();
  }

  /**
   * The name.
   */
  private String name = "";

  /**
   * The type.
   */
  private String type = "";

}
