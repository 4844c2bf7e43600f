package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * An exception thrown when a request to update data
 * could not be finished successfully.
 */
public class TUpdateException extends TAccessorException
{

  /**
   * Constructs a TUpdateException with the given detail message.
   *
   * @param msg The detailed error message.
   */
  public TUpdateException(String msg)
  {
    super(msg);
  }


  /**
   * Constructs a TUpdateException with the given detail message
   * and nested exception.
   *
   * @param msg The detailed error message.
   * @param ex  The exception that caused the error.
   */
  public TUpdateException(String msg, Exception ex)
  {
    // ex becomes the nested cause, and msg the detail text.
    super(msg, ex);
  }


  /**
   * Constructs a TUpdateException with no detail message and
   * nested exception.
   *
   * @param ex  The exception that caused the error.
   */
  public TUpdateException(Exception ex)
  {
    super(ex);
  }


  /**
   * Constructs a TUpdateException with the given Tamino message resource id.
   *
   * @param r The resource identifier of the detailed error message.
   */
  public TUpdateException(TResourceId r)
  {
    // The resource id is turned into its message text at construction, so r must not be null. Only
    // the text is kept.
    super(r.getResourceMessage().getMessageContent());
  }


  /**
   * Constructs a TUpdateException with the given Tamino message resource id
   * and nested exception.
   *
   * @param r The resource identifier of the detailed error message.
   * @param ex  The exception that caused the error.
   */
  public TUpdateException(TResourceId r, Exception ex)
  {
    // Same message resolution as the single-argument form, with ex kept as the cause.
    super(r.getResourceMessage().getMessageContent(), ex);
  }
}


// End of file TUpdateException.java
