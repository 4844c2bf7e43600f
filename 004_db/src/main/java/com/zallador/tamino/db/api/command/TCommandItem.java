package com.zallador.tamino.db.api.command;

/**
 *
 * The abstract class for command items. Specifies basic behavior.
 *
 * <BR>
 *
 */
public abstract class TCommandItem
{
  /**
   * enable the visitor pattern for command items.
   */
  public abstract void takeVisitor(TCommandItemVisitor visitor);
    
  /**
   * Returns the String representation of this command Item.<BR>
   * In order to be transferable to the target system of the API
   * the value of this command item is converted by its toString() Method.
   * 
   * @return the String representation of this Command Item
   */
  public String toString()
  {
    return value.toString();
  }
  
  /**
   * internal constructor
   * @param value value of the command item
   */
  protected TCommandItem(String value)
  {
    // A null value becomes an empty string, so toString never throws for String-built items.
    this.value = (value != null ? value : new String(""));
    fake = false;
  }
  
  /**
   * internal constructor
   * @param value value of the command item
   * @param internal true if this is an internal value
   */
  protected TCommandItem(String value, boolean internal)
  {
    this.value = (value != null ? value : new String(""));
    // Only this constructor can set the fake flag; the other two always leave it false.
    this.fake = internal;
  }

  /**
   * internal constructor for derived types that cannot provide a string
   * value at creation time. Note that the toString of derived classes has
   * to be overridden.
   * @param value value of the command item
   */
  protected TCommandItem(Object value)
  {
    // Null is replaced by an empty String here too, so getValue never returns null.
    this.value = (value != null ? value : new String(""));
    fake = false;
  }


  /**
   * protected getter for the value
   * @return the value
   */
  protected final Object getValue()
  {
    // Returns the raw object; for a streamable command value that is the streamable itself, not
    // its display text.
    return value;
  }

  /**
   * is this command ment to be a fake command.
   * @return true if it is a fake command
   */
  protected boolean isFake()
  {
    return fake;
  }

  /**
   * the value of the command item. Notice that the getValue method is not public.
   */
  private Object value = null;

  /**
   * signals if this is a fake to be ignored in the http query.
   */
  private boolean fake = false;
}
