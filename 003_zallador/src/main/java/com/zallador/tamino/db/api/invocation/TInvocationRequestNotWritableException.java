package com.zallador.tamino.db.api.invocation;

import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

/**
 * This exception will be thrown if the {@link TInvocationRequestWriter} could not write all necessary data to the invocation request.
 * 
 *
 * @see TInvocationRequestWriter
 */
public class TInvocationRequestNotWritableException extends TInvocationException {
  
  /**
   * Creates a {@link TInvocationRequestNotWritableException} using the specified message and locale.
   *
   * @param message The message that describes this exception
   * @param locale The locale that can e.g. be used to fill the message
   */
  public TInvocationRequestNotWritableException (String message, Locale locale) {
    super (message, locale);
  }
  
  public TInvocationRequestNotWritableException (String message, Exception nestedException, Locale locale) {
    super (message, nestedException, locale);
  }
  
  public TInvocationRequestNotWritableException (Exception nestedException, Locale locale) {
    super (nestedException, locale);
  } 
  
 
  /**
   * The resource id is turned into message text at once, so the exception keeps only the text. Any
   * parameters must be set on the id beforehand.
   */
  public TInvocationRequestNotWritableException (TResourceId resourceId, Locale locale) {
     super (resourceId.getResourceMessage().getMessageContent(), locale);
  }
  
  
  public TInvocationRequestNotWritableException (TResourceId resourceId, Exception nestedException, Locale locale) {
    super (resourceId.getResourceMessage().getMessageContent(), nestedException, locale);
  }
  
  
  
  /**
   * Fixed serialization id for this exception type.
   */
  private static final long serialVersionUID = 1L;
}
