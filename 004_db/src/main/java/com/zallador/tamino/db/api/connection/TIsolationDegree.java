package com.zallador.tamino.db.api.connection;

/**
 * Represents the degree of isolation used by a connection in its transaction.
 */
public final class TIsolationDegree
{
  /**
   * Private, so no instances beyond the six public constants below can be created from outside
   * this class.
   */
  private TIsolationDegree(String a_description)
  {
    description = a_description;
  }

  /**
   * A read operation in a transaction may be repeated another time
   * with different results, even though the cursor position has not
   * been moved. This normally is done if only PROTECTED write
   * locks are involved.
   */
  public static final TIsolationDegree UNCOMMITTED_DOCUMENT = new TIsolationDegree("uncommittedDocument");
  /**
   * A query returns the documents that were in the container when the query was executed.
   * Updates committed by other transactions during a user's query evaluation will not be visible
   * (except, if the other transaction modified the data that satisfies the user's query predicate).
   * But documents inserted into the container by another transaction cannot be seen.
   * This is the default isolation degree of a transaction.
   */
  public static final TIsolationDegree COMMITTED_COMMAND = new TIsolationDegree("committedCommand");
  /**
   * A document that was retrieved via the command cursor during a read TAccessor statement was not
   * updated by another transaction before the query ends.
   */
  public static final TIsolationDegree STABLE_CURSOR = new TIsolationDegree("stableCursor");
  /**
   * A document in a transaction cannot be read by other transactions. This is done by using SHARED locks.
   */
  public static final TIsolationDegree STABLE_DOCUMENT = new TIsolationDegree("stableDocument");
  /**
   * No read operation returns a document that cannot be securely reproduced/repeated.
   * Modifications by other transactions, which were committed in the meantime, are NOT visible.
   * This requires SHARED or PROTECTED locks. This is the full isolation level.
   */
  public static final TIsolationDegree SERIALIZABLE = new TIsolationDegree("serializable");
  /**
   * Any write/read/delete lock request is granted without conflict checking.
   */
  public static final TIsolationDegree NONE = new TIsolationDegree("none");
  //
  // Instance variables.
  //
  private String description;                             // The string denoting this constant, set in each instance constructor.

  //
  // Public region.
  //

  /**
   * Converts this object to a Java string.
   * The object is converted to a Java string according to the following scheme:
   * <tt><i>description</i></tt>.
   *
   * @return this object as a Java string.
   */
  public String toString()
  {
    // Returns the description string, e.g. "committedCommand" for COMMITTED_COMMAND.
    return description;
  }

  /**
   * Compares the given object with <tt>this</tt> object
   * under the equals-relation, and returns
   * <tt>true</tt> if the two objects are equal and <tt>false</tt> otherwise.
   * Two objects are equal according to the equals-relation if their descriptions are equal, i.e.
   *
   * @param obj an object
   * @return <tt>true</tt> if the given object and <tt>this</tt> object are equal according to the equals-relation, <tt>false</tt> otherwise.
   */
  public boolean equals(Object obj)
  {
    boolean result;
    // Equality rests on the description alone, so it agrees with hashCode. Any object that is not
    // a TIsolationDegree, null included, is unequal.
    if (obj instanceof TIsolationDegree)
    {
      result = description.equals(((TIsolationDegree) obj).description);
    }
    else
    {
      result = false;
    }
    return result;
  }

  /**
   * Derived from the same description as equals, so equal degrees hash alike.
   */
  public int hashCode()
  {
    return description.hashCode();
  }

}
