package com.zallador.tamino.db.api.connection;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.accessor.TAccessorException;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.io.TStreamHeader;

/**
 * Class to manage the autocommit mode.
 */
public class TAutoCommitTransactionMode extends TTransactionMode
{
	/**
	 * The class object is cached in autoCommitTransactionModeClass and loaded by name only if
	 * still null. Both check flags are computed once at class initialization, so enabling
	 * Precondition or Postcondition later does not affect this class.
	 */
	private static final boolean PRE_CHECK =
		Precondition.isEnabled(
			TAutoCommitTransactionMode.autoCommitTransactionModeClass == null
				? TAutoCommitTransactionMode.autoCommitTransactionModeClass =
					classForName("com.zallador.tamino.db.api.connection.TAutoCommitTransactionMode")
				: TAutoCommitTransactionMode.autoCommitTransactionModeClass);

	private static final boolean POST_CHECK =
		Postcondition.isEnabled(
			TAutoCommitTransactionMode.autoCommitTransactionModeClass == null
				? TAutoCommitTransactionMode.autoCommitTransactionModeClass =
					classForName("com.zallador.tamino.db.api.connection.TAutoCommitTransactionMode")
				: TAutoCommitTransactionMode.autoCommitTransactionModeClass);

    /**
     * Constructor
     * @param	transactionModeCoordinator	Coordinator for managing the 
     * 										transaction mode.
     */
    public TAutoCommitTransactionMode(
        TTransactionModeCoordinator transactionModeCoordinator)
    {
        super(transactionModeCoordinator);
    }

    /**
     * Writes the transaction parameters to a given request.
     * @param	commandStatement	Statement for writing the transaction 
     * 								parameters.
     */
    public void writeTo(TCommandStatement commandStatement)
    {
        // Autocommit mode allows setting transaction parameters!
        getTransactionParameters().writeTo(commandStatement);
    }

    /**
     * Writes the transaction parameters to a given request.
     * @param	streamHeader	Header of the stream for writing the 
     * 							transaction parameters.
     */
    public void writeTo(TStreamHeader streamHeader)
    {
        // Writes the same transaction parameters as the command-statement overload, but into a
        // stream header.
        getTransactionParameters().writeTo(streamHeader);
    }
    
    /**
     * Helper method for checking if a command is supported.
     * @param	command		Command to check if it's supported.
     * @return  false if the command is 
     * 			<i>TCommand.COMMIT</i> or <i>TCommand.ROLLBACK</i>,
     * 			true otherwise
     */
    public boolean supports(TCommand command)
    {
        // Only COMMIT and ROLLBACK are refused. Any other command, null included, is reported as
        // supported.
        if (command != TCommand.COMMIT && command != TCommand.ROLLBACK) 
            return true;
        else
            return false;
    }

    /**
     * Marks this transaction mode as used.
     * @exception TAccessorException	
     */
    public synchronized void begin() throws TAccessorException
    {
        // use() is allowed in autocommit mode
        use();
    }

    /**
     * Releases this transaction mode.
     * @exception TAccessorException	
     */
    public synchronized void end() throws TAccessorException
    {
        // release() is allowed in autocommit mode
        release();
    }

    /**
     * @see TTransactionMode#update(TStreamHeader)
     */
    protected void doUpdate(TStreamHeader header)
        throws TSessionStateUpdateException
    {
        // autocommit mode does not need to update a session header!
    }

    /**
     * Returns a String representation of this transaction mode.
     * @return (String) 
     */
    public String toString()
    {
        return "AutoCommit Transaction Mode.";
    }    
    
    /**
     * Shared by PRE_CHECK and POST_CHECK. It is null until the first of those initializers runs
     * and is reused by the second.
     */
    static Class autoCommitTransactionModeClass;

	/**
	 * Converts the checked ClassNotFoundException into an Error so the lookup can run inside
	 * static field initializers, which may not throw checked exceptions.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
