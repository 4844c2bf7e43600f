/*
 * Exposes a TConnectionWrapper as a connector-architecture CCI Connection whose only working
 * operation is close. Requests for an interaction, a local transaction, metadata or result set
 * information each fail with NotSupportedException, so this handle serves only to release the
 * wrapped connection.
 */
package com.zallador.tamino.db.api.connector.cci;

import com.zallador.tamino.db.api.connection.TConnectionCloseException;
import com.zallador.tamino.db.api.connector.TConnectionWrapper;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.ResultSetInfo;

/**
 * The CCI connection handle of a managed connection. It wraps the
 * connection handle that the managed connection made for it; closing it
 * closes that handle.
 */
public class ConnectionImpl implements Connection {

    private TConnectionWrapper connection;

    public ConnectionImpl(TConnectionWrapper connection) {
        this.connection = connection;
    }

    /**
     * A TConnectionCloseException is turned into a ResourceException that carries only its
     * message; the original exception and its stack trace are not attached.
     */
    public void close() throws ResourceException {
        try {
            connection.close();
        } catch (TConnectionCloseException e) {
            throw new ResourceException(e.getMessage());
        }
    }

    /**
     * Thrown on every call, so a CCI client cannot run interactions through this handle.
     */
    public Interaction createInteraction() throws ResourceException {
        throw new NotSupportedException("interactions are not supported");
    }

    public LocalTransaction getLocalTransaction() throws ResourceException {
        throw new NotSupportedException("CCI local transactions are not supported");
    }

    public ConnectionMetaData getMetaData() throws ResourceException {
        throw new NotSupportedException("connection meta data is not supported");
    }

    public ResultSetInfo getResultSetInfo() throws ResourceException {
        throw new NotSupportedException("result sets are not supported");
    }
}
