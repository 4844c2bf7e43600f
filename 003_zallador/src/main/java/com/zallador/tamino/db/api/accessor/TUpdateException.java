package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

/**
 * Thrown by update operations. It adds no state beyond TAccessorException.
 */
public class TUpdateException extends TAccessorException {

  /**
   * serial version UID
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor method. This method expects an error message.
   * 
   * @param message is the default message string for reporting errors.
   */
  public TUpdateException(String message, Locale locale) {
    super(message, locale);
  }

  /**
   * Constructor method. This method expects an error message and is prepared for chained exceptions.
   * 
   * @param message is the default message string for reporting errors.
   * @param e is the instance of the Exception that was thrown first
   */
  public TUpdateException(String message, Exception e, Locale locale) {
    super(message, e, locale);
  }

  /**
   * Constructor method. This method is prepared for chained exceptions.
   * 
   * @param e is the instance of the Exception that was thrown first
   */
  public TUpdateException(Exception e, Locale locale) {
    super(e, locale);
  }

  /**
   * Constructor method. This method expects an error resource id.
   * 
   * @param resourceId is the resource id for reporting errors.
   */
  public TUpdateException(TResourceId resourceId, Locale locale) {
    // The message text is resolved from the resource id at construction, so resourceId must not be
    // null.
    super(resourceId.getResourceMessage().getMessageContent(), locale);
  }

  /**
   * Constructor method. This method expects an error resource id and is prepared for chained exceptions.
   * 
   * @param resourceId is the resource id for reporting errors.
   * @param e is the instance of the Exception that was thrown first
   */
  public TUpdateException(TResourceId resourceId, Exception e, Locale locale) {
    // Same resolution as above, with the causing exception kept for chaining.
    super(resourceId.getResourceMessage().getMessageContent(), e, locale);
  }
}
