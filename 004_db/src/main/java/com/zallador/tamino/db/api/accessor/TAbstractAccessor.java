package com.zallador.tamino.db.api.accessor;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.common.TDatabase;
import com.zallador.tamino.db.api.connection.TLockMode;
import com.zallador.tamino.db.api.connection.TLockwaitMode;
import com.zallador.tamino.db.api.connection.TTransactionParameters;
import com.zallador.tamino.db.api.invocation.TInvocation;
import com.zallador.tamino.db.api.invocation.TInvocationException;
import com.zallador.tamino.db.api.io.TInputStream;

/**
 * Abstract implementation of TInvalidatableAccessor and TAccessor; provides a common implementation
 * used by specialized accessors with a specific access location. This class can also be used to
 * configure different accessors with the same location and database at the same time.
 *
 * @see TInvalidatableAccessor
 * @see TAccessor
 * @see com.zallador.tamino.db.api.common.TDatabase
 */

abstract public class TAbstractAccessor implements TAccessor
{

   /**
    * Constructor implemented for protected use by inheriting accessors only; but will be called by
    * all inheriting accessors.
    */

   protected TAbstractAccessor()
   {
      // A fresh holder that no other accessor shares yet. It starts valid, with its own
      // transaction parameters and with no location or invocation set.
      sharedAccessorProperties = new TSharedAccessorProperties();
   }

   /**
    * Constructor to share the access related properties of a parent accessor with a new accessor.
    *
    * <p> Can only be called by inheriting accessors of type TAccessor and access information which
    * belong to an accessor of type TAccessor in general.
    *
    * @param accessor
    *           parent accessor of type TAbstractAccessor
    */

   protected TAbstractAccessor(TAbstractAccessor accessor)
   {
      // The same holder object is taken, not a copy. Invalidating, relocating or changing lock
      // modes through either accessor is therefore seen by both, and by every other accessor built
      // the same way from either of them.
      sharedAccessorProperties = accessor.sharedAccessorProperties;
   }

   /**
    * Constructor to configure the new accessor directly with a given location and invocation path.
    *
    * @param accessLocation
    *           location configured for the new accessor
    * @param invocation
    *           invocation path configured for the new accessor
    */

   protected TAbstractAccessor(TAccessLocation accessLocation, TInvocation invocation)
   {
      // A holder of its own, holding the given location and invocation as passed, so a null
      // argument simply stays null.
      sharedAccessorProperties = new TSharedAccessorProperties(accessLocation, invocation);
   }

   /**
    * Invalidates this accessor. After invalidation method invocation is not allowed, possibly
    * returnig useless values. For this reason exceptions might be raised.
    */

   @Override
   public void invalidate()
   {
      // The flag lives in the shared holder, so every accessor sharing it is invalidated at once.
      // Nothing sets it back to true, so invalidation cannot be undone.
      sharedAccessorProperties.isValid = false;
   }

   /**
    * Sets a new access location for the accessor.
    *
    * @param accessLocation
    *           The location to be set
    */

   @Override
   public synchronized void setAccessLocation(TAccessLocation accessLocation)
   {
      // Stores the caller's object itself, so later changes the caller makes to it reach this
      // accessor and all accessors sharing the holder.
      sharedAccessorProperties.accessLocation = accessLocation;
   }

   /**
    * Returns a copy of the current access location of the accessor.
    *
    * @return Current access location
    */

   @Override
   public synchronized TAccessLocation getAccessLocation()
   {
      // A clone is returned so that callers cannot change the shared location through the result.
      // With no location set this throws NullPointerException.
      return (TAccessLocation)sharedAccessorProperties.accessLocation.clone();
   }

   // --------------------------------------------------------------------------------

   /**
    * Returns router or driver plugin used for invocation.
    */

   protected synchronized TInvocation getInvocation()
   {
      return sharedAccessorProperties.invocation;
   }

   /**
    * Returns database used for invocation.
    */

   protected TDatabase getDatabase()
   {
      // Asks the shared invocation for its database, so this throws NullPointerException while no
      // invocation is configured.
      return sharedAccessorProperties.invocation.getDatabase();
   }

   /**
    * Returns access collection specified by current access location.
    */

   protected synchronized String getAccessCollection()
   {
      // The collection comes from the shared location, so it follows any later setAccessLocation
      // on a sharing accessor.
      return sharedAccessorProperties.accessLocation.getCollection();
   }

   // --------------------------------------------------------------------------------

   /**
    * Sets a new lockwait mode for the accessor.
    *
    * @param lockwaitMode
    *           The lock wait mode to be set
    */

   @Override
   public synchronized void setLockwaitMode(TLockwaitMode lockwaitMode)
   {
      // Lock settings live in the shared transaction parameters. They apply to every sharing
      // accessor and are written into each command sent afterwards.
      sharedAccessorProperties.transactionParameters.setLockwaitMode(lockwaitMode);
   }

   /**
    * Returns the currend lockwait mode of the accessor.
    *
    * @return the current lockwait mode
    */

   @Override
   public synchronized TLockwaitMode getLockwaitMode()
   {
      return sharedAccessorProperties.transactionParameters.getLockwaitMode();
   }

   /**
    * Sets a new lock mode for the accessor.
    *
    * @param lockMode
    *           The lock mode to be set
    */

   @Override
   public synchronized void setLockMode(TLockMode lockMode)
   {
      sharedAccessorProperties.transactionParameters.setLockMode(lockMode);
   }

   /**
    * Returns the currend lock mode of the accessor.
    *
    * @return the current lock mode
    */

   @Override
   public synchronized TLockMode getLockMode()
   {
      return sharedAccessorProperties.transactionParameters.getLockMode();
   }

   // --------------------------------------------------------------------------------

   /**
    * Invokes the given request on the access location configured for the accessor and passes the
    * access information delegated by the accessor. Throws an exception if the invocation fails.
    *
    * @param commandStatement
    *           The command statement to be invoked
    *
    * @return the input stream containing the response
    * @throws TInvocationException
    *            if for any reason an exception is raised during invocation
    */

   @Override
   public TInputStream invoke(TCommandStatement commandStatement) throws TInvocationException
   {
      // The validity check comes first, before the caller's statement is touched or the invocation
      // is reached.
      Precondition.check(sharedAccessorProperties.isValid, "Accessor has been invalidated. Use no longer possible!");
      // Lock and lockwait settings are written into the caller's statement before it is handed on,
      // so the invocation sends them with the command.
      sharedAccessorProperties.transactionParameters.writeTo(commandStatement);
      return sharedAccessorProperties.invocation.invoke(commandStatement);
   }

   /**
    * Invokes the given request on the access location configured for the accessor and passes the
    * access information delegated by the accessor. In addition the method passes down to plugin
    * level whether the transaction state shall be used.
    * <p>
    * Throws an exception if the invocation fails.
    *
    * @param commandStatement
    *           The command statement to be invoked
    * @param useTransactionState
    *           Whether the transaction state is used; passed on to the invocation
    *
    * @return the input stream containing the response
    * @throws TInvocationException
    *            if for any reason an exception is raised during invocation
    */

   @Override
   public TInputStream invoke(TCommandStatement commandStatement, boolean useTransactionState)
         throws TInvocationException
   {
      // Same order as the single argument invoke: validity check, then transaction parameters,
      // then invocation.
      Precondition.check(sharedAccessorProperties.isValid, "Accessor has been invalidated. Use no longer possible!");

      sharedAccessorProperties.transactionParameters.writeTo(commandStatement);
      return sharedAccessorProperties.invocation.invoke(commandStatement, useTransactionState);
   }

   /**
    * Invokes the given request on the configured access location and passes the access information
    * delegated by the accessor. Throws an exception if the invocation fails.
    *
    * @param commandStatement
    *           The command statement to be invoked
    * @param collection
    *           The collection passed on to the invocation
    *
    * @return the input stream containing the response
    * @throws TInvocationException
    *            if for any reason an exception is raised during invocation
    */

   @Override
   public TInputStream invoke(TCommandStatement commandStatement, String collection) throws TInvocationException
   {
      // Same order as the other invoke variants, so the collection argument is the only addition.
      Precondition.check(sharedAccessorProperties.isValid, "Accessor has been invalidated. Use no longer possible!");

      sharedAccessorProperties.transactionParameters.writeTo(commandStatement);
      return sharedAccessorProperties.invocation.invoke(commandStatement, collection);
   }

   /**
    * Invokes the given request on the configured access location and passes the access information
    * delegated by the accessor. In addition the method passes down to plugin level whether the
    * transaction state shall be used.
    * <p>
    * Throws an exception if the invocation fails.
    *
    * @param commandStatement
    *           The command statement to be invoked
    * @param collection
    *           The collection passed on to the invocation
    * @param useTransactionState
    *           Whether the transaction state is used; passed on to the invocation
    *
    * @return the input stream containing the response
    * @throws TInvocationException
    *            if for any reason an exception is raised during invocation
    */

   @Override
   public TInputStream invoke(TCommandStatement commandStatement, String collection, boolean useTransactionState)
         throws TInvocationException
   {
      // Same check and parameter step as the other variants; only the forwarded arguments differ.
      Precondition.check(sharedAccessorProperties.isValid, "Accessor has been invalidated. Use no longer possible!");
      sharedAccessorProperties.transactionParameters.writeTo(commandStatement);
      return sharedAccessorProperties.invocation.invoke(commandStatement, collection, useTransactionState);
   }

   /**
    * Invokes the given request on the configured access location and passes the access information
    * delegated by the accessor. Throws an exception if the invocation fails.
    *
    * @param commandStatement
    *           The command statement to be invoked
    * @param collection
    *           The collection passed on to the invocation
    * @param doctype
    *           The doctype passed on to the invocation
    * @param docname
    *           The docname passed on to the invocation
    *
    * @return the input stream containing the response
    *
    * @throws TInvocationException
    *            if for any reason an exception is raised during invocation
    */

   @Override
   public TInputStream invoke(TCommandStatement commandStatement, String collection, String doctype, String docname)
         throws TInvocationException
   {
      // Same order as the other variants; collection, doctype and docname are forwarded unchanged.
      Precondition.check(sharedAccessorProperties.isValid, "Accessor has been invalidated. Use no longer possible!");

      sharedAccessorProperties.transactionParameters.writeTo(commandStatement);
      return sharedAccessorProperties.invocation.invoke(commandStatement, collection, doctype, docname);
   }

   /**
    * Invokes the given request on the configured access location and passes the access information
    * delegated by the accessor. In addition the method passes down to plugin level whether the
    * transaction state shall be used. Throws an exception if the invocation fails.
    *
    * @param commandStatement
    *           The command statement to be invoked
    * @param collection
    *           The collection passed on to the invocation
    * @param doctype
    *           The doctype passed on to the invocation
    * @param docname
    *           The docname passed on to the invocation
    * @param useTransactionState
    *           Whether the transaction state is used; passed on to the invocation
    *
    * @return the input stream containing the response
    * @throws TInvocationException
    *            if for any reason an exception is raised during invocation
    */

   @Override
   public TInputStream invoke(TCommandStatement commandStatement, String collection, String doctype, String docname,
         boolean useTransactionState) throws TInvocationException
   {
      // Same order again, with all arguments forwarded unchanged.
      Precondition.check(sharedAccessorProperties.isValid, "Accessor has been invalidated. Use no longer possible!");
      sharedAccessorProperties.transactionParameters.writeTo(commandStatement);
      return sharedAccessorProperties.invocation.invoke(commandStatement, collection, doctype, docname,
            useTransactionState);
   }

   // --------------------------------------------------------------------------------

   /**
    * Inner class to implement shared access related properties of accessors common to parent and
    * child accessors. Within this class transaction parameters are created on instantiation.
    */

   private static class TSharedAccessorProperties
   {

      /**
       * The field initializers below give every new holder isValid true, null location and
       * invocation, and new transaction parameters.
       */
      private TSharedAccessorProperties()
      {
      }

      private TSharedAccessorProperties(TAccessLocation accessLocation, TInvocation invocation)
      {
         // Field initializers have already run at this point, so the assignments below overwrite
         // the null defaults.
         this();
         this.accessLocation = accessLocation;
         this.invocation = invocation;
      }

      /**
       * Starts true and is only ever set to false, by invalidate.
       */
      private boolean isValid = true;
      private TAccessLocation accessLocation = null;
      private TInvocation invocation = null;
      /**
       * Created once per holder and never replaced, so all sharing accessors read and change the
       * same lock settings.
       */
      private TTransactionParameters transactionParameters = new TTransactionParameters();

   }

   // --------------------------------------------------------------------------------

   /**
    * Loads the class with the given name.
    *
    * @param className
    *           The fully qualified class name to be loaded
    * @return runtime information on the requested class
    */

   static Class loadClass(String className)
   {
      try
      {
         // ClassNotFoundException is checked, so it is turned into the unchecked
         // NoClassDefFoundError. That lets this method be called from static field initializers.
         return Class.forName(className);
      }
      catch(ClassNotFoundException x)
      {
         // Should not happen as the library itself is used
         throw new NoClassDefFoundError(x.getMessage());
      }
   }

   // --------------------------------------------------------------------------------

   private TSharedAccessorProperties sharedAccessorProperties = null;

   // Switches for contract verification

   private static final boolean PRE_CHECK = Precondition.isEnabled(TAbstractAccessor.cachedClass == null ? TAbstractAccessor.cachedClass =
         loadClass("com.zallador.tamino.db.api.accessor.TAbstractAccessor") : TAbstractAccessor.cachedClass);
   /**
    * Reuses the Class object that the PRE_CHECK initializer stored in cachedClass, so the class is
    * looked up by name only once.
    */
   private static final boolean POST_CHECK = Postcondition.isEnabled(TAbstractAccessor.cachedClass == null ? TAbstractAccessor.cachedClass =
         loadClass("com.zallador.tamino.db.api.accessor.TAbstractAccessor") : TAbstractAccessor.cachedClass);

   /**
    * Must have no initializer. Static initializers run in textual order, and one here would run
    * after PRE_CHECK and POST_CHECK and reset the cached value to null.
    */
   static Class cachedClass;
}
