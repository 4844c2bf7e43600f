package com.zallador.tamino.db.api.command;

/**
 * This class represents the value of a command parameter.
 * The constructor should be used as argument for the command factory.
 */
public class TCommandParameterValue extends TCommandItem {

  public static final TCommandParameterValue TEST = new TCommandParameterValue("test");

  	/**
	 * Constructs a new command parameter value with the given string.
	 * @param value The parameter value.
	 */
	public TCommandParameterValue(String value) {
		super(value);
	}

	/**
	 * Constructs a new command parameter value with the given int.
	 * @param value The parameter value with int.
	 */
	public TCommandParameterValue(int value) {
		// The int is stored as its decimal string, so new TCommandParameterValue(10) has the same
		// value as new TCommandParameterValue("10").
		super(String.valueOf(value));
	}
	/**
	 * This invokes the visitor.visit(TCommandParameterValue) method.
	 * @param visitor Visitor object which visit() method will be called.
	 */
	public void takeVisitor(TCommandItemVisitor visitor) {
		visitor.visit(this);
	}
}
