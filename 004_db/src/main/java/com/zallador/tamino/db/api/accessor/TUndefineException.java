package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * An exception that is thrown when a request to undefine data
 * could not be finished successfully.
 */
public class TUndefineException extends TAccessorException
{

  /**
   * Constructs a TUndefineException with the given detail message.
   *
   * @param msg The detailed error message.
   */
  public TUndefineException(String msg)
  {
    super(msg);
  }


  /**
   * Constructs a TUndefineException with the given detail message
   * and nested exception.
   *
   * @param msg The detailed error message.
   * @param ex  The exception that caused the error.
   */
  public TUndefineException(String msg, Exception ex)
  {
    // ex becomes the nested cause, and msg the detail text.
    super(msg, ex);
  }


  /**
   * Constructs a TUndefineException with no detail message and
   * nested exception.
   *
   * @param ex  The exception that caused the error.
   */
  public TUndefineException(Exception ex)
  {
    super(ex);
  }


  /**
   * Constructs a TUndefineException with the given Tamino message resource id.
   *
   * @param r The resource identifier of the detailed error message.
   */
  public TUndefineException(TResourceId r)
  {
    // The resource id is turned into its message text here, so r must not be null. Only the text
    // is kept, not the id.
    super(r.getResourceMessage().getMessageContent());
  }


  /**
   * Constructs a TUndefineException with the given Tamino message resource id
   * and nested exception.
   *
   * @param r The resource identifier of the detailed error message.
   * @param ex  The exception that caused the error.
   */
  public TUndefineException(TResourceId r, Exception ex)
  {
    // Same message resolution as the single-argument form, with ex kept as the cause.
    super(r.getResourceMessage().getMessageContent(), ex);
  }
}


// End of file TUndefineException.java
