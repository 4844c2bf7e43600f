/*
 * Drives a connection bound to a global transaction. A specifier, supplied through
 * setGlobalTransactionSpecifier or enlist, is written as parameters onto a CONNECT or ENLIST_2PC
 * statement, which then runs through the inherited generic accessor. Every outgoing statement and
 * stream header carries the session state. writeTo(TCommandStatement) also adds the transaction
 * parameters to the CONNECT or ENLIST_2PC statement and to the one statement after it, tracked by
 * a flag. begin needs a specifier set first, while end only drops the specifier and releases the
 * mode without sending a command.
 */
package com.zallador.tamino.db.api.connection;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.accessor.TAccessorException;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.command.TCommandValue;
import com.zallador.tamino.db.api.io.TStreamHeader;

/**
 * Represents the state where a connection is associated with a globaltransaction
 * supervised by a transaction manager.
 */
public class TGlobalTransactionMode extends TTransactionMode implements TGlobalTransaction
{

  public TGlobalTransactionMode(TTransactionModeCoordinator coordinator)
  {
    super(coordinator);
  }

  public void setGlobalTransactionSpecifier(TGlobalTransactionSpecifier tGlobalTransactionSpecifier)
  {
    globalTransactionSpecifier = tGlobalTransactionSpecifier;
  }

  public void writeTo(TCommandStatement statement)
  {
    getSessionState().writeTo(statement);
    TCommand command = statement.getCommand();
    // Parameters go out on the opening statement itself and, through the flag set below, on
    // exactly the next statement; for example CONNECT and then QUERY both carry them, but a second
    // QUERY does not.
    if ( (command == TCommand.CONNECT) || (command == TCommand.ENLIST_2PC) || firstCommandInTransaction)
      getTransactionParameters().writeTo(statement);

    if ((command == TCommand.CONNECT) || (command == TCommand.ENLIST_2PC))
      firstCommandInTransaction = true;
    else
      firstCommandInTransaction = false;
  }

  public void writeTo(TStreamHeader streamHeader)
  {
    getSessionState().writeTo(streamHeader);
  }

  public boolean supports(TCommand command)
  {
    return true;
  }

  public synchronized void begin()
    throws TAccessorException
  {
    // Fails unless a specifier was set beforehand by setGlobalTransactionSpecifier or enlist.
    Precondition.check(globalTransactionSpecifier != null, "No global transaction specifier given.");
    TCommandStatement statement = new TCommandStatement(TCommand.CONNECT, new TCommandValue("*"));
    globalTransactionSpecifier.writeTo(statement);
    getGenericAccessor().execute(statement);
    use();
  }

  public synchronized void end()
    throws TAccessorException
  {
    globalTransactionSpecifier = null;
    release();
  }

  public synchronized void enlist(TGlobalTransactionSpecifier tGlobalTransactionSpecifier)
    throws TTransactionException
  {
    // The field is assigned before the command runs, so it stays set even when execution fails.
    globalTransactionSpecifier = tGlobalTransactionSpecifier;
    TCommandStatement statement = new TCommandStatement(TCommand.ENLIST_2PC, new TCommandValue("*"));
    tGlobalTransactionSpecifier.writeTo(statement);
    try
    {
      getGenericAccessor().execute(statement);
    } catch (TAccessorException e)
    {
      throw new TTransactionException(e);
    }
  }

  protected void doUpdate(TStreamHeader streamHeader)
    throws TSessionStateUpdateException
  {
    getSessionState().update(streamHeader);
  }

  public String toString()
  {
    String globalTransactionSpecifierInfo = globalTransactionSpecifier != null ? globalTransactionSpecifier.toString() : "null";
    return new StringBuffer("Global Transaction Mode: ").append(getSessionState().toString()).append(", ").append(globalTransactionSpecifierInfo).toString();
  }

  //
  // Instance variables
  //
  private boolean firstCommandInTransaction=false;

  private TGlobalTransactionSpecifier globalTransactionSpecifier = null;

}
