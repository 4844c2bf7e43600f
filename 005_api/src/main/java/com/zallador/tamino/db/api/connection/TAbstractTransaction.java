package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.accessor.TGenericAccessor;
import com.zallador.tamino.db.api.command.TCommandStatement;

/**
 * The class <code>TAbstractTransaction</code> is a super class for the
 * implementation of the <code>TTransaction</code> interface.
 * The instances shall not be used in concurrent threads.
 * <p>
 */
public abstract class TAbstractTransaction implements TTransaction {
  /**
   * Creates an <code>TAbstractTransaction</code> instance.
   * This instance can afterwards be used to execute transactions.
   *
   * @param genericAccessor The associated <code>TGenericAccessor</code> instance.
   */
  protected TAbstractTransaction(TGenericAccessor genericAccessor) {
    // Stored as given; per the field comment it may be null.
    this.genericAccessor = genericAccessor;
  }

  /**
   * Gets the <code>TGenericAccessor</code> instance, which is used for this <code>TAbstractTransaction</code> instance.
   *
   * @return The <code>TGenericAccessor</code> instance, which is used for this <code>TAbstractTransaction</code> instance.
   */
  protected TGenericAccessor getGenericAccessor() {
    return genericAccessor;
  }

  /**
   * Creates a new <code>TCommandStatement</code> instance.
   *
   * @return A new <code>TCommandStatement</code> instance.
   */
  protected TCommandStatement createCommandStatement() {
    // Returns a fresh statement on every call, so statements are never shared between calls.
    return new TCommandStatement();
  }

  /**
   * Releases this transaction afterwards it should not be reused.
   */
  protected void release() {
    // Only sets a flag; nothing is closed here, and this class never clears it. Subclasses must
    // check isReleased themselves before reuse.
    isReleased = true;
  }

  /**
   * Determines whether this transaction is released.
   *
   * @return true   If this  transaction is released.
   *         false  If this transaction is <b>NOT</b> already released.
   */
  protected boolean isReleased() {
    return isReleased;
  }

  /** Generic accessor instance, which was used to create this <code>TAbstractTransaction</code> instance (maybe <code>null</code> if not available). */
  private TGenericAccessor genericAccessor = null;
  /** Is this transaction released. */
  private boolean isReleased = false;
}
