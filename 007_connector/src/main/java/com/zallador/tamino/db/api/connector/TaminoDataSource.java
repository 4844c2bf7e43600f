package com.zallador.tamino.db.api.connector;

import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TServerNotAvailableException;

/**
 * A <code>TaminoDataSource</code> object is a factory of <code>TConnection
 * </code> objects.
 * @see     javax.sql.DataSource
 */

public interface TaminoDataSource {


    /**
     * Attempt to establish a database connection.
     *
     * @return A new database connection.
     *
     * @throws TServerNotAvailableException Database server is not currently
     * available.
     */
    TConnection getConnection() throws TServerNotAvailableException;


    /**
     * Attempt to establish a database connection with the specified credentials.
     *
     * @return A new database connection.
     *
     * @throws TServerNotAvailableException Database server is not currently
     * available.
     */
    TConnection getConnection(String name, String password) throws TServerNotAvailableException;

}
