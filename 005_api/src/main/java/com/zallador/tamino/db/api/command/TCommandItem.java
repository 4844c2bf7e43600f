package com.zallador.tamino.db.api.command;

/**
 * Abstract class that represents a general command item.
 */
abstract public class TCommandItem {

	/**
	 * Constructs a command item with the given string value.
	 * A null value is replaced by an empty string.
	 * @param value The command item value.
	 */
	protected TCommandItem(String value) {
		// A null value becomes an empty string, so getValue and toString never see null from
		// either constructor.
		this.value = (value != null) ? (Object) value : new String("");
	}

	/**
	 * Constructs a command item with the given object value.
	 * A null value is replaced by an empty string.
	 * @param value The command item value.
	 */
	protected TCommandItem(Object value) {
		this.value = (value != null) ? value : new String("");
	}

	/**
	 * Returns the value of this command item.
	 * @return Value of the command item.
	 */
	protected final Object getValue() {
		return this.value;
	}

	/**
	 * Accepts a visitor object.
	 * Concrete command items has to implement this method.
	 * @param visitor Visitor object which visit() method will be called.
	 */
	abstract public void takeVisitor(TCommandItemVisitor visitor);

	/**
	 * Returns a string representation of this command item.
	 * @return The command item string.
	 */
	public String toString() {
		// For a streamable value this returns the streamable's own toString.
		return this.value.toString();
	}

	/**
	 * The command item value.
	 */
	private Object value = null;
}
