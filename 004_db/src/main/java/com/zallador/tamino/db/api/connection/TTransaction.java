package com.zallador.tamino.db.api.connection;

/**
 * A transaction of a connection, as returned by <i>TConnection.getTransaction()</i>.
 * The transaction modes (auto-commit, local, global) are transactions.
 *
 * @see TLocalTransaction
 * @see TGlobalTransaction
 */
public interface TTransaction
{
}
