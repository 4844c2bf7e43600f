package com.zallador.tamino.db.api.accessor;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.response.TResponseBuilder;

/**
 * Provides default implementation of the administration accessor, executing administration
 * commands via a delegated stream accessor.
 *
 * @see TSystemAccessor
 * @see TAccessorFactory
 */

public class TAdministrationAccessorImpl extends TAbstractAccessor implements TAdministrationAccessor
{

   /**
    * Constructor.
    *
    * <p> Creates a new accesor on base of an existing stream accessor, sharing access related
    * properties with the existing accessor object. In order to avoid multiply inheriting from stream
    * accessor objects, this accessor has to perform configuration changes by instance level
    * delegation.
    *
    * @param streamAccessor     the delegated existing stream accessor to be used for command
    *                           execution
    * @param responseBuilder    the response builder (not used by this accessor)
    */

   public TAdministrationAccessorImpl(TStreamAccessor streamAccessor, TResponseBuilder  responseBuilder)
   {
      // The cast requires the stream accessor to extend TAbstractAccessor; the properties are then
      // shared. The response builder is not stored.
      super((TAbstractAccessor)streamAccessor);
      this.streamAccessor = streamAccessor;
   }

   // --------------------------------------------------------------------------------
   /**
    * {@inheritDoc}
    */

   @Override
   public TInputStream execute(String command) throws TAccessorException
   {
      // The command goes straight to the stream accessor, and its stream is returned without any
      // response building or verification here.
      return streamAccessor.admin(command);
   }

   // --------------------------------------------------------------------------------

   /**
    * Loads the class with the given name.
    *
    * @param   className    the fully qualified class name to be loaded
    *
    * @return  the class object representing the loaded class
    *
    * @throws  NoClassDefFoundError  if class hasn't been found
    */

   static Class loadClass(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException x)
      {
         // should not happen as the libraray itself is used
         throw new NoClassDefFoundError(x.getMessage());
      }
   }

   // --------------------------------------------------------------------------------

   private TStreamAccessor streamAccessor = null;

   // Switches for contract verification

   private static final boolean PRE_CHECK  = Precondition.isEnabled
         (TAdministrationAccessorImpl.cachedClass == null ? TAdministrationAccessorImpl.cachedClass = loadClass("com.zallador.tamino.db.api.accessor.TSystemAccessorImpl") : TAdministrationAccessorImpl.cachedClass);
   private static final boolean POST_CHECK = Postcondition.isEnabled
         (TAdministrationAccessorImpl.cachedClass == null ? TAdministrationAccessorImpl.cachedClass = loadClass("com.zallador.tamino.db.api.accessor.TSystemAccessorImpl") : TAdministrationAccessorImpl.cachedClass);

   private static final String LOG_NAME = LoggerUtil.getThisClassName();

   /**
    * The logger for this class.
    */
   private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.3 $");
   
   /**
    * Must have no initializer, or it would reset the value cached by the PRE_CHECK initializer
    * above it.
    */
   static Class cachedClass;
}
