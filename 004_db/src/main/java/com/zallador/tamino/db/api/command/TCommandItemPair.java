package com.zallador.tamino.db.api.command;

/**
 * A modified Pair class used in the commandline.
 * The method equals is based upon the key only.
 * <BR>
 * <BR>
 */
public class TCommandItemPair
{

  /**
   * Constructor
   *
   * @param first the first part of the key Value Pair to construct
   * @param second the second part of the key Value Pair to construct
   */
  public TCommandItemPair(TCommandItem first, TCommandItem second)
  {
    key = first;
    value = second;
  }

  /**
   * Key getter
   *
   * @return the key of the pair
   */
  public TCommandItem getKey()
  {
    return key;
  }

  /**
   * Value getter
   *
   * @return the value of the pair
   */
  public TCommandItem getValue()
  {
    return value;
  }

  /**
   * <CODE>equals</CODE> provides a proper equality test for Pair objects
   * this is based on the equals methods of key
   *
   * @param objectToCompare the Object to compare to this
   * @return Is this Pair equal to <CODE>objectToCompare</CODE>?
   */
  public boolean equals(Object objectToCompare)
  {
    if (objectToCompare instanceof TCommandItemPair)
    {
      // Only keys are compared, and TCommandItem does not override equals, so two pairs match when
      // they share the same key instance, whatever their values.
      return (key.equals(((TCommandItemPair) objectToCompare).key));
    }
    else
    {
      return false;
    }
  }

  /**
   * string representation for debugging
   *
   * @return the key, followed by "=" and the value
   */
  public String toString()
  {
    // Uses the value's raw object rather than its toString, so a streamable command value prints
    // the streamable itself instead of "streamable".
    return key.toString() + "=" + value.getValue().toString();
  }

  /** key value */
  TCommandItem key = null;
  /** value value */
  TCommandItem value = null;
}
