package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * This exception is thrown when the processing of an xquery() operation
 * fails.
 * 
 */
public class TXQueryException extends TAccessorException {

  /**
   * Constructs an <code>TXQueryException</code> with the specified 
   * detail message. The detail message should be an appropriate message 
   * to show the end user.
   *
   * @param message  a message describing the exception. The detail 
   *           message should be an appropriate message to show the end user.
   *           A detail message is a <code>String</code> that communicates the 
   *           reason for the exception.
   */
  public TXQueryException(String message) {
    // The message text is used as given, with no resource lookup.
    super(message);
  }


    /**
     * Constructs a <code>TXQueryException</code> with the specified detail
     * message and cause. The detail message should be an appropriate message
     * to show the end user.
     *
     * @param message  a message describing the exception. The detail
     *           message should be an appropriate message to show the end
     * user. A detail message is a <code>String</code> that communicates the
     * reason for the exception.
     * @param cause    the cause.
     */
    public TXQueryException(String message, Exception cause) {
      super(message, cause);
    }


  /**
   * Constructs an <code>TXQueryException</code> with the specified cause.
   *
   * @param internal  the reason for throwing the exception.
   */
  public TXQueryException(Exception internal) {
    super(internal);
  }


    /**
     * Constructor taking a <code>TResourceId</code> as argument.
     *
     * @param messageId the id of the message to be used as detail message.
     */
    public TXQueryException(TResourceId messageId) {
        // The detail text is looked up when the exception is built. A null messageId throws
        // NullPointerException here, before the exception exists.
        super(messageId.getResourceMessage().getMessageContent());
    }


    /**
     * Constructor taking a <code>TResourceId</code> as argument.
     *
     * @param messageId the id of the message to be used as detail message.
     * @param cause     the cause.
     */
    public TXQueryException(TResourceId messageId, Exception cause) {
        // Same lookup as the constructor above, with the cause kept for chaining.
        super(messageId.getResourceMessage().getMessageContent(), cause);
    }

}
