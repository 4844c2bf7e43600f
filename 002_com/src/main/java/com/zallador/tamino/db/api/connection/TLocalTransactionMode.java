/*
 * Runs a local transaction by sending CONNECT on begin() and DISCONNECT on end() through the
 * generic accessor inherited from TTransactionMode, with COMMIT and ROLLBACK in between. begin()
 * calls use() and end() calls release() only after the server command returns; commit() and
 * rollback() first check that the mode has not been released. writeTo() puts the session state
 * into each outgoing statement except DIAGNOSE and keeps a flag so that the transaction parameters
 * go with the right statements.
 */
package com.zallador.tamino.db.api.connection;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.accessor.TAccessorException;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.command.TCommandValue;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.io.TStreamHeader;

/**
 * Local transaction catalog for handling transactions with dedicated
 *
 * begin() - end() parentheses
 *
 * In contrary to the autocommit transaction mode this stays in the transaction state
 * until the end() method is called
 *
 * For performing operations inside a local transaction you must use
 * one of the transaction-safe accessor implementations while the connection is in this transaction mode.
 */
public class TLocalTransactionMode extends TTransactionMode implements TLocalTransaction  {


    private boolean firstCommandInTransaction=false;

    /**
     * Constructor TLocalTransactionMode
     * @param coordinator
     */
    public TLocalTransactionMode(TTransactionModeCoordinator coordinator) {
        super(coordinator);
        // Starts false, so the first ordinary statement carries no transaction parameters until a
        // CONNECT, COMMIT or ROLLBACK has passed through writeTo().
        firstCommandInTransaction = false;
    }

    
    /**
     *
     * @see com.zallador.tamino.db.api.connection.TLocalTransaction#begin()
     */
    public synchronized void begin() throws TAccessorException
    {
        String cm = TPreference.getInstance().getLocalTransactionConnectMode();
        // With no connect mode set in the preferences, "*" is sent as the CONNECT value.
        if (cm==null) { cm = "*"; }
    
        TCommandStatement s = new TCommandStatement(TCommand.CONNECT,new TCommandValue(cm));
        getGenericAccessor().execute(s);
        // use() runs only after execute() returns, so a failed CONNECT throws TAccessorException
        // and leaves the mode unused.
        use();
    }

    /**
     * @see com.zallador.tamino.db.api.connection.TLocalTransaction#end()
     */
    public synchronized void end() throws TAccessorException
    {
        TCommandStatement s = new TCommandStatement(TCommand.DISCONNECT,new TCommandValue("*"));
        getGenericAccessor().execute(s);
        // If DISCONNECT fails, the exception leaves before release(), so the mode is not released.
        release();
    }

    /**
     * Commit the current Transaction.
     * @see com.zallador.tamino.db.api.connection.TLocalTransaction#commit()
     * @throws TTransactionException 
     */
    public synchronized void commit() throws TTransactionException {
        Precondition.check(
            !isReleased(),
            "Precondition Violation. Local transaction has already been released!");
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("commit");
        }
        TCommandStatement s = new TCommandStatement(TCommand.COMMIT,new TCommandValue("*"));
        try 
        {
        	getGenericAccessor().execute(s);
        }catch (TAccessorException ex)
        {
        	// Accessor failures reach the caller as TTransactionException with message TAJCNE0204;
        	// rollback() does the same with TAJCNE0205.
        	throw new TTransactionException(TConnectionMessages.TAJCNE0204,ex);
        }

    }

    /**
     * Rollback the current Transaction.
     * @see com.zallador.tamino.db.api.connection.TLocalTransaction#rollback()
     * @throws TTransactionException 
     */
    public synchronized void rollback() throws TTransactionException {
        Precondition.check(
            !isReleased(),
            "Precondition Violation. Local transaction has already been released!");
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("rollback");
        }
        TCommandStatement s = new TCommandStatement(TCommand.ROLLBACK,new TCommandValue("*"));
        try 
        {
        	getGenericAccessor().execute(s);
        }catch (TAccessorException ex)
        {
        	throw new TTransactionException(TConnectionMessages.TAJCNE0205,ex);
        }
    }

    
    /**
     * @see com.zallador.tamino.db.api.connection.TTransactionCatalog#writeTo(TCommandStatement)
     */
    public void writeTo(TCommandStatement stmt) {
        // SessionState only if needed.
        if (needsSessionState(stmt.getCommand()))
        {
            getSessionState().writeTo(stmt);
        }

        // local Transaction otherwise
        TCommand cmd = stmt.getCommand();
        // Worked sequence CONNECT, A, B: CONNECT gets the parameters because cmd is CONNECT and
        // sets the flag; A gets them because the flag is true and then clears it; B gets none.
        // COMMIT itself gets them only if the flag was already set, but the statement after it
        // always does.
        if ((cmd==TCommand.CONNECT) || (firstCommandInTransaction)) {
            getTransactionParameters().writeTo(stmt);
        }

        // The flag is recomputed on every call, so parameters never carry past the one statement
        // that follows.
        if ((cmd == TCommand.CONNECT) ||
            (cmd == TCommand.COMMIT)  ||
            (cmd == TCommand.ROLLBACK)) {
            firstCommandInTransaction = true;
        } else {
            firstCommandInTransaction = false;
        }
    }

    /**
     * @see com.zallador.tamino.db.api.connection.TTransactionCatalog#supports(TCommand)
     */
    public boolean supports(TCommand command) {
        // CONNECT is the only command this mode reports as unsupported; every other command,
        // including null, returns true.
        if (command == TCommand.CONNECT)
        {
            return false;
        } 
        return true;
    }

    /**
     * @see com.zallador.tamino.db.api.connection.TTransactionCatalog#needsSessionState(TCommand)
     */
    public boolean needsSessionState(TCommand command) {
        // the diagnose command does not need the session state
        return command != TCommand.DIAGNOSE;
    }

    /**
     * @see com.zallador.tamino.db.api.connection.TTransactionMode#doUpdate(TStreamHeader)
     */
    protected void doUpdate(TStreamHeader spec) throws TSessionStateUpdateException {
        getSessionState().update(spec);
    }


    private static final String LOG_NAME = LoggerUtil.getThisClassName();
    /**
     * Logger
     */
    private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.18 $");

    /**
     * Contract statics
     */
    private static final boolean PRE_CHECK = Precondition.isEnabled(classForName("com.zallador.tamino.db.api.connection.TLocalTransactionMode"));  
    private static final boolean POST_CHECK = Postcondition.isEnabled(classForName("com.zallador.tamino.db.api.connection.TLocalTransactionMode"));

    /**
     * Method toString.
     * @return String
     */
    public String toString() 
    {
        // The text also includes the session state, so two instances with different session state
        // print differently.
        return "Local Transaction Mode.\n"+getSessionState().toString();
    }


	static Class classForName(String name) 
	{
		try 
		{
			return Class.forName(name);
		} catch (ClassNotFoundException e) 
		{
			// Turns a missing class into NoClassDefFoundError, so the contract flags above fail
			// during class initialization instead of holding a checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
