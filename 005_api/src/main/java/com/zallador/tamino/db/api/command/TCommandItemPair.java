package com.zallador.tamino.db.api.command;

/**
 * Represents a key value pair of the command statement.
 * TCommand and TCommandParameter are keys and the TCommandValue resp. TCommandParameterValue
 * objects are values.
 * @see com.zallador.tamino.db.api.command.TCommandStatement
 */
public class TCommandItemPair {

 /**
   * Constructs a new command item pair.
   * @param key The command item key.
   * @param value The command item value.
   */
	public TCommandItemPair(TCommandItem key, TCommandItem value)
	{
		// Key and value are stored as given, without null checks; a null later fails in toString.
		this.key = key; this.value = value;
	}

	/**
	 * Returns the command item key.
	 * @return The command item key.
	 */
	public TCommandItem getKey() {
		return this.key;
	}

   /**
   * Returns the command item value.
   * @return The command item value.
   */
	public TCommandItem getValue() {
		return this.value;
	}

	/**
	 * Returns this pair as string in the form key=value.
	 * @return The pair as string.
	 */
	public String toString() {
		// Produces key=value, for example "_cursor=fetch". It reads the value through getValue(),
		// so a streamable command value prints its own text, not the "streamable" of
		// TCommandValue.toString.
		return new StringBuffer(this.key.toString()).append("=").append(this.value.getValue().toString()).toString();
	}

  /**
   * The command item key.
   */
   TCommandItem key = null;

  /**
   * The command item value.
   */
   TCommandItem value = null;
}
