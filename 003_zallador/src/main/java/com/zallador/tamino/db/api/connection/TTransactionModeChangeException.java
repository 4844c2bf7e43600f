/*
 * Constructors that forward to TTransactionModeException, either with a message, a cause, or both;
 * the TResourceId forms look up the resource message and use its content as the text, so callers
 * can pass a message id instead of a string.
 */
package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * the change from one supported transaction mode to another one fails.
 *
 *
 * @see TTransactionModeException
 */

public class TTransactionModeChangeException extends TTransactionModeException {

  public TTransactionModeChangeException(String message)
  {
    super(message);
  }


  public TTransactionModeChangeException(String message, Exception e)
  {
    super(message, e);
  }

  public TTransactionModeChangeException(Exception e)
  {
    super(e);
  }


  public TTransactionModeChangeException(TResourceId messageId)
  {
    super(messageId.getResourceMessage().getMessageContent());
  }


  public TTransactionModeChangeException(TResourceId messageId, Exception e)
  {
    super(messageId.getResourceMessage().getMessageContent(), e);
  }

}
