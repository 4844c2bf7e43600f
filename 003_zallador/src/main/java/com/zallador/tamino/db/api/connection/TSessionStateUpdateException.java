/*
 * Constructors that pass a message, a cause, or both to TConnectionException; the TResourceId
 * forms use that resource's message content as the text. TSessionState.update throws it when
 * incoming session values are rejected.
 */
package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.message.TResourceId;

public class TSessionStateUpdateException extends TConnectionException {

  public TSessionStateUpdateException(String message)
  {
    super(message);
  }

  public TSessionStateUpdateException(String message, Exception e)
  {
    super(message, e);
  }

  public TSessionStateUpdateException(Exception e)
  {
    super(e);
  }

  public TSessionStateUpdateException(TResourceId messageId)
  {
    super(messageId.getResourceMessage().getMessageContent());
  }

  public TSessionStateUpdateException(TResourceId messageId, Exception e)
  {
    super(messageId.getResourceMessage().getMessageContent(), e);
  }
}
