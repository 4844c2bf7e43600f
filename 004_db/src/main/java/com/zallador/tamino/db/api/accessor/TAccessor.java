package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.connection.TLockMode;
import com.zallador.tamino.db.api.connection.TLockwaitMode;

/**
 * Defines a common interface for all accessors supporting internal transaction related definitions.
 * <p>
 * In case of JTS transaction related properties are also provided to an accessor obtained from a
 * database in the context of a current transaction. In case of non JTS transactions access location
 * implies transaction parameter settings on the client side. Nonetheless access information must be
 * recognized by the server, which strictly enforces the settings. To be open for changes with the
 * direct protocol a generic interface supporting this kind of transaction related logic is needed.
 */

public interface TAccessor extends TInvalidatableAccessor
{

   /**
    * Sets a new access location for the accessor.
    * <p>
    * The method implements view and material consistency.
    *
    * @param  accessLocation  the location to be set
    *
    */

   public void setAccessLocation(TAccessLocation accessLocation);

   /**
    * Returns the current access location of the accessor.
    *
    * @return the current access location
    */

   public TAccessLocation getAccessLocation();

   // --------------------------------------------------------------------------------

   /**
    * Sets a new lockwait mode for the accessor.
    * <p>
    * The method implements view and material consistency.
    *
    * @param   lockwaitMode    the lock wait mode to be set
    *
    */

   public void setLockwaitMode(TLockwaitMode lockwaitMode);

   /**
    * Returns the currend lockwait mode of the accessor.
    *
    * @return the current lockwait mode
    */

   public TLockwaitMode getLockwaitMode();

   // --------------------------------------------------------------------------------

   /**
    * Sets a new lock mode for the accessor.
    * <p>
    * The method implements view and material consistency.
    *
    * @param   lockMode        the lock mode to be set
    *
    */

   public void setLockMode(TLockMode lockMode);

   /**
    * Returns the currend lock mode of the accessor.
    *
    * @return the current lock mode
    */

   public TLockMode getLockMode();

};
