package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TAdministrationAccessor;
import com.zallador.tamino.db.api.accessor.TNonXMLObjectAccessor;
import com.zallador.tamino.db.api.accessor.TSchemaDefinition2Accessor;
import com.zallador.tamino.db.api.accessor.TSchemaDefinition3Accessor;
import com.zallador.tamino.db.api.accessor.TStreamAccessor;
import com.zallador.tamino.db.api.accessor.TSystemAccessor;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;

/**
 * Basic interface for control the connection to a Tamino database.
 * Connection is a representation of session between this client and the server.
 * It is a gateway to all operations available to user.
 * Connection is a factory class for specialised accessors.
 */
public interface TConnection
{
    /**
     * Creates a <i>TStreamAccessor</i> and returns it.
     * @param	accessLocation		Path in the database.
     * @return  the accessor.
     *<p/>
     */
    public TStreamAccessor newStreamAccessor(TAccessLocation accessLocation);

    /**
     * Creates a <i>TNonXMLObjectAccessor</i> and returns it.
     * @param	accessLocation		Path in the database.
     * @return  the <i>TNonXmlObjectAccessor</i>.
     *<p/>
     */
    public TNonXMLObjectAccessor newNonXMLObjectAccessor(
        TAccessLocation accessLocation);

    /**
     * Creates a <i>TXmlObjectAccessor</i> and returns it.
     * @param	accessLocation		Path in the database.
     * @param	xmlObjectModel		object model for the objects in the database.
     * @return  the <i>TXmlObjectAccessor</i>. 
     *<p/>
     */
    public TXMLObjectAccessor newXMLObjectAccessor(
        TAccessLocation accessLocation,
        Object xmlObjectModel);

    /**
     * Creates a <i>TSchemaDefinition2Accessor</i> and returns it.
     * @param	xmlObjectModel		object model for the schema objects.
     * @return  the <i>TSchemaDefinition2Accessor</i>. 
     *<p/>
     */
    public TSchemaDefinition2Accessor newSchemaDefinition2Accessor(
        Object xmlObjectModel);

    /**
     * Creates a <i>TSchemaDefinition3Accessor</i> and returns it.
     * @param	xmlObjectModel		object model for the schema objects.
     * @return  the <i>TSchemaDefinition3Accessor</i>. 
     *<p/>
     */
    public TSchemaDefinition3Accessor newSchemaDefinition3Accessor(
        Object xmlObjectModel);

    /**
     * Creates a <i>TSystemAccessor</i> and returns it.
     * @return  the <i>TSystemAccessor</i>. 
     *<p/>
     */
    public TSystemAccessor newSystemAccessor();

    /**
     * Creates a <i>TAdministrationAccessor</i> and returns it.
     * @return  the <i>TAdministrationAccessor</i>. 
     *<p/>
     */
    public TAdministrationAccessor newAdministrationAccessor();

    /**
     * Use autocommit mode.
     *<p/>
     */
    public void useAutoCommitMode() throws TTransactionModeChangeException;

    /**
     * Returns true if this connection is in autocommit mode
     * <p/>
     * @return true if this connection is in autocommit mode
     *<p/>
     */
    public boolean usesAutoCommitMode();

    /**
     * Use local transaction mode.
     * @return  the <i>TLocalTransaction</i>.
     *<p/>
     */
    public TLocalTransaction useLocalTransactionMode()
        throws TTransactionModeChangeException;

    /**
     * Returns true if this connection is in local transaction mode
     * <p/>
     * @return true if this connection is in local transaction mode
     *<p/>
     */
    public boolean usesLocalTransactionMode();

    /**
     * Returns the current transaction of this connection.
     * @return  the <i>TTransaction</i>.
     *<p/>
     */
    public TTransaction getTransaction();

    /**
     * Resets this Connection to its default states. The Connection will be
     * in Auto Commit Mode and the transaction parameters are reset.
     *<p/>
     */
    public void reset() throws TTransactionModeChangeException;
    
    /**
     * Sets the default isolation level.
     * <p/>
     * @param	level		Level of isolation.
     *<p/>
     */
    public void setIsolationLevel(TIsolationLevel level);

    /**
     * Returns the default isolation level.
     * <p/>
     * @return the isolation level for this connection.
     *<p/>
     */
    public TIsolationLevel getIsolationLevel();

    /**
     * Sets the lockwait mode for this Connection.
     * <p/>
     * @param	mode		Lockwait mode.
     *<p/>
     */
    public void setLockwaitMode(TLockwaitMode mode);

    /**
     * Returns the lockwait mode for this Connection.
     * <p/>
     * @return the lockwait mode for this connection.
     *<p/>
     */
    public TLockwaitMode getLockwaitMode();

    /**
     * Sets the isolation degree for this Connection.
     * <p/>
     * @param	degree		Degree of isolation.
     *<p/>
     */
    public void setIsolationDegree(TIsolationDegree degree);

    /**
     * Returns the isolation degree for this Connection.
     * <p/>
     * @return the isolation degree for this connection.
     *<p/>
     */
    public TIsolationDegree getIsolationDegree();

    /**
     * Sets the lock mode for this Connection.
     * <p/>
     * @param	mode			Lock mode.
     *<p/>
     */
    public void setLockMode(TLockMode mode);

    /**
     * Returns the lock mode for this Connection.
     * <p/>
     * @return the lock mode for this connection.
     *<p/>
     */
    public TLockMode getLockMode();

    /**
     * Closes this connection.
     * <p/>
     */
    public void close() throws TConnectionCloseException;

    /**
     * Check if this connection is closed.
     * @return  boolean value indicating the state of the Connection.
     *<p/>
     */
    public boolean isClosed();
}
