package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.common.TException;

/**
 * This exception covers specific problems when reading from a TInputStream and building the Tamino XML Server
 * response structure from the contents.
 * @see TInputStreamInterpreter
 */
public class TResponseBuildException extends TException
{

  /**
   * Create the exception with an error text and its nested Exception.
   */
  public TResponseBuildException(String message, Exception nestedException)
  {
    super(message, nestedException);
  }

  /**
   * Wraps an underlying cause without adding a message of its own.
   */
  public TResponseBuildException(Exception nestedException)
  {
    super(nestedException);
  }

  /**
   * For build problems detected directly, with no underlying exception.
   */
  public TResponseBuildException(String message)
  {
    super(message);
  }

}
