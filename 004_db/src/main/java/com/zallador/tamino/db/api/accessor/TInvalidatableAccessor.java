package com.zallador.tamino.db.api.accessor;

/**
 * An accessor that can be made unusable, e.g. when the connection it was created
 * from is given back to a pool. Any use after <code>invalidate()</code> fails.
 *
 * @see TInvalidatableAccessorProxy
 */
public interface TInvalidatableAccessor
{
   /**
    * Makes this accessor unusable.
    */
   public void invalidate();
}
