package com.zallador.tamino.db.api.connector;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TServerNotAvailableException;
import com.zallador.tamino.db.api.connector.spi.AbstractConnectionFactory;
import com.zallador.tamino.db.api.connector.spi.TaminoConnectionManager;
import com.zallador.tamino.db.api.connector.spi.TaminoConnectionRequestInfo;

import java.io.Serializable;

import javax.naming.Reference;
import javax.resource.Referenceable;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;

/**
 *
 * A <code>TaminoDataSource</code> object implementation used in the managed
 * environment.
 */

public class TaminoDataSourceImpl implements TaminoDataSource, Serializable, Referenceable {

    /**
     * connection factory responsible to produce connection to the Tamino server
     */
    private AbstractConnectionFactory cf;

    /**
     * connection manager responsible for connection pooling in a managed
     * environment or simple connections in a non-managed environment
     */
    private ConnectionManager cm;

    /**
     * JNDI Reference
     */
    private javax.naming.Reference reference;

    private static final String LOG_NAME = "com.zallador.tamino.db.api.connector.TaminoDataSourceImpl";
    private static Logger logger = LoggerFactory.getLogger(LOG_NAME);

    /**
     * With this constructor cf, cm and reference stay null.
     */
    public TaminoDataSourceImpl() {
        trace("in TaminoDataSourceImpl default constructor");
    }

    /**
     * Creates a new default data source object from the given connection
     * factory object. The connection manager object may be null, 
     * then it is automatically set to a TaminoConnectionManager defined 
     * in the Tamino API, in order to support non-managed environment. 
     *
     * @param cf  Reference to the connection factory.
     * @param cm  Reference to the connection manager,
     *            if null  then assume non-managed environment.
     */
    public TaminoDataSourceImpl(AbstractConnectionFactory cf, ConnectionManager cm) {
        trace("in TaminoDataSourceImpl(AbstractConnectionFactory cf, ConnectionManager cm)");

        this.cf = cf;

        // A null connection manager means a non-managed environment. Connections are then
        // allocated by the TaminoConnectionManager of this API instead of a container.
        if (cm == null) {
            trace("with connection manager, i.e. non-managed connection");
            this.cm = new TaminoConnectionManager();
        } else {
            trace("with connection manager, i.e. managed connection");
            this.cm = cm;
        }
    }

    /**
     * Attempts to establish a database connection based on user credentials
     * from the management connection factory.
     *
     * @return A new database connection handle.
     *
     * @throws TServerNotAvailableException Database server is not currently available.
     *
     * @see com.zallador.tamino.db.api.connector.TaminoDataSource#getConnection()
     */
    public TConnection getConnection() throws TServerNotAvailableException {
        trace("in getConnection()");

        // Uses the user name and password held by the connection factory. getConnection(String,
        // String) passes the caller's values through the same path instead.
        return getConnectionHandle(cf.getUserName(), cf.getPassword());
    }

    /**
     * Attempt to establish a database connection with given credentials.
     *
     * @param username The user's name.
     * @param password The user's password.
     *
     * @return A new database connection.
     * @throws TServerNotAvailableException Database server is not currently available.
     *
     * @see com.zallador.tamino.db.api.connector.TaminoDataSource#
     *      getConnection(java.lang.String, java.lang.String)
     */
    public TConnection getConnection(String username, String password) throws TServerNotAvailableException {
        trace("in getConnection(userName, password)");

        return getConnectionHandle(username, password);
    }

    /**
     * Get a connection handle from the connection manager.
     *
     * @return A new database connection.
     * @throws TServerNotAvailableException Database server is not currently available.
     */
    private TConnection getConnectionHandle(String username, String password) throws TServerNotAvailableException {

        trace("in getConnection( userName, password)");
        trace("userName   :" + username);
        // The password is never written to the log, only a mask.
        trace("password : ***");



        // prepare temp connection request
        TaminoConnectionRequestInfo tcri = new TaminoConnectionRequestInfo(username, password);

        // allocate connection, or throw exception
        try {
            // allocateConnection returns an Object. This cast expects the connection handle
            // created for this factory to implement TConnection.
            return (TConnection) cm.allocateConnection(cf, tcri);
        } catch (ResourceException e) {
            // Any allocation failure surfaces as TServerNotAvailableException, keeping only the
            // original message and not the cause.
            throw new TServerNotAvailableException("allocateConnection() failed: " + e.getMessage());
        }
    }

    /**
     * Returns the reference associated with this Referenceable.
     *
     */
    public Reference getReference()
    {
        // Null until setReference() is called. Used when this data source is bound through JNDI.
        return reference;
    }

    /**
     * Sets the reference associated with this Referenceable.
     *
     */
    public void setReference(Reference reference)
    {
        this.reference = reference;
    }

    /**
     * output of trace information.
     */
    private void trace(String msg) {
        if (logger.isLoggable(Level.INFO)) {
            logger.info(Integer.toHexString(this.hashCode()) + ": " + msg);
        }
    }
}
