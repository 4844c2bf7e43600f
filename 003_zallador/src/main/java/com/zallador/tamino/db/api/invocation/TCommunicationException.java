package com.zallador.tamino.db.api.invocation;

import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

/**
 * A TCommunicationException may be thrown if there is a (temporarly) problem regarding the physical communication
 * between the Client (Java) API-Layer and the Tamino Automation Server.
 */
public class TCommunicationException
    extends TInvocationException {

  /**
   * Thrown by checkServerAvailabilityAndVersion when the ping fails, with the original invocation
   * exception nested.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Standard constructor used for creating an exception with the given errorMessage
   *
   * @param errorMessage The error message
   * @param locale Locale
   */
  public TCommunicationException(String errorMessage, Locale locale) {
    super(errorMessage, locale);
  }

  /**
   * Constructor used for creating an exception as subexception of another exception.
   *
   * @param errorMessage The error message.
   * @param nestedException The other exception from which this exception has been caused (subexception).
   * @param locale Locale 
   */
  public TCommunicationException(String errorMessage, Exception nestedException, Locale locale) {
    super(errorMessage, nestedException, locale);
  }

  /**
   * Constructor used for creating an exception as subexception of another exception.
   * Message will be taken from the other exception.
   *
   * @param nestedException The other exception from which this exception has been caused (subexception).
   * @param locale LOcale
   */
  public TCommunicationException(Exception nestedException, Locale locale) {
    super(nestedException, locale);
  }
  
  
  /**
   * Constructor with resource identifier
   * 
   * @param resourceId Resource id
   * @param locale Locale
   */
  public TCommunicationException(TResourceId resourceId, Locale locale) {
    // Resolves the resource message immediately; a null resourceId throws NullPointerException
    // before the superclass runs.
    super(resourceId.getResourceMessage().getMessageContent(), locale);
  }
  
  /**
   * Constructor with resource identifier
   * 
   * @param resourceId Resource id
   * @param nestedException An other nested exception
   * @param locale Locale
   */
  public TCommunicationException(TResourceId resourceId, Exception nestedException, Locale locale) {
    // Same resolution as above, keeping the nested exception as cause.
    super(resourceId.getResourceMessage().getMessageContent(), nestedException, locale);
  }

}
