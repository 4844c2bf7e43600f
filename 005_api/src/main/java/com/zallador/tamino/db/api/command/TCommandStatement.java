package com.zallador.tamino.db.api.command;

import com.zallador.tamino.db.api.common.TContractVerifier;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * TCommandStatement builds a command statement to execute over a stream accessor.
 * It consists of commands with command values and of command parameters
 * with parameter values.
 * @see com.zallador.tamino.db.api.accessor.TStreamAccessor
 * @see com.zallador.tamino.db.api.command.TCommand
 * @see com.zallador.tamino.db.api.command.TCommandValue
 * @see com.zallador.tamino.db.api.command.TCommandParameter
 * @see com.zallador.tamino.db.api.command.TCommandParameterValue
 */
public class TCommandStatement {

	/**
	 * Constructs a new <tt>TCommandStatement</tt> object.
	 */
	public TCommandStatement() {
	}

	 /**
   * Constructs a new command statement with the given command
   * and command value.
   * @param mainCommand Command required with a command value.
   * @param mainCommandValue CommandValue to set.
   * @see com.zallador.tamino.db.api.command.TCommand
   * @see com.zallador.tamino.db.api.command.TCommandValue
   */
	public TCommandStatement(TCommand mainCommand, TCommandValue mainCommandValue) {
		// A null command or value here leaves the statement empty and without a main command.
		addCommand(mainCommand,mainCommandValue);
	}

	/**
	 * Adds a new command to the command statement.
	 * The first command/command value added becomes the main command.
	 * Nothing is added if the command or the command value is null.
	 * @param command Command required with a command value.
	 * @param commandValue CommandValue to set.
	 */
	public void addCommand (TCommand command, TCommandValue commandValue)
	{
    // A null command or value is ignored silently. isGiven then stays false, and a following
    // addCommandParameter fails its precondition.
    if(command != null && commandValue != null) {
      isGiven = true;
      commandItemList.add(new TCommandItemPair(command,commandValue));
      // Only the first accepted pair becomes the main command; later pairs are only appended to
      // the item list.
      if(this.mainCommand == null) {
        this.mainCommand = command;
        this.mainCommandValue = commandValue;
      }
    }
	}

	/**
	 * Adds a command parameter with a parameter value to the current
	 * command statement.
	 * @param commandParameter The command parameter.
	 * @param commandParameterValue The value of the command parameter.
	 * @exception com.zallador.tamino.db.api.common.TPreconditionViolatedException
	 *  precondition: command statement is given
	 */
	public void addCommandParameter (TCommandParameter commandParameter, TCommandParameterValue commandParameterValue)
	{
	 	// Parameters are only accepted after a command; the parameter and value themselves are not
	 	// null-checked.
	 	TContractVerifier.precondition(isGiven,"No command is given. Adding a command parameter is not possible!");
    commandItemList.add(new TCommandItemPair(commandParameter,commandParameterValue));
	}

	  /**
   * Returns an iterator on the command item list.
   * @return An iterator for the command item list.
   */
	public Iterator getIterator() {
		// This iterator is over the live list, so its remove() changes the statement without
		// resetting the main command fields.
		return commandItemList.iterator();
	}

  /**
   * Returns the main command, which is the first command added.
   * @return main command.
   */
	public TCommand getCommand() {
		return mainCommand;
	}

	/**
	 * Returns the value of the main command.
	 * @return The main command value.
	 */
  public TCommandValue getCommandValue() {
		return mainCommandValue;
	}

	/**
   * Returns this commandstatement as string, the item pairs joined by "&".
   * @return Command statement as string with content.
   */
	public String toString() {
		StringBuffer sb = new StringBuffer();
    for (int i= 0; i < commandItemList.size(); i++){
      // Pairs are joined by "&" with no leading separator, for example "_cursor=fetch&_handle=3".
      if (i == 0) sb.append(commandItemList.get(0).toString());
      else {
      sb.append("&");
      sb.append(commandItemList.get(i).toString());
    }
      }
		return sb.toString();
	}

  /**
   * Clear the whole command statement. Take away all command, command values
   *  and common parameters.
   */
	public void clear() {
    Iterator iter = commandItemList.iterator();

    // On an empty list this returns early without resetting the main command, its value or
    // isGiven.
    if(!iter.hasNext()) {
			return;
		}

    while (iter.hasNext())
    {
       iter.next();
       iter.remove();
    }

    // The reset lets the next addCommand become the main command again and makes
    // addCommandParameter require a new command.
    mainCommand = null;
    mainCommandValue = null;
    isGiven = false;
	}

	/**
   * Informs whether a command was added or not.
   * @return true if a command was added.
   */
	protected boolean isGiven() {
		return isGiven;
	}

	/**
	 * The list of command items.
	 */
	private ArrayList commandItemList = new ArrayList();

	/**
	 * Handle to the command, which is the first command/command value pair
	 * of the command statement.
	 */
	private TCommand mainCommand = null;

  /**
   * Handle to the command value, which is the first main command/command value pair
   * of the command statement.
   */
	private TCommandValue mainCommandValue = null;

  /**
   * True, if a command was added. False else.
   */
	private boolean isGiven = false;
}
