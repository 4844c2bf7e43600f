package com.zallador.tamino.db.api.ejb;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.connection.TIsolationLevel;
import com.zallador.tamino.db.api.connection.TLockwaitMode;
import com.zallador.tamino.db.api.ejb.common.ErrorHandler;
import com.zallador.tamino.db.api.ejb.datasource.TConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * This is the only TAMINO ejb class that has to be used to establish
 * a connection to the JDBC datasource provided by the Tamino EJB driver.
 * It is a singleton. 
 * <p>
 *
 * @version $Revision: 1.14 $
 * @see      TEJBDriver
 */
public class TEJBConnectionFactory
{
    /**
     * Private constructor.
     */
    private TEJBConnectionFactory ()
    {
        // Private so that getInstance is the only way to obtain the factory, and it always returns
        // the same instance.
        super();
    }

    /**
     * Create a connection for the data source specified by <code>dataSourceName</code>
     * without explicit lockwait mode and isolation level.
     *
     * @param dataSourceName name of datasource to be used
     * @return newly constructed connection to the Database specified by <code>dataSourceName</code>.
     * @throws TEJBException if an error occurs while creating the connection.
     * @see    #newConnection(String, TLockwaitMode, TIsolationLevel)
     */
    public TEJBConnection newConnection(String dataSourceName)
    throws TEJBException
    {
        // Null lockwait mode and null isolation level mean neither is specified, one of the
        // combinations listed for the three-argument method.
        return newConnection(dataSourceName, null, null);
    }

    /**
     * Create a connection using a the Tamino EJB connection pooling of the connection specified by <code>dataSourceName</code>. The
     * Tamino EJB driver selects its connection out of a cached pool, that was initialised beforehand.
     * <p>
     * This version of the newConnection method uses a DataSource from the JDBC2.0-Optional Package,
     * if such a DataSource exists for the <code>dataSourceName</code> in the JNDI. The
     * constructed connection thereby will be enlisted in a distributed transaction.
     * <p>
     * If there doesn't exist such a DataSource for the <code>dataSourceName</code>, the constructed
     * connection will not be enlisted in a distributed transaction.
     * <p>
     * Several modes can be combined, for example:
     * <ul>
     *   <li> <code>TLockwaitMode.WAIT</code>
     *   <li> <code>TIsolationLevel.COMMITTED</code>
     *
     *   <li> <code>TLockwaitMode.NOWAIT</code>
     *   <li> <code>TIsolationLevel.REPEATABLE</code>
     *
     *   <li> <code>TLockwaitMode.WAIT</code>
     *   <li> <code>TIsolationLevel.UNCOMMITTED</code>
     *
     *   <li> <code>TLockwaitMode.NOWAIT</code>
     *   <li> <code>TIsolationLevel.COMMITTED</code>
     *
     *   <li> <code>TLockwaitMode.WAIT</code>
     *   <li> <code>null</code>
     *
     *   <li> <code>TLockwaitMode.NOWAIT</code>
     *   <li> <code>null</code>
     *
     *   <li> <code>null</code>
     *   <li> <code>TIsolationLevel.COMMITTED</code>
     *
     *   <li> <code>null</code>
     *   <li> <code>TIsolationLevel.REPEATABLE</code>
     *
     *   <li> <code>null</code>
     *   <li> <code>TIsolationLevel.UNCOMMITTED</code>
     * 
     *   <li> <code>null</code>
     *   <li> <code>null</code>
     *
     * </ul>
     * Not all TLockwaitMode / TIsolationLevel combinations are sensible. For details see the manuals.
     *
     * @param dataSourceName name of datasource to be used
     * @param lockwaitMode the lockwaitMode to be used.
     *                     Can be the constants <code>TLockwaitMode.WAIT</code>
     *                     or <code>TLockwaitMode.NOWAIT</code>or <code>null</code>.
     *                      The lockwaitMode defines the default behavior
     *                      if the WAIT or NOWAIT keyword is omitted.
     *
     * @param isolationLevel the isolationLevel to be used.
     *                       Can be the constants <code>TIsolationLevel.REPEATABLE</code>
     *                       or <code>TIsolationLevel.COMMIT</code>
     *                       or <code>TIsolationLevel.UNCOMMITTED</code>
     *                       or <code>null</code>.
     *                       The isolationLevel defines the default behavior
     *                       if the explicit isolation level is omitted in the SQL statement.
     *
     * @return newly constructed connection to the Database specified by <code>dataSourceName</code>.
     * @throws TEJBException if an error occurs while creating the connection.
     * @see    TLockwaitMode
     * @see    TIsolationLevel
     * @see    TConnection
     * @see    TEJBDriver
     */
    public TEJBConnection newConnection
    (
        String
            dataSourceName,
        TLockwaitMode
            lockwaitMode,
        TIsolationLevel
            isolationLevel
    )
    throws TEJBException
    {
        TEJBConnection
            result = null;
        java.sql.Connection
            sqlConnection = null;

        try {
            trace("looking for data source " + dataSourceName);
            // A new InitialContext is created per call, so the data source name is resolved
            // through JNDI on every connection request.
            InitialContext
                ctx = new InitialContext();
            DataSource
                ds = (DataSource)ctx.lookup(dataSourceName);
            sqlConnection = ds.getConnection();
            Statement
                stmt = sqlConnection.createStatement();
            // Runs a statement before the metadata is queried. Its result is ignored, and an
            // SQLException here aborts creation like any other SQL failure below.
            try {
                stmt.execute("nix");
            } finally {
                stmt.close();
            }
            // The cast requires the data source to hand out connections whose metadata returns
            // this package's TConnection. Any other driver fails with a ClassCastException, which
            // is neither caught nor wrapped here.
            TConnection
                connection = (TConnection)sqlConnection.getMetaData().getConnection();
            // The SQL connection is handed on together with both modes, and the returned
            // TEJBConnection works on it; this method does not close it.
            result = connection.getTEJBConnection
                     (sqlConnection, lockwaitMode, isolationLevel);
            return result;
        } catch (NamingException ne) {
            // JNDI and SQL failures both surface as TEJBSystemException. The driver's message is
            // appended to the text for the error key, and the cause is kept.
            throw new TEJBSystemException(ErrorHandler.getMessage("XTTEAE0014") + " " + ne.getMessage(), ne);
        } catch (SQLException se) {
            throw new TEJBSystemException(ErrorHandler.getMessage("XTTEAE0001") + " " +  se.getMessage(), se);
        } finally {
            if (result == null && sqlConnection != null) {
                try {
                    sqlConnection.close();
                } catch (SQLException ignored) {
                    // the original failure is the one reported
                }
            }
        }
    }


    /**
     * Returns the unique instance of the connection factory.
     * 
     * @return the unique instance of the connection factory.
     */
    public static TEJBConnectionFactory getInstance()
    {
        // Created eagerly during class initialization, so no synchronization is needed here.
        return singleton;
    }

    // ********** private data members **********

    private static TEJBConnectionFactory
        singleton = new TEJBConnectionFactory();


    // ********** private method **********

    private void trace(String entry)
    {
        // Trace output is written at WARNING level, so it appears only when warnings are enabled
        // for this logger.
        if (logger.isLoggable(Level.WARNING))
        {
            logger.warning(entry);
        }
    }

    // * * * XML logging and tracing methods * * *

    private static final String LOG_NAME = LoggerUtil.getThisClassName();
    /**
     * Initialized after singleton in textual order, so logger is still null while the singleton is
     * built. The constructor must not log.
     */
    private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.14 $");

}
