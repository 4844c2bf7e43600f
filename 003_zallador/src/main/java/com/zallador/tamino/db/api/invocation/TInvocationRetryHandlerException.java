package com.zallador.tamino.db.api.invocation;

import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

/**
 * This exception will be thrown if any problem occurs during the {@link TInvocationRetryHandler} invocations
 * 
 *
 */
public class TInvocationRetryHandlerException extends TInvocationException {
  
  /**
   * Creates a {@link TInvocationRetryHandlerException} using the specified message and locale.
   *
   * @param message The message that describes this exception
   * @param locale The locale that can e.g. be used to fill the message
   */
  public TInvocationRetryHandlerException (String message, Locale locale) {
    super (message, locale);
  }
  
  public TInvocationRetryHandlerException (String message, Exception nestedException, Locale locale) {
    super (message, nestedException, locale);
  }
  
  public TInvocationRetryHandlerException (Exception nestedException, Locale locale) {
    super (nestedException, locale);
  } 
  
  
  /**
   * The resource id is resolved to message text immediately. Any parameters must be set on it
   * before construction.
   */
  public TInvocationRetryHandlerException (TResourceId resId, Locale locale) {
    super (resId.getResourceMessage().getMessageContent(), locale);
  }
  
  
  public TInvocationRetryHandlerException (TResourceId resId, Exception nestedException, Locale locale) {
    super (resId.getResourceMessage().getMessageContent(), nestedException, locale);
  }
  
  
  /**
   * Fixed serialization id for this exception type.
   */
  private static final long serialVersionUID = 1L;
  
}
