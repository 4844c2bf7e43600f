/*
 * Constructors that pass a message, a cause, or both to TConnectionException; the TResourceId
 * forms use that resource's message content as the message text, optionally with a cause.
 */
package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.message.TResourceId;

public class TTransactionException extends TConnectionException {

  public TTransactionException(String message)
  {
    super(message);
  }


  public TTransactionException(String message, Exception e)
  {
    super(message, e);
  }

  public TTransactionException(Exception e)
  {
    super(e);
  }


  public TTransactionException(TResourceId messageId)
  {
    super(messageId.getResourceMessage().getMessageContent());
  }


  public TTransactionException(TResourceId messageId, Exception e)
  {
    super(messageId.getResourceMessage().getMessageContent(), e);
  }

}// of TTransactionException
