package com.zallador.tamino.db.api.connection;

/**
 * The transaction of a connection in global transaction mode, as returned by
 * <i>TConnection.useGlobalTransactionMode(TGlobalTransactionSpecifier)</i>.
 */
public interface TGlobalTransaction extends TTransaction
{
}
