package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.io.TStreamHeader;

import java.util.EventObject;

/**
 * Specifies transaction mode-related events within a connection.
 * </P>  
 * @see TTransactionModeListener#transactionModeChanged(TTransactionModeEvent)
 * @see TTransactionMode
 * @see TTransactionModeCoordinator
 */
public class TTransactionModeEvent extends EventObject
{
    /**
     * Stream header of the instance that took action leading to the transaction mode event. Will be null in case of synchronous events.
     * </P>
     */
    private TStreamHeader streamHeader = null;
    
    /**
     * Stored as given without checks; getDocument returns this same reference.
     */
    private Object document = null;
    
    /**
     * Creates a transaction mode event based on the instance source that has caused transaction mode effects.
     * </P>
     * @param source Source that effected the transaction mode-related change. 
     */
    public TTransactionModeEvent(Object source, TStreamHeader streamHeader, Object document)
    {
        // EventObject rejects a null source with IllegalArgumentException, so every event needs a
        // non-null source.
        super(source);
        this.streamHeader = streamHeader;
        this.document = document;
    }

    /**
     * Returns stream header of the instance that took action leading to the transaction mode change.
     * </P>
     * @return Stream header that led to a transaction mode change. Will be null in case of synchronous events.
     */
    public TStreamHeader getStreamHeader()
    {
        return this.streamHeader;
    }

    
    /**
     * Returns the document given at construction time.
     * </P>
     * @return Document associated with the transaction mode change.
     */
    public Object getDocument()
    {
        return this.document;
    }
}
