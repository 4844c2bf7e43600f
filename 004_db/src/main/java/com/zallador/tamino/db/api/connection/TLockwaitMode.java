package com.zallador.tamino.db.api.connection;

/**
 * Describes a lock-wait mode.
 */
public final class TLockwaitMode {

	/**
	 * Private, so YES and NO are the only instances created here.
	 */
	private TLockwaitMode(String a_description)
  {
		description = a_description;
	}

  /**
   * Block until the resource becomes available (in shared or protected mode).
  */
  public static final TLockwaitMode YES = new TLockwaitMode("yes");
  /**
   * Do not block if the resource you want to access is locked by
   * another transaction (in shared or protected mode).
   * If a timestamp is given and the block time has elapsed then end with an error code,
   * otherwise return immediately without any error indication.
   * The behaviour when exercising conflicting requests is
   * specified by the conflict resolution parameter.
   */
  public static final TLockwaitMode NO = new TLockwaitMode("no");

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
    // Returns "yes" or "no".
    return description;
  }

  /**
   * Compares the given object with <tt>this</tt> object
   * under the equals-relation, and returns
   * <tt>true</tt> if the two objects are equal and <tt>false</tt> otherwise.
   * Two objects are equal according to the equals-relation if their descriptions are equal.
   *
   * @param obj an object
   * @return <tt>true</tt> if the given object and <tt>this</tt> object are equal according to the equals-relation, <tt>false</tt> otherwise.
   */
  public boolean equals(Object obj)
  {
    boolean result;
    // Compared by description. Null or other types give false, which keeps equals consistent with
    // hashCode.
    if (obj instanceof TLockwaitMode)
    {
      result = description.equals(((TLockwaitMode) obj).description);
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
