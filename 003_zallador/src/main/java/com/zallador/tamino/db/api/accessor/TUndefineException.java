package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

/**
 * Thrown by the undefine operations. It adds no state beyond TAccessorException.
 */
public class TUndefineException extends TAccessorException {

  /**
   * serial version UID
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor method. This method expects an error message.
   * 
   * @param message is the default message string for reporting errors.
   */
  public TUndefineException(String message, Locale locale) {
    super(message, locale);
  }

  /**
   * Constructor method. This method expects an error message and is prepared for chained exceptions.
   * 
   * @param message is the default message string for reporting errors.
   * @param e is the instance of the Exception that was thrown first
   */
  public TUndefineException(String message, Exception e, Locale locale) {
    super(message, e, locale);
  }

  /**
   * Constructor method. This method is prepared for chained exceptions.
   * 
   * @param e is the instance of the Exception that was thrown first
   */
  public TUndefineException(Exception e, Locale locale) {
    super(e, locale);
  }

  /**
   * Constructor method. This method expects an error resource id.
   * 
   * @param resourceId is the resource id for reporting errors.
   */
  public TUndefineException(TResourceId resourceId, Locale locale) {
    // The message text is resolved from the resource id right away, so resourceId must not be
    // null. The id itself is not kept.
    super(resourceId.getResourceMessage().getMessageContent(), locale);
  }

  /**
   * Constructor method. This method expects an error resource id and is prepared for chained exceptions.
   * 
   * @param resourceId is the resource id for reporting errors.
   * @param e is the instance of the Exception that was thrown first
   */
  public TUndefineException(TResourceId resourceId, Exception e, Locale locale) {
    // Same resolution as above, with the causing exception kept for chaining.
    super(resourceId.getResourceMessage().getMessageContent(), e, locale);
  }
}
