package com.zallador.tamino.db.api.connection;

/**
 * Type-safe enumeration of the three isolation levels UNPROTECTED, SHARED and PROTECTED, compared
 * by description.
 */
public final class TIsolationLevel
{
  /**
   * Private, so only the constants below are created from this class.
   */
  private TIsolationLevel(String a_description)
  {
    description = a_description;
  }

  /**
   * Rows read during a transaction are not locked by other transactions.
   * This is the weakest level of isolation. If it is used, the transactions of two concurrent connections may
   * be mutually conflicting, or a transaction may see uncommitted changes of another transaction.
   */
  public static final TIsolationLevel UNPROTECTED = new TIsolationLevel("unprotected");
  /**
   * Rows read during a transaction are locked for other transactions in shared mode.
   * Two transactions are conflicting, if they both want to update the same row.
   * If this isolation level is used, a certain amount of protection is provided against other
   * transactions and total isolation is prohibited. This is the default level.
   */
  public static final TIsolationLevel SHARED = new TIsolationLevel("shared");
  /**
   * Rows read during a transaction are locked for other transactions in protected mode.
   * Two transactions are conflicting, if at least one of them wants to update the same row.
   * If this transaction and other transactions using protected isolation level are both protected
   * at the same time, then the transactions of the two concurrent connections are effectively
   * isolated from each other, i.e. if the transaction is active, the document data cannot be
   * changed in any way by other transactions.
   */
  public static final TIsolationLevel PROTECTED = new TIsolationLevel("protected");
  //
  // Instance variables.
  //
  private String description;                             // The string denoting this constant, set in each instance constructor.

  //
  // Public region.
  //

  public String toString()
  {
    return description;
  }

  public boolean equals(Object obj)
  {
    boolean result;
    // Null and other types are never equal. Equal descriptions mean equal levels, which matches
    // hashCode.
    if (obj instanceof TIsolationLevel)
    {
      result = description.equals(((TIsolationLevel) obj).description);
    }
    else
    {
      result = false;
    }
    return result;
  }

  public int hashCode()
  {
    return description.hashCode();
  }

}
