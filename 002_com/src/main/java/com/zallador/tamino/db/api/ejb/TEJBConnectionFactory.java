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
 * Singleton factory that obtains <code>TEJBConnection</code> objects
 * from a data source looked up via JNDI.
 *
 **/
public class TEJBConnectionFactory
{
	private static final String LOG_NAME = LoggerUtil.getThisClassName();
	private static Logger logger = LoggerFactory.getLogger(LOG_NAME,"$Revision: 1.15 $");
	/**
	 * Created once when the class loads; the constructor is private, so getInstance is the only
	 * access.
	 */
	private static TEJBConnectionFactory singleton = new TEJBConnectionFactory();

    private TEJBConnectionFactory()
	{
	}

    /**
     * Returns a connection from the data source bound to the given JNDI name,
     * without a lockwait mode or isolation level.
     *
     * @param dataSourceName the JNDI name of the data source
     * @return the connection
     * @exception TEJBException -
     *                If the connection can not be established
     */
    public TEJBConnection newConnection(String dataSourceName)
    		throws TEJBException
    {
        // Null lockwait mode and isolation level are handed on unchanged to startSession.
        return newConnection(dataSourceName, null, null);
    }

    /**
     * Returns a connection from the data source bound to the given JNDI name.
     *
     * @param dataSourceName the JNDI name of the data source
     * @param lockMode the lockwait mode of the session
     * @param isolationLevel the isolation level of the session
     * @return the connection
     * @throws TEJBException if the data source can not be found or the connection can not be established
     */
    public TEJBConnection newConnection(String dataSourceName,
    		TLockwaitMode lockMode,
            TIsolationLevel isolationLevel)
    		throws TEJBException
    {
		DataSource ds = null;
		Connection conn = null;
		boolean handedOff = false;
        try {
			trace("looking for data source "+dataSourceName);
			InitialContext ic = new InitialContext();
			ds = (DataSource)ic.lookup(dataSourceName);
			conn = ds.getConnection();

			// Any SQLException raised here, which the note below expects for an uninitialized
			// connection, leaves through the catch below as a TEJBSystemException with message
			// XTTEAE0001.
			Statement stmt = conn.createStatement();
			try {
				stmt.execute("nix"); // generate error for uninitialized connection
			}
			finally {
				stmt.close();
			}

			// The driver's TConnection is reached through the metadata rather than by casting
			// conn. If the metadata returns any other Connection type, this cast throws a
			// ClassCastException, which is not caught here.
			TConnection tConn = (TConnection)conn.getMetaData().getConnection();

			// The connection obtained from the data source is passed on, not tConn, so the session
			// is tied to that connection.
			TEJBConnection result = tConn.getTEJBConnection ( conn, lockMode, isolationLevel );
			handedOff = true;
			return result;
		}
		catch (NamingException ne) {
        	throw new TEJBSystemException(ErrorHandler.getMessage("XTTEAE0014")+" "+ne.getMessage(), ne);
		}
        catch (SQLException se) {
        	throw new TEJBSystemException(ErrorHandler.getMessage("XTTEAE0001")+" "+se.getMessage(), se);
        }
        finally {
        	if (!handedOff && conn != null) {
        		try {
        			conn.close();
        		}
        		catch (SQLException ce) {
        			trace("closing connection failed: "+ce.getMessage());
        		}
        	}
        }
     }


    public static TEJBConnectionFactory getInstance()
    {
        return singleton;
    }

	private void trace (String logString) {
		if (logger.isLoggable(Level.WARNING)) {
				logger.warning(logString);
		}
	}
}
