package com.zallador.tamino.db.api.connection;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.accessor.TAccessorException;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.command.TCommandValue;
import com.zallador.tamino.db.api.io.TStreamHeader;

/**
 * Specifies global transactions.
 * Provides access to the transaction specific accessors and to global transaction execution modi.
 */
public class TGlobalTransactionMode extends TTransactionMode implements TGlobalTransaction {


    /**
     * True only for the statement that directly follows CONNECT or ENLIST_2PC, so that statement
     * carries the transaction parameters too.
     */
    private boolean firstCommandInTransaction=false;
    private TGlobalTransactionSpecifier globalTransactionSpecifier=null;

    public void setGlobalTransactionSpecifier(TGlobalTransactionSpecifier gts)
    {
        globalTransactionSpecifier=gts;
    }       
    
    /**
     * Constructor TGlobalTransactionMode
     * @param coordinator
     */
    public TGlobalTransactionMode(TTransactionModeCoordinator coordinator) {
        super(coordinator);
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

        // global Transaction otherwise
        TCommand cmd = stmt.getCommand();
        // Example: CONNECT writes the parameters and sets the flag. The next command writes them
        // again and clears the flag. The command after that writes none.
        if ((cmd==TCommand.CONNECT) ||
            (cmd == TCommand.ENLIST_2PC) ||
            (firstCommandInTransaction)) {
            getTransactionParameters().writeTo(stmt);
        }

        if ((cmd == TCommand.CONNECT) ||
            (cmd == TCommand.ENLIST_2PC)) {
            firstCommandInTransaction = true;
        } else {
            firstCommandInTransaction = false;
        }
    }

    /**
     * @see com.zallador.tamino.db.api.connection.TTransactionCatalog#supports(TCommand)
     */
    public boolean supports(TCommand command) {
        // Unlike the local mode, this mode accepts CONNECT along with every other command.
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
     * Begin global transaction.
     * @throws TAccessorException 
     */
    public synchronized void begin() throws TAccessorException{
        // A specifier must first be supplied through setGlobalTransactionSpecifier or enlist.
        // After end it has to be supplied again.
        Precondition.check(globalTransactionSpecifier!=null, "No global transaction specifier given.");
        // The global transaction specifier is written into the CONNECT statement.
        TCommandStatement s = new TCommandStatement(TCommand.CONNECT,new TCommandValue("*"));
        globalTransactionSpecifier.writeTo(s);
        getGenericAccessor().execute(s);
        use();
    }

    /**
     * end global transaction.
     * @throws TAccessorException 
     */
    public synchronized void end() throws TAccessorException
    {
        // Clearing the specifier makes a later begin fail its precondition until a new specifier
        // is given.
        globalTransactionSpecifier=null;
        release();
    }	


    /**
     * Enlist xidv for a two phase commit.
     *@param xidv the global transaction specifier.
     */
    public synchronized void enlist(TGlobalTransactionSpecifier xidv) throws TTransactionException
    {
        // The specifier is stored before execution, so it stays set even when ENLIST_2PC fails and
        // a TTransactionException is thrown.
        globalTransactionSpecifier=xidv;
        TCommandStatement stmt = new TCommandStatement(TCommand.ENLIST_2PC,new TCommandValue("*"));
        xidv.writeTo(stmt);
        try
        {
            getGenericAccessor().execute(stmt);
        } 
        catch (TAccessorException ex)
        {
            throw new TTransactionException(ex);
        }
    }

    protected void doUpdate(TStreamHeader spec) throws TSessionStateUpdateException  {
        getSessionState().update(spec);
    }
    

    /**
     * Method toString.
     * @return String
     */
    public String toString() 
    {
        // The specifier is null before it is set and after end, so it is printed as "null".
        String transactionId=globalTransactionSpecifier!=null?globalTransactionSpecifier.toString():"null";
        return "Global Transaction Mode: "
            + getSessionState().toString()
            +", "
            + transactionId;
    }
}
