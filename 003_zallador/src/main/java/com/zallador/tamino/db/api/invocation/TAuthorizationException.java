package com.zallador.tamino.db.api.invocation;

import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

/**
 * A TAuthorizationException may be thrown if a user has no rights to access a database service or if the user has
 * specified wrong login data.
 */
public class TAuthorizationException
    extends TInvocationException {

  private static final long serialVersionUID = 1L;

  /**
   * Standard constructor used for creating an exception with the given errorMessage
   *
   * @param errorMessage The error message.
   */
  public TAuthorizationException(String errorMessage, Locale locale) {
    super(errorMessage, locale);
  }

  /**
   * Constructor used for creating an exception as subexception of another exception.
   *
   * @param errorMessage The error message.
   * @param nestedException The other exception from which this exception has been caused (subexception).
   */
  public TAuthorizationException(String errorMessage, Exception nestedException, Locale locale) {
    super(errorMessage, nestedException, locale);
  }

  /**
   * Constructor used for creating an exception as subexception of another exception.
   * Message will be taken from the other exception.
   *
   * @param nestedException The other exception from which this exception has been caused (subexception).
   */
  public TAuthorizationException(Exception nestedException, Locale locale) {
    super(nestedException, locale);
  }

  /**
    * Standard constructor used for creating an exception with the given resource identifier
    *
    * @param resourceId The resource identifier.
    */
   public TAuthorizationException(TResourceId resourceId, Locale locale) {
     // The message text is taken from the resource at construction, so the locale argument does
     // not choose it. A null resourceId throws NullPointerException.
     super(resourceId.getResourceMessage().getMessageContent(), locale);
   }

   /**
    * Constructor used for creating an exception as subexception of another exception.
    *
    * @param resourceId The resource identifier.
    * @param nestedException The other exception from which this exception has been caused (subexception).
    */
   public TAuthorizationException(TResourceId resourceId, Exception nestedException, Locale locale) {
     // Same as above, keeping the nested exception as cause.
     super(resourceId.getResourceMessage().getMessageContent(), nestedException, locale);
   }
  
}
