package com.zallador.tamino.db.api.common;

/**
 * An instance of this class is sufficient to identify and describe a failure with a different
 * return value then 'ok'. The information of this failure message is used to identify the type of
 * error and to describe it.
 * <p>
 */
public class TAccessFailureMessage implements TFailureMessage {
  /**
   * Creates a new instance depending on the given String parameters.
   *
   * @param returnValue    The returnValue with which the failure occurred.
   * @param code    The return Code of the failure.
   * @param messageText    The return MessageText of the failure.
   * @param messageLine    The return MessageLine of the failure.
   */
  public TAccessFailureMessage(String returnValue, String code, String messageText, String messageLine) {
    // Null arguments are stored as empty strings, so the getters, toString and matchesReturnValue
    // never see null. For example, a null code prints as "Code:" with nothing after it.
    this.returnValue = returnValue != null ? returnValue  : new String();
    this.code = code != null ? code  : new String();
    this.messageText = messageText != null ? messageText : new String();
    this.messageLine = messageLine != null ? messageLine : new String();
  }

  /**
   * Get the return value of the failure message.
   *
   * @return The return value of the failure message as a <code>String</code>.
   */
  public String getReturnValue() {
      return returnValue;
   }

  /**
   * Gets the Code of the failure message.
   *
   * @return The Code of the failure message as a <code>String</code>.
   */
  public String getCode() {
    return code;
  }

  /**
   * Gets the MessageText of the failure message.
   *
   * @return The MessageText of the failure message as a <code>String</code>.
   */
  public String getMessageText() {
    return messageText;
  }

  /**
   * Gets the MessageLine of the failure message.
   *
   * @return The MessageLine of the failure message as a <code>String</code>.
   */
  public String getMessageLine() {
    return messageLine;
  }

  /**
   * Returns the string representation of this instance.
   *
   * @return The string representation of this instance.
   */
  public String toString() {
    return new StringBuffer()
      .append("Access Failure:")
      .append("\nReturnValue:")
      .append(returnValue)
      .append("\nCode:")
      .append(code)
      .append("\nMessageText:")
      .append(messageText)
      .append("\nMessageLine:")
      .append(messageLine)
      .toString();
  }

  /**
   * Determines wether the return value of this failure message matches the given one.
   *
   * @param returnValue     The return value to match.
   * @return true The given return value matches the return value of this failure message.
   *         false The given return value doesn't match the return value of this failure message.
   */
  public boolean matchesReturnValue(String returnValue) {
    // This is an exact, case-sensitive comparison. A null argument always gives false, because the
    // stored return value is never null.
    return this.returnValue.equals(returnValue);
  }

  /**
   * Determines whether the return value of this failure message matches the inclusive range
   * between the two given return values.
   *
   * @param startValue The return value specifying the beginning the range.
   * @param endValue   The return value specifying the end of the range.
   * @return true The failure message return value lies within the range between the two given return values.
   *         false The failure message return vale is lower or higher than the given range.
   */
  public boolean matchesReturnValue(String startValue, String endValue) {
    // The range test compares parsed integers, not text, so "9" lies within "1".."10" even though
    // it sorts after "10" as a string.
    try {
      int beginNum = Integer.parseInt(startValue);
      int endNum   = Integer.parseInt(endValue);
      int returnValueNum = Integer.parseInt(returnValue);
      // Both bounds are inclusive. If the start is greater than the end, the result is always
      // false.
      return returnValueNum >= beginNum && returnValueNum <= endNum;
    } catch (NumberFormatException e) {
      // A bound or return value that is null or not numeric gives false instead of propagating the
      // exception.
      return false;
    }
  }


  private String returnValue = "";
  private String code        = "";
  private String messageText = "";
  private String messageLine = "";
}
