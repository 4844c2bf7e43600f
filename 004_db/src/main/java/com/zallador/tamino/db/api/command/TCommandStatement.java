package com.zallador.tamino.db.api.command;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Container class for a command statement.
 * A statement has at least one command key, one command value pair
 * but can has also parameter key value pairs.
 * Note that a set of given command arguments produces not necessarily
 * a valid Tamino command statement according to the Tamino Data Language
 * specification. 
 * Some methods break with RI contracts in case of illegally given arguments.
 *
 * @see "Tamino Data Language Specification"
 */
public class TCommandStatement implements Cloneable
{
  /**
   * ArrayList in which the commands, their values and optional command
   * parameters are intermediately stored.
   * Commands / command values / command parameter are not checked for validity.
   */
  private ArrayList commandItemList = new ArrayList();
  /**
   * Reference to main command.
   */
  private TCommand mainCommand = null;
  /**
   * Reference to main command value.
   */
  private TCommandValue mainCommandValue = null;
  /**
   * Indicator, that a command key value pair is given.
   */
  private boolean isGiven = false;

  /**
   * Flags, whether contracts are checked by RI.
   */
  private final static boolean PRE_CHECK = Precondition.isEnabled(TCommandStatement.class);
  private final static boolean POST_CHECK = Postcondition.isEnabled(TCommandStatement.class);

  /**
   * Constructor for a statement without any arguments given.
   * addCommand has to be called later in order to yield sensible results.
   */
  public TCommandStatement()
  {
  }
  
  /**
   * Constructor for a command statement with the first/main command and
   * command value given.
   *
   * @param aCommand
   * @param aCommandValue
   */
  public TCommandStatement(TCommand aCommand, TCommandValue aCommandValue)
  {
    // Null for either argument leaves the statement empty, as with the no-argument constructor.
    addCommand(aCommand, aCommandValue);
  }

  /**
   * Adds a command with the given command value to the statement.
   * If several commands are inserted, the semantics of the single commands
   * combination is not checked.
   * Command value may not be null. Commands without value are not
   * allowed for Tamino data language.
   *
   * @param aCommand
   * @param aCommandValue
   */
  public void addCommand(TCommand aCommand, TCommandValue aCommandValue)
  {
    // A null command or value is silently ignored; nothing is added and isGiven stays unchanged.
    if ((aCommand != null) && (aCommandValue != null))
    {
      isGiven = true;
      // add the command to the list which holds all commands and parameters
      commandItemList.add(new TCommandItemPair(aCommand, aCommandValue));
      // store the first command if not already set
      if (mainCommand == null)
      {
        // Only the first command added becomes the main command; later ones go into the list only.
        mainCommand = aCommand;
        mainCommandValue = aCommandValue;
      }
    }
  }

  /**
   * Adds a command parameter to the statement.
   * The command parameter value have to be non-null according
   * to the Tamino data language specification.
   *
   * @param commandParameter
   * @param commandParameterValue
   * @precondition isGiven()
   */
  public void addCommandParameter
    (TCommandParameter commandParameter, TCommandParameterValue commandParameterValue)
  {
    // addCommand must have succeeded first, which also guarantees that the main command is the
    // first list element.
    Precondition.check(
      isGiven,
      "No command is given. Adding a command parameter is not possible!");
    // the list holds only unique command items, so a parameter already present is kept
    // check for valid command/parameter combination not done
    TCommandItemPair commandItemPair =
      new TCommandItemPair(commandParameter, commandParameterValue);
    // Keys compare by identity, so a parameter matches only the same constant instance; the
    // ENCODING command and the ENCODING parameter never clash.
    if (!commandItemList.contains(commandItemPair))
    {
      commandItemList.add(commandItemPair);
    }
  }

  /**
   * Removes the given command parameter pair from this statement.
   *
   * @param commandItemPair a pair of a command parameter and its value
   */
  public void removeCommandParameter(TCommandItemPair commandItemPair)
  {
    commandItemList.remove(commandItemPair);
  }

  /**
   * Returns true if this statement carries the session state (a session id).
   *
   * @return true if a session id parameter is given
   */
  public boolean hasSessionState()
  {
    for (Iterator iter = commandItemList.iterator(); iter.hasNext();)
    {
      if (((TCommandItemPair) iter.next()).getKey() == TCommandParameter.SESSION_ID)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns an iterator over the given command statements.
   * The elements in the iterator are TCommandItemPair,
   * which have as key a command or a command parameter and as value
   * a command or command parameter value.
   * This iterator can be obtained at every time.
   * If there is no command added to the statement, an empty iterator is returned.
   *
   * @return an iterator over all given command items
   */
  public Iterator getIterator()
  {
    // A live iterator over the internal list; changing the statement while iterating makes
    // ArrayList throw ConcurrentModificationException, and removing through it does not reset the
    // main command.
    return commandItemList.iterator();
  }

  /**
   * Returns a reference to the main command.
   *
   * @return the first given command
   */
  public TCommand getCommand()
  {
    return mainCommand;
  }

  /**
   * Returns a reference to the command value of the main command.
   *
   * @return the given command value
   */
  public TCommandValue getCommandValue()
  {
    return mainCommandValue;
  }

  /**
   * Returns a string representation of the command statement.
   * The string representation is an URL query string which contains
   * first command with its value, followed by ampersand, and command
   * parameter in form of name=value pairs separated by ampersand.
   * A fake main command is left out.
   *
   * @return the filled query string.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    // The main command is always element 0, so a fake one is skipped by starting at 1.
    boolean fakeCommand = (mainCommand != null) && mainCommand.isFake();
    int startAt = (fakeCommand ? 1 : 0);
    boolean ampersandNeeded = false;
    for (int i = startAt; i < commandItemList.size(); ++i)
    {
      if (ampersandNeeded)
      {
        sb.append("&");
      }
      // Each element prints as key=value, e.g. an XQL command with value q followed by an ENCODING
      // parameter with value utf-8 gives "_xql=q&_encoding=utf-8".
      sb.append(commandItemList.get(i).toString());
      ampersandNeeded = true;
    }
    return sb.toString();
  }

  /**
   * Remove all command keys, command parameters and command values from
   * the internal collection.
   * @throws UnsupportedOperationException if Iterator doesn't allow
   * element removal.
   * @postcondition getIterator().hasNext() == false
   */
  public void clear()
  {
    Iterator iter = commandItemList.iterator();
    while (iter.hasNext())
    {
      iter.next();
      iter.remove();
    }
    mainCommand = null;
    mainCommandValue = null;
    // Resetting isGiven makes addCommandParameter fail its precondition again until a new command
    // is added.
    isGiven = false;
  }

  /**
   * Clones this command statement giving a new command statement
   * with the same main command key, value pair and additional, optional command
   * parameters.
   * Clone uses addCommandParameter()
   * @postcondition result != this
   */
  public Object clone()
  {
    // generate the new clone for return
    TCommandStatement clone = new TCommandStatement(getCommand(), getCommandValue());
    // get an iterator for our list
    Iterator iterator = getIterator();
    // step through the list
    while (iterator.hasNext())
    {
      // get the next element and cast it to Pair
      TCommandItemPair itemPair = (TCommandItemPair) iterator.next();
      // get the command item and its value
      TCommandItem key = itemPair.getKey();
      TCommandItem value = itemPair.getValue();
      // Paranoia check : only add to clone if command item object is an instance of TCommandParameter
      if (key instanceof TCommandParameter)
      {
        // Only parameters are copied here; the main command came through the constructor, and
        // further commands added by addCommand are not carried over. The cast holds because
        // parameter keys are added only by addCommandParameter, paired with a
        // TCommandParameterValue.
        clone.addCommandParameter((TCommandParameter) key, (TCommandParameterValue) value);
      }
    }
    // return the clone statement
    return clone;
  }

  /**
   * For internal usage only.
   */
  protected boolean isGiven()
  {
    return isGiven;
  }
}
