package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * An exception that is thrown when a request to query data
 * could not be finished successfully.
 */
public class TXQueryException extends TAccessorException
{

  /**
   * Constructs a TXQueryException with the given detail message.
   *
   * @param msg The detailed error message.
   */
  public TXQueryException(String msg)
  {
    super(msg);
  }


  /**
   * Constructs a TXQueryException with the given detail message
   * and nested exception.
   *
   * @param msg The detailed error message.
   * @param ex  The exception that caused the error.
   */
  public TXQueryException(String msg, Exception ex)
  {
    // ex becomes the nested cause, and msg the detail text.
    super(msg, ex);
  }


  /**
   * Constructs a TXQueryException with no detail message and
   * nested exception.
   *
   * @param ex  The exception that caused the error.
   */
  public TXQueryException(Exception ex)
  {
    super(ex);
  }


  /**
   * Constructs a TXQueryException with the given Tamino message resource id.
   *
   * @param r The resource identifier of the detailed error message.
   */
  public TXQueryException(TResourceId r)
  {
    // The resource id is turned into its message text at construction, so r must not be null. Only
    // the text is kept.
    super(r.getResourceMessage().getMessageContent());
  }


  /**
   * Constructs a TXQueryException with the given Tamino message resource id
   * and nested exception.
   *
   * @param r The resource identifier of the detailed error message.
   * @param ex  The exception that caused the error.
   */
  public TXQueryException(TResourceId r, Exception ex)
  {
    // Same message resolution as the single-argument form, with ex kept as the cause.
    super(r.getResourceMessage().getMessageContent(), ex);
  }
}


// End of file TXQueryException.java
