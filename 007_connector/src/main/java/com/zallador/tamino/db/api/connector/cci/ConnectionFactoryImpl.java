package com.zallador.tamino.db.api.connector.cci;

import com.zallador.tamino.db.api.connector.spi.AbstractConnectionFactory;
import com.zallador.tamino.db.api.connector.spi.TaminoConnectionManager;

import javax.naming.Reference;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.spi.ConnectionManager;

/**
 * The CCI connection factory a managed connection factory with CCI support
 * hands to the container. Its connections are the CCI handles of the managed
 * connections, allocated through the connection manager.
 */
public class ConnectionFactoryImpl implements ConnectionFactory {

    private AbstractConnectionFactory cf;

    private ConnectionManager cm;

    private Reference reference;

    /**
     * Creates a factory for the non-managed environment, allocating through a
     * TaminoConnectionManager.
     */
    public ConnectionFactoryImpl(AbstractConnectionFactory cf) {
        this(cf, null);
    }

    /**
     * Creates a factory allocating through the given connection manager, or
     * through a TaminoConnectionManager if it is null.
     */
    public ConnectionFactoryImpl(AbstractConnectionFactory cf, ConnectionManager cm) {
        this.cf = cf;
        this.cm = (cm == null) ? new TaminoConnectionManager() : cm;
    }

    /**
     * Gets a connection with the credentials of the managed connection factory.
     */
    public Connection getConnection() throws ResourceException {
        return (Connection) cm.allocateConnection(cf, null);
    }

    public Connection getConnection(ConnectionSpec spec) throws ResourceException {
        throw new NotSupportedException("connection specs are not supported");
    }

    public RecordFactory getRecordFactory() throws ResourceException {
        throw new NotSupportedException("records are not supported");
    }

    public ResourceAdapterMetaData getMetaData() throws ResourceException {
        throw new NotSupportedException("resource adapter meta data is not supported");
    }

    public Reference getReference() {
        return reference;
    }

    public void setReference(Reference reference) {
        this.reference = reference;
    }
}
