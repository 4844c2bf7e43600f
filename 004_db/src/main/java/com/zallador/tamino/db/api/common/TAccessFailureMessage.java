package com.zallador.tamino.db.api.common;

/**
 * This Interface is  used to handle Tamino access failures.
 * The underlying exception does not know, who throws the message, Tamino server,
 * resolver or XML server plug-in.
 */
public interface TAccessFailureMessage
{

  /**
   * Returns the return value of the Access Failure.
   * The return value contains an integer which has
   * values between 0 and 255.
   */
  public abstract String getReturnValue();

  /**
   * Returns the code the Access Failure.
   * The code consists of four upper case letters which
   * describe the component.
   */
  public abstract String getCode();

  /**
   * Returns the text the Access Failure.
   * The text contains a non-blank character sequence.
   */
  public abstract String getMessageText();

  /**
   * Returns the line of the Access Failure.
   * The line indicates the line of the history for
   * complex commands.
   */
  public abstract String getMessageLine();

  /**
   * Tells whether the return value equals the given string.
   */
  public abstract boolean matchesReturnValue(String returnValueToMatch);

  /**
   * Returns whether the return value is in the given range.
   *
   * @param first the begin of the range.
   * @param last the end of the range.
   * @return if first and last are valid numbers and if the return value is in the range
   */
  public abstract boolean matchesReturnValue(String first, String last);

}
