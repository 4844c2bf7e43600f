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
}
