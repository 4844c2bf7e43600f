package com.zallador.tamino.db.api.command;

/**
 * Represents the visitor of the command items.
 */
public interface TCommandItemVisitor {

	  /**
	   * Visits a command item.
	   * @param command The command item to visit.
	   */
	public void visit(TCommand command);

	  /**
	   * Visits a command value item.
   	   * @param commandValue The command item to visit.
	   */
	public void visit(TCommandValue commandValue);

    /**
	 * Visits a command parameter item.
   	 * @param commandParameter The command item to visit.
	 */
	public void visit(TCommandParameter commandParameter);

	  /**
	   * Visits a command parameter value item.
   	   * @param commandParameterValue The command item to visit.
	   */
	public void visit(TCommandParameterValue commandParameterValue);
}
