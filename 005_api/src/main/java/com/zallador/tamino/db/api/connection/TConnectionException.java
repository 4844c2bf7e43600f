package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.common.TException;

/**
 * An instance of this exception is used in case of failures at or with the connection to the Tamino Server.
 * Further information about the failed activity can be retrieved by calling <link to method>getFailureMessage().
 * <p>
 *
 */
public class TConnectionException extends TException {
  /**
   * There is no failure-message constructor here, so getFailureMessage can only find one through a
   * nested TException.
   */
  public TConnectionException(String message, Exception nestedException) {
    super(message, nestedException);
  }
  public TConnectionException(Exception nestedException) {
    super(nestedException);
  }

  public TConnectionException(String message) {
    super(message);
  }
}
