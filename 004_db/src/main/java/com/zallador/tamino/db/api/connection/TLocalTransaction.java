package com.zallador.tamino.db.api.connection;

/**
 * The transaction of a connection in local transaction mode, as returned by
 * <i>TConnection.useLocalTransactionMode()</i>.
 */
public interface TLocalTransaction extends TTransaction
{
  /**
   * Commit the transaction.
   *
   * @throws TTransactionException  if the server did not commit.
   */
  public void commit()
    throws TTransactionException;

  /**
   * Roll back the transaction.
   *
   * @throws TTransactionException  if the server did not roll back.
   */
  public void rollback()
    throws TTransactionException;
}
