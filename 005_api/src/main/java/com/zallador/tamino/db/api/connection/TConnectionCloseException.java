package com.zallador.tamino.db.api.connection;

/**
 * An instance of this class indicates that a connection close exception occurred.
 * <p>
 * It can be used to provide more information about the failure than returned by the
 * nested exception, especially if there are more then one nested exception.
 *
 * <p>
 */
public class TConnectionCloseException extends TConnectionException {
  /**
   * There is no failure-message constructor here, so getFailureMessage can only find one through a
   * nested TException.
   */
  public TConnectionCloseException(String message, Exception nestedException) {
    super(message, nestedException);
  }
  public TConnectionCloseException(Exception nestedException) {
    super(nestedException);
  }

  public TConnectionCloseException(String message) {
    super(message);
  }
}
