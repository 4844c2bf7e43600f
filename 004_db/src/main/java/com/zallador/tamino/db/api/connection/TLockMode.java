package com.zallador.tamino.db.api.connection;

/**
 * Describes a locking mode.
 */
public final class TLockMode {

	/**
	 * Private, so UNPROTECTED, SHARED and PROTECTED are the only lock modes created here.
	 */
	private TLockMode(String a_description)
  {
		description = a_description;
	}

  /**
   * No locks are set.
   * Selecting a document, inserting, modifying, deleting or rejecting a document within a transaction with UNPROTECTED lock
   * does not permanently lock this document in the container actually, but locks it for the time
   * that is necessary to perform the action atomically. If the command does not modify the document,
   * the lock is released immediately, otherwise only when the transaction completed.
   *
   * Selecting a document sets a read-lock on this document
   * until the document is rejected or updated, or the command closes the selected document-cursor.
   * Rejecting or updating the document sets an update lock on it, releasing the read lock
   * until the transaction completed.
   * However, in case of protected transaction isolation level, the read lock will be extended until the end of the transaction.
   */
  public static final TLockMode UNPROTECTED = new TLockMode("unprotected");
  public static final TLockMode SHARED = new TLockMode("shared");
  public static final TLockMode PROTECTED = new TLockMode("protected");

  //
  // Instance Variables
  //
  private String description;                             // The string denoting this constant, set in each instance constructor.

  //
  // Public Region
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
    // Returns the lowercase description, e.g. "shared" for SHARED.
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
    // Equality is by description; null or any other type yields false. This stays consistent with
    // hashCode below.
    if (obj instanceof TLockMode)
    {
      result = description.equals(((TLockMode) obj).description);
    }
    else
    {
      result = false;
    }
    return result;
  }

  /**
   * Uses the description's hash, so equal modes hash alike.
   */
  public int hashCode()
  {
    return description.hashCode();
  }

}
