package com.zallador.tamino.db.api.command;

import com.zallador.tamino.db.api.io.TStreamable;

/**
 * This class represents the value of a command.
 * The constructor should be used as argument for the command factory.
 * A command value is either a string or a streamable.
 */
public class TCommandValue extends TCommandItem {

  public static final TCommandValue OPEN = new TCommandValue("open");
  public static final TCommandValue CLOSE = new TCommandValue("close");
  public static final TCommandValue FETCH = new TCommandValue("fetch");
  public static final TCommandValue PING = new TCommandValue("ping");
  public static final TCommandValue ECHO = new TCommandValue("echo");
  public static final TCommandValue TIME = new TCommandValue("time");
  public static final TCommandValue VERSION = new TCommandValue("version");
  public static final TCommandValue API_VERSION = new TCommandValue("apiversion");

	/**
	 * Constructs a new command value with the given string.
	 * @param value The command value.
	 */
	public TCommandValue(String value) {
		super(value);
	}

	/**
	 * Constructs a new command value with the given streamable.
	 * @param streamable The streamable value.
	 */
	public TCommandValue(TStreamable streamable) {
		super(streamable);
		// Both kinds of value live in the base class, so this flag alone tells a streamable from a
		// string.
		hasStreamableValue = true;
	}

	/**
	 * This invokes the visitor.visit(TCommandValue) method.
	 * @param visitor Visitor object which visit() method will be called.
	 */
	public void takeVisitor(TCommandItemVisitor visitor) {
		visitor.visit(this);
	}

	/**
   * Returns the streamable, if set.
   * @return streamable if set.
   */
	public TStreamable getStreamableValue() {
		// The cast is done only when the flag is set; a string-valued command gives null here.
		if (hasStreamableValue) return (TStreamable) getValue();
    else return null;
	}

  /**
   * Informs whether a command value is a streamable value.
   * @return true if a streamable is set.
   */
	public boolean hasStreamableValue() {
		return hasStreamableValue;
	}

  /**
   * Returns this command value as a string representation.
   * @return CommandValue as string representation.
   */
	public String toString() {
		// A streamable value prints as the fixed text "streamable" rather than its content.
		if (!hasStreamableValue) return super.toString();
		else return "streamable";
	}


	/**
	 * True, if a streamable is in the value.
	 * False else.
	 */
	private boolean hasStreamableValue = false;

}
