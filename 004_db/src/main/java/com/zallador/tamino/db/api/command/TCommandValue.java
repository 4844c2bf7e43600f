package com.zallador.tamino.db.api.command;

import com.zallador.tamino.db.api.io.TStreamable;

/**
 * This class defines the standard set of values for commands of the Tamino data language.
 */
public class TCommandValue extends TCommandItem
{

  /**
   * Open a result
   */
  public static final TCommandValue OPEN = new TCommandValue("open");
  /**
   * Close a result
   */
  public static final TCommandValue CLOSE = new TCommandValue("close");
  /**
   * Get result document
   */
  public static final TCommandValue FETCH = new TCommandValue("fetch");
  /**
   * Check the process alive status of the XML server
   */
  public static final TCommandValue PING = new TCommandValue("ping");
  /**
   * Sends a string to the XML server which is returned immediately
   */
  public static final TCommandValue ECHO = new TCommandValue("echo");
  /**
   * Returns the XML server time
   */
  public static final TCommandValue TIME = new TCommandValue("time");
  /**
   * Returns the product version
   */
  public static final TCommandValue VERSION = new TCommandValue("version");
  /**
   * Returns the product version in long format ("version full")
   */
  public static final TCommandValue FULL_VERSION = new TCommandValue("version full");

  /**
   * Update a fragment
   */
  public static final TCommandValue UPDATE_FRAGMENT = new TCommandValue("update");

  public static final TCommandValue API_VERSION = new TCommandValue("apiversion");

  /**
   * Constructor for a command value
   *
   * @param value a String which contains the value.
   */
  public TCommandValue(String value)
  {
    // A null string becomes empty and the value is not streamable.
    super(value);
  }

  /**
   * Constructor for a command value represented by a streamable
   * @param streaming a TStreamable object
   */
  public TCommandValue(TStreamable streaming)
  {
    super(streaming);
    // Set only here; it is what lets getStreamableValue cast and toString print a placeholder.
    hasStreamableValue = true;
  }

  /**
   * enable the visitor pattern for command items.
   */
  public void takeVisitor(TCommandItemVisitor visitor)
  {
    // Typed as TCommandValue so the visitor's TCommandValue overload is chosen.
    visitor.visit(this);
  }

  /**
   * Returns the streamable for a Streamable Command Value
   * @return a TStreamable
   */
  public TStreamable getStreamableValue()
  {
    // String-built values return null here rather than their text.
    if (hasStreamableValue)
    {
      return (TStreamable) getValue();
    }
    return null;
  }

  /**
   * Tells if the member value is set to a streamable.
   */
  public boolean hasStreamableValue()
  {
    return hasStreamableValue;
  }

  /**
   * Returns the String representation of this command value.
   * @return the String representation of this command Value or "streamable"
   *         if the value is set to a TStreamable value.
   */
  public String toString()
  {
    if (!hasStreamableValue)
    {
      return super.toString();
    }
    else
    {
      // A placeholder only; the streamable's content is not read to build a string.
      return "streamable";
    }
  }

  private boolean hasStreamableValue = false;
}
