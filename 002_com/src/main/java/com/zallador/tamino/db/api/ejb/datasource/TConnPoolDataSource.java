package com.zallador.tamino.db.api.ejb.datasource;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * The <code>TConnPoolDataSource</code> class is a factory for connections that need 
 * to be returned to a connection pool. Such connections
 * can participate in connection pooling.
 * After deployment, an instance of <code>TConnPoolDataSource</code> is
 * usually bound to a logical name in a JNDI naming service. Application 
 * components requiring connections can perform lookups of the 
 * desired data source.
 *
 **/
public class TConnPoolDataSource extends TBaseDataSource
							implements ConnectionPoolDataSource {

	private static final String LOG_NAME = LoggerUtil.getThisClassName();
	private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.4 $");

    /**
     * Transient, so the writer is not kept when this object is serialized.
     */
    private transient PrintWriter log = null;
	/**
	 * Only stored and returned; it is not put into the properties passed to TPooledConnection.
	 */
	private int timeout = 0;
	private Context context = null;
	private Hashtable hashtable = null;

    //----------------------------------------------------------
    /**
     * The default constructor.
     */
	public TConnPoolDataSource() {
					trace ("TConnPoolDataSource(): instanciated ");
	}

    //----------------------------------------------------------
    /**
     * Attempts to establish a physical data-source connection
     * with the user and password stored in this data source.
     *
     * @return a <code>TPooledConnection</code> object that is a physical connection to 
     * the data source referred to by this <code>TConnPoolDataSource</code> object
     * @exception SQLException if a database access error occurs
     */
	public PooledConnection getPooledConnection() throws SQLException {
		trace("getPooledConnection() with no user or password");
		// user and password are the fields of this data source. A previous two-argument call with
		// non-null values overwrites them, so this call reuses the last credentials given.
		return this.getPooledConnection(user,password);
	}

    //----------------------------------------------------------
    /**
     * Attempts to establish a physical data-source connection.
     * A non-null user or password is stored in this data source.
     *
     * @param user the database user on whose behalf the connection 
     * is being made
     * @param password the user's password 
     * @return a <code>TPooledConnection</code> object that is a physical connection to 
     * the data source referred to by this <code>TConnPoolDataSource</code> object
     * @exception SQLException if a database access error occurs
     */
	public PooledConnection getPooledConnection(String user, String password) throws SQLException {
		// The password is deliberately left out of the trace.
		trace("getPooledConnection(): databaseName = "+this.databaseName+" user = "+user);
		
		Properties props = new Properties();
		// Properties is a Hashtable and put throws NullPointerException on a null value. So trace,
		// opt and language must be non-null before any connection can be made.
		props.put("trace", this.trace);
        props.put("opt",this.opt);
        props.put("language",this.language);
        // A non-null argument is both sent and stored as the new default. A null argument leaves
        // the key out of props entirely: the stored value is not used as a fallback here, only by
        // the no-argument form.
        if (user != null) {
		    props.put("user",user);
		    this.user = user;
		}
        if (password != null) {
		    props.put("password",password);
		    this.password = password;
	    }
		
		// Guarded because a null value cannot be put into Properties.
		if (this.connectionAttribute != null)
			props.put("connectionAttribute",this.connectionAttribute);
		
		// Every call opens a new TPooledConnection; nothing is reused or cached in this class.
		TPooledConnection tConn = new TPooledConnection( this.databaseName, props);
		
		return tConn;
	}

    //----------------------------------------------------------
    /**
	 * Retrieves the log writer for this data source.
	 * @return the log writer for this data source or null if none is set.
     * @exception SQLException if a database access error occurs
     */
	public PrintWriter getLogWriter() throws SQLException {
		return this.log;
	}

    //----------------------------------------------------------
    /**
	 * Sets the log writer for this data source to the given java.io.PrintWriter object.
	 * @param out the new log writer
     * @exception SQLException if a database access error occurs
     */
	public void setLogWriter(PrintWriter out) throws SQLException {
		this.log = out;
	}

    //----------------------------------------------------------
    /**
	 * Gets the maximum time in seconds that this data source can wait while attempting to connect to a database.
	 * @return the data source login time limit
     * @exception SQLException if a database access error occurs
     */
	public int getLoginTimeout() throws SQLException {
		return this.timeout;
	}

    //----------------------------------------------------------
    /**
	 * Sets the maximum time in seconds that this data source will wait while attempting to connect to 
	 * a database.
	 * @param timeout the data source login time limit
     * @exception SQLException if a database access error occurs
     */
	public void setLoginTimeout(int timeout) throws SQLException {
		this.timeout = timeout;
	}

    //----------------------------------------------------------
    /**
	 * the method is not for public use.
	 * It is used to set the properties to the instance
	 * @param props properties
     */
	protected void setProperties(Hashtable props) {  
		// The table itself is kept, not a copy.
		this.hashtable = props;
	}

    //----------------------------------------------------------
    /**
	 * the method is not for public use.
	 * It is used to set the context
	 * @param context 
     */
	protected void setContext(Context context) {  
		this.context = context;
	}

    private void trace (String logString) {
		// Traces are written at WARNING level, so they appear whenever warnings are enabled.
		if (logger.isLoggable(Level.WARNING)) {
				logger.warning(logString);
		}
	}

}
