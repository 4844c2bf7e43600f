package com.zallador.tamino.db.api.connection;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.command.TCommandParameter;
import com.zallador.tamino.db.api.command.TCommandParameterValue;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.io.TStreamHeader;

/**
 * The transactional parameters.
 */
public class TTransactionParameters
{

    /**
     * Each parameter stays null until set; writeTo skips null ones, and isGiven is true only when
     * all four are set.
     */
    private TIsolationLevel isolationLevel = null;
    private TLockwaitMode lockwaitMode = null;
    private TIsolationDegree isolationDegree = null;
    private TLockMode lockMode = null;

    //logging stuff
    private static final String LOG_NAME = LoggerUtil.getThisClassName();
    /**
     * Every writeTo path logs at FINE; the isLoggable checks below keep message strings from being
     * built when FINE is off.
     */
    private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.5 $");
/**
 * creates the transactional parameters.
 */
    public TTransactionParameters()
    {
	    // Starts in the same all-unset state that reset() restores.
	    reset();
    }

/**
 * writes the transactional parameters to a command statement.
 * @param commandStatement The command statement to write the parameters to
 */
    public synchronized void writeTo(TCommandStatement commandStatement)
    {
	    // A null command statement makes this a no-op, even when parameters are set.
	    if (commandStatement != null)
	    {
		    if (isolationLevel != null)
		    {
				if (logger.isLoggable(Level.FINE))
					logger.fine("Writing transactional parameters to CommandStatement, isolationLevel:" + getIsolationLevel());
		        // Only parameters that are set are added, as their toString() value; unset ones
		        // are left out rather than sent empty.
		        commandStatement.addCommandParameter(TCommandParameter.ISOLATION_LEVEL, new TCommandParameterValue(getIsolationLevel().toString()));
		    }
		    if (lockwaitMode != null)
		    {
				if (logger.isLoggable(Level.FINE))
					logger.fine("Writing transactional parameters to CommandStatement, lockwaitMode:" + getLockwaitMode());
		        commandStatement.addCommandParameter(TCommandParameter.LOCKWAIT_MODE, new TCommandParameterValue(getLockwaitMode().toString()));
		    }
		    if (isolationDegree != null)
		    {
				if (logger.isLoggable(Level.FINE))
					logger.fine("Writing transactional parameters to CommandStatement, isolationDegree:" + getIsolationDegree());
		        commandStatement.addCommandParameter(TCommandParameter.ISOLATION_DEGREE, new TCommandParameterValue(getIsolationDegree().toString()));
		    }
		    if (lockMode != null)
		    {
				if (logger.isLoggable(Level.FINE))
					logger.fine("Writing transactional parameters to CommandStatement, lockMode:" + getLockMode());
		        commandStatement.addCommandParameter(TCommandParameter.LOCK_MODE, new TCommandParameterValue(getLockMode().toString()));
		    }
	    }
    }

/**
 * writes the transactional parameters to a stream header.
 * @param streamHeader The stream header to write the parameters to
 */
    protected synchronized void writeTo(TStreamHeader streamHeader)
    {
	    // There is no null check here: a null header is only dereferenced once at least one
	    // parameter is set.
	    if (isolationLevel != null)
	    {
			if (logger.isLoggable(Level.FINE))
				logger.fine("Writing transactional parameters to StreamHeader, isolationLevel:" + getIsolationLevel());
		    // Keys are the TCommandParameter names, so this writer uses the same names and values
		    // as the command statement writer.
		    streamHeader.put(TCommandParameter.ISOLATION_LEVEL.toString(), getIsolationLevel().toString());
	    }
	    if (lockwaitMode != null)
	    {
			if (logger.isLoggable(Level.FINE))
				logger.fine("Writing transactional parameters to StreamHeader, lockwaitMode:" + getLockwaitMode());
	        streamHeader.put(TCommandParameter.LOCKWAIT_MODE.toString(), getLockwaitMode().toString());
	    }
	    if (isolationDegree != null)
	    {
			if (logger.isLoggable(Level.FINE))
				logger.fine("Writing transactional parameters to StreamHeader, isolationDegree:" + getIsolationDegree());
	        streamHeader.put(TCommandParameter.ISOLATION_DEGREE.toString(), getIsolationDegree().toString());
	    }
	    if (lockMode != null)
	    {
			if (logger.isLoggable(Level.FINE))
				logger.fine("Writing transactional parameters to StreamHeader, lockMode:" + getLockMode());
	        streamHeader.put(TCommandParameter.LOCK_MODE.toString(), getLockMode().toString());
	    }
    }

/**
 * sets the isolation level to use for commands of transactions associated with the connection.
 * @param isolationLevel The isolation level to set
 */
    public synchronized void setIsolationLevel(TIsolationLevel isolationLevel)
    {
	    this.isolationLevel = isolationLevel;
    }

/**
 * determines the isolation level to use for commands of transactions associated with the connection.
 * @return The isolation level or null if not set
 */
    public synchronized TIsolationLevel getIsolationLevel()
    {
	    return (isolationLevel);
    }

/**
 * sets the lockwait mode to use for commands of transactions associated with the connection.
 * @param lockwaitMode The lockwait mode to set
 */
    public synchronized void setLockwaitMode(TLockwaitMode lockwaitMode)
    {
	    this.lockwaitMode = lockwaitMode;
    }

/**
 * determines the lockwait mode to use for commands of transactions associated with the connection.
 * @return The lockwait mode or null if not set
 */
    public synchronized TLockwaitMode getLockwaitMode()
    {
	    return (lockwaitMode);
    }

/**
 * sets the isolation degree to use for commands of transactions associated with the connection.
 * @param isolationDegree The isolation degree to set
 */
    public synchronized void setIsolationDegree(TIsolationDegree isolationDegree)
    {
	    this.isolationDegree = isolationDegree;
    }

/**
 * determines the isolation degree to use for commands of transactions associated with the connection.
 * @return The isolation degree or null if not set
 */
    public synchronized TIsolationDegree getIsolationDegree()
    {
	    return (isolationDegree);
    }

/**
 * sets the lock mode to use for commands of transactions associated with the connection.
 * @param lockMode The lock mode to set
 */
    public synchronized void setLockMode(TLockMode lockMode)
    {
	    this.lockMode = lockMode;
    }

/**
 * determines the lock mode to use for commands of transactions associated with the connection.
 * @return The lock mode or null if not set
 */
    public synchronized TLockMode getLockMode()
    {
	    return (lockMode);
    }

/**
 * determines whether all necessary transactional parameters are given.
 * @return Are all necessary transactional parameters given?
 */
    public synchronized boolean isGiven()
    {
        // One missing parameter is enough to make this false.
        return (lockwaitMode != null && isolationLevel != null
                && lockMode != null && isolationDegree != null);
    }

/**
 * returns a string representation of the transactional parameters.
 * @return A string representation of the transactional parameters
 */
    public String toString()
    {
	    // Unset parameters print as "null", e.g. "TransactionParameters: IsolationLevel=null
	    // LockwaitMode=null IsolationDegree=null LockMode=null".
	    StringBuffer sb = new StringBuffer("TransactionParameters:");
	    sb.append(" IsolationLevel=" + isolationLevel);
	    sb.append(" LockwaitMode=" + lockwaitMode);
	    sb.append(" IsolationDegree=" + isolationDegree);
	    sb.append(" LockMode=" + lockMode);
	    return (sb.toString());
    }

	/**
	 * resets all transactional parameters to null.
	 */
    public synchronized void reset()
    {
	    // Afterwards nothing is written by either writeTo until a setter is called again.
	    isolationLevel = null;
	    lockwaitMode = null;
	    isolationDegree = null;
	    lockMode = null;
    }

}
