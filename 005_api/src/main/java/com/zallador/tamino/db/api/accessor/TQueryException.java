package com.zallador.tamino.db.api.accessor;

/**
 * Exception is thrown if there is an error during query operation.
 * The exception contains the link to preceding exception which is responsible
 * for this exception to be thrown. This behavior allows to search down the
 * whole chain of exceptions.
 */
public class TQueryException extends TAccessorException {

  /**
   * Exception has a nested exception, which forced this exception to be thrown.
   *
   * @param msg describing the cause of this exception.
   * @param inner throwed exception which is causing current exception to
   * be thrown.
   */
  public TQueryException(String msg, java.lang.Exception inner) {
    super(msg, inner);
  }

  /**
   * Exception has a nested exception, which forced this exception to be thrown.
   *
   * @param inner throwed exception which is causing current exception to
   * be thrown.
   */
  public TQueryException(java.lang.Exception inner) {
    // The accessor wraps invocation and response build failures with this constructor, without an
    // extra message.
    super(inner);
  }

  /**
   * This method allows to create quickly exception with a message specifying
   * its cause.
   *
   * @param msg describing the cause of this exception.
   */
  public TQueryException(String msg) {
    super(msg);
  }

  /**
   * Takes an access failure message instead of a nested exception or plain text.
   */
  public TQueryException(TAccessFailureMessage failure) {
    super(failure);
  }

}
