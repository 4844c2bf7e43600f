/*
 * Runs a connection in local transaction mode: begin() sends a CONNECT and marks the mode in use,
 * end() sends a DISCONNECT and releases it, and commit() and rollback() send the matching command
 * through the generic accessor. writeTo() adds session state, transaction parameters and timeout
 * parameters to each outgoing command statement, using firstCommandInTransaction to remember
 * whether the next command opens a new transaction. The methods that touch this state lock the
 * shared coordinator.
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

public class TLocalTransactionMode extends TTransactionMode
    implements TLocalTransaction {

    /**
     * Becomes true after CONNECT, COMMIT or ROLLBACK and false after any other command, so only
     * the next command after those gets the first-command transaction parameters.
     */
    private boolean firstCommandInTransaction= false;
    ///////////////////////////////////////////////////////////////////////////////
    // Contract
    private final static boolean PRE_CHECK =
        Precondition.isEnabled(TLocalTransactionMode.tLocalTransactionModeClass == null 
                ? tLocalTransactionModeClass = classForName("com.zallador.tamino.db.api.connection.TLocalTransactionMode") 
                : TLocalTransactionMode.tLocalTransactionModeClass);
    private final static boolean POST_CHECK =
        Postcondition.isEnabled(TLocalTransactionMode.tLocalTransactionModeClass == null 
                ? tLocalTransactionModeClass = classForName("com.zallador.tamino.db.api.connection.TLocalTransactionMode") 
                : TLocalTransactionMode.tLocalTransactionModeClass);
    ///////////////////////////////////////////////////////////////////////////////
    // Logging
    private final static String LOG_NAME= LoggerUtil.getThisClassName();
    private static Logger logger= LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.22 $");

    public TLocalTransactionMode(TTransactionModeCoordinator coordinator)
        {
        super(coordinator);
        this.firstCommandInTransaction=false;
        }

///////////////////////////////////////////////////////////////////////////
// local transaction behaviour
    public void begin() throws TAccessorException
        {
        synchronized(getTransactionModeCoordinator())
            {
            String transactionConnectMode= TPreference.getInstance().getLocalTransactionConnectMode();
            // A missing preference falls back to "*" as the CONNECT value.
            if(transactionConnectMode==null)
                transactionConnectMode="*";
            
            TCommandStatement cs= new TCommandStatement(TCommand.CONNECT, new TCommandValue(transactionConnectMode));
            getGenericAccessor().execute(cs);

            // use() is reached only if the CONNECT did not throw, so a failed connect leaves the
            // mode unused.
            use();
            }
        }

    public void end() throws TAccessorException
        {
        synchronized(getTransactionModeCoordinator())
            {
            TCommandStatement cs= new TCommandStatement(TCommand.DISCONNECT, new TCommandValue("*"));
            getGenericAccessor().execute(cs);

            // release() is reached only if the DISCONNECT did not throw.
            release();
            }
        }

    public void commit() throws TTransactionException
        {
        synchronized(getTransactionModeCoordinator())
            {
            // Committing after end() has released the transaction violates this contract.
            Precondition.check((!isReleased()), "Precondition Violation. Local transaction has already been released!");

            if(logger.isLoggable(Level.FINE)) logger.fine("commit");

            TCommandStatement cs= new TCommandStatement(TCommand.COMMIT, new TCommandValue("*"));

            try
                {
                getGenericAccessor().execute(cs);
                }
            catch(TAccessorException ae)
                {
                // The accessor failure is rethrown as a transaction failure with its own message
                // id, keeping the original as cause.
                throw new TTransactionException(TConnectionMessages.TAJCNE0204, ae);
                }
            }
        }

    public void rollback() throws TTransactionException
        {
        synchronized(getTransactionModeCoordinator())
            {
            Precondition.check((!isReleased()), "Precondition Violation. Local transaction has already been released!");

            if(logger.isLoggable(Level.FINE)) logger.fine("rollback");

            TCommandStatement cs= new TCommandStatement(TCommand.ROLLBACK, new TCommandValue("*"));

            try
                {
                getGenericAccessor().execute(cs);
                }
            catch(TAccessorException ae)
                {
                throw new TTransactionException(TConnectionMessages.TAJCNE0205, ae);
                }
            }
        }

    public void writeTo(TCommandStatement commandStatement)
        {
        synchronized(getTransactionModeCoordinator())
            {
// write the session state if the command needs it
        if(needsSessionState( commandStatement.getCommand() ))
    	    getSessionState().writeTo(commandStatement);

// write the transaction parameters on connect or for the first command in a transaction

          TCommand c = commandStatement.getCommand() ;

          // Example sequence: CONNECT gets the full transaction and timeout parameters and sets
          // the flag; a following query gets the first-command parameters and clears it; later
          // queries get neither; COMMIT gets neither and sets the flag again.
          if ( c == TCommand.CONNECT )
		        {
		  	    getTransactionParameters().writeTo(commandStatement);
		  	    }
    	    else if(firstCommandInTransaction)
            	  getTransactionParameters().writeForFirstCommandInTransaction(commandStatement);

// write the transaction timeout parameters
	      if ( c == TCommand.CONNECT )
		        getTransactionTimeoutParameters().writeTo(commandStatement);      	  
     
    	    // The flag is updated after the parameters are written, so it describes the command
    	    // that comes next.
    	    if ( c != TCommand.CONNECT && c != TCommand.COMMIT && c != TCommand.ROLLBACK)
	  	    firstCommandInTransaction=false;
	     else    	
	  	    firstCommandInTransaction=true;                  	    	      
            }
        }

    public boolean supports(TCommand command)
        {
        // CONNECT is the only command reported as unsupported; begin() issues it itself.
        if(command == TCommand.CONNECT)
            return false;

        return true;
        }

    public boolean needsSessionState(TCommand command)
    {
      // DIAGNOSE is the only command sent without session state.
      if (command == TCommand.DIAGNOSE )
      	return false;
      return true;
    }

    protected void doUpdate( TStreamHeader header)
        throws TSessionStateUpdateException
        {
        // Response headers update the session state, which writeTo() then sends with later
        // commands.
        getSessionState().update(header);
        }

    public String toString()
        {
        StringBuffer sb= new StringBuffer();
        sb.append("Local Transaction Mode.\n");
        sb.append(getSessionState().toString());
        return sb.toString();
        }
      
      /*
       * contract initialization (classForName)
       */
      static Class tLocalTransactionModeClass;

      /**
       * Turns the checked ClassNotFoundException into an error so it can be called from static
       * field initializers.
       */
      static Class classForName(String cName) {
              try {
                      return Class.forName(cName);
              } catch (ClassNotFoundException e) {
                      throw new NoClassDefFoundError(e.getMessage());
              }
      }      
}
