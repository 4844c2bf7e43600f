package com.zallador.tamino.db.api.accessor;

/**
 * Exception is thrown if there is an error during retrieve operation.
 * The exception contains the link to preceding exception which is responsible
 * for this exception to be thrown. This behavior allows to search down the
 * whole chain of exceptions.
 */
public class TRetrieveException extends TAccessorException {

  /**
   * Exception has a nested exception, which forced this exception to be thrown.
   *
   * @param msg describing the cause of this exception.
   * @param inner throwed exception which is causing current exception to
   * be thrown.
   */
  public TRetrieveException(String msg, java.lang.Exception inner) {
    super(msg, inner);
  }

  /**
   * Exception has a nested exception, which forced this exception to be thrown.
   *
   * @param inner throwed exception which is causing current exception to
   * be thrown.
   */
  public TRetrieveException(java.lang.Exception inner) {
    // The accessor wraps invocation and stream read failures with this constructor, without an
    // extra message.
    super(inner);
  }

  /**
   * This method allows to create quickly exception with a message specifying
   * its cause.
   *
   * @param msg describing the cause of this exception.
   */
  public TRetrieveException(String msg) {
    super(msg);
  }

  /**
   * Takes an access failure message instead of a nested exception or plain text.
   */
  public TRetrieveException(TAccessFailureMessage failure) {
    super(failure);
  }

}
