package com.zallador.tamino.db.api.common;

/**
 * Utility class for string operations.
 *
 */
public class TString {

  /**
   * Returns the <code>string</code> itself or an empty <code>String</code> (""), if the <code>string</code> is a <code>null</code> pointer.
   *
   * @param string  The string to be "stringized".
   *
   * @return The <code>string</code> itself or an empty <code>String</code> (""), if the <code>string</code> is a <code>null</code> pointer.
   */
  public static final String stringize(String string) {
    // A non-null argument is returned as the same instance. For example, stringize(null) is "" and
    // stringize("a") is "a".
    return string == null ? "" : string;
  }
  /**
   * Returns true if the <code>string</code> is a <code>null</code> pointer or has no characters.
   *
   * @param string  The string to be checked.
   *
   * @return true if the <code>string</code> is <code>null</code> or "".
   */
  public static final boolean isEmpty(String string) {
    return string == null || string.length() == 0;
  }

  /**
   * Returns true if the <code>string</code> consists of one or more decimal digits only.
   *
   * @param string  The string to be checked.
   *
   * @return true if the <code>string</code> is a non-empty sequence of digits.
   */
  public static final boolean isNumber(String string) {
    if (isEmpty(string)) {
      return false;
    }
    for (int i = 0; i < string.length(); i++) {
      if (!Character.isDigit(string.charAt(i))) {
        return false;
      }
    }
    return true;
  }
}
