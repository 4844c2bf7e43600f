package com.zallador.tamino.db.api.accessor;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.response.TResponse;
import com.zallador.tamino.db.api.response.TResponseBuildException;
import com.zallador.tamino.db.api.response.TResponseBuilder;

/**
 * Provides an abstract implementation of schema definition facilities of Tamino.
 *
 * <p>
 * This abstract class represents shared functionality concerning response building and access
 * verification for schema definition.
 * <p>
 * For implementation of schema specific functionality specialized accessor implementations have to
 * inherit from this class and may overload the define/undefine operations.
 *
 * @see TInvalidatableAccessor
 * @see TAccessor
 * @see TAbstractAccessor
 */

abstract public class TAbstractSchemaDefinitionAccessor extends TAbstractAccessor
{
   /**
    * Constructor.
    *
    * <p> Creates a new accesor on base of an existing stream accessor, sharing access related
    * properties with the existing accessor object. In order to avoid multiply inheriting from stream
    * accessor objects, this accessor has to perform configuration changes by instance level
    * delegation.
    *
    * @param streamAccessor   the delegated existing stream accessor to be used for command execution
    * @param responseBuilder  the delegated response builder to be used for input stream conversion
    */

   public TAbstractSchemaDefinitionAccessor(TStreamAccessor streamAccessor, TResponseBuilder responseBuilder)
   {
      // The cast requires the stream accessor to extend TAbstractAccessor, or it throws
      // ClassCastException. Both accessors then share one holder, so invalidation and lock changes
      // on either affect both.
      super((TAbstractAccessor)streamAccessor);
      // Kept as well because define and undefine are called on the stream accessor itself.
      this.streamAccessor = streamAccessor;
      this.responseBuilder = responseBuilder;
   }

   /**
    * Defines the schema or schema item represented by the given object, what means in general
    * defining the schema in the internal representation of Tamino.
    * <p>
    * This operation is synchronized, blocking other schema definition operations.
    *
    * @param   schemaObject             the XML object representing the schema to be defined
    *
    * @return                           the response to the schema definition commands
    * @throws  TDefineException         if for any reason an exception is raised during response
    *                                   building or an access failure is recognized from the response
    */

   public synchronized TResponse define(TXMLObject schemaObject) throws TDefineException {
      TResponse response = null;
      // Saved here because both values are cleared on the caller's object before sending and put
      // back afterwards.
      String id = schemaObject.getId();
      String docname = schemaObject.getDocname();
      try
      {
         // The object is sent with empty id and docname. The clearing happens on the caller's
         // object, so other code reading it meanwhile sees the empty values.
         schemaObject.setId("");
         schemaObject.setDocname("");
         response = responseBuilder.buildForXML(streamAccessor.define(schemaObject));
      }
      catch (TResponseBuildException x)
      {
         // The finally block below still restores the id and docname on a build failure.
         throw new TDefineException(TAccessorMessages.TAJACE0001, x);
      }
      finally
      {
         // Restored before verification, so a TDefineException from the verifier leaves the
         // caller's id and docname as they were.
         schemaObject.setId(id);
         schemaObject.setDocname(docname);
      }
      // A failure reported in the response becomes a TDefineException here, separate from the
      // TAJACE0001 error for a response that could not be built.
      accessFailureVerifier.verifyDefineResponse(response);
      return response;
   }

   /**
    * Undefines a schema or schema item specified by the given collection and schema names.
    * <p>
    * This operation is synchronized, blocking other schema definition operations.
    *
    * @param   collection               the name of the collection to be undefined
    * @param   schema                   the name of the schema to be undefined
    *
    * @return                           the response to the schema definition commands
    * @throws  TUndefineException       if for any reason an exception is raised during response
    *                                   building or an access failure is recognized from the response
    */

   public synchronized TResponse undefine(String collection, String schema) throws TUndefineException
   {
      TResponse response = null;
      try
      {
         // Collection and schema are passed unchanged; no state on the accessor is altered, so
         // there is nothing to restore.
         response = responseBuilder.buildForXML(streamAccessor.undefine(collection, schema));
      }
      catch (TResponseBuildException x)
      {
         throw new TUndefineException(TAccessorMessages.TAJACE0002, x);
      }
      // A response carrying a failure return value becomes a TUndefineException after it was built
      // successfully.
      accessFailureVerifier.verifyUndefineResponse(response);
      return response;
   }

   /**
    * Sets a new access location. The access location of this accessor is fixed, so this method
    * fails the precondition check.
    *
    * @param  accessLocation  the location to be set
    */

   @Override
   public synchronized void setAccessLocation(TAccessLocation accessLocation)
   {
      // The condition is constant false, so every call reports a contract violation and the
      // location is never changed here.
      Precondition.check(false, "Access location is fixed. Setting a new value is not possible");
   }

   // --------------------------------------------------------------------------------

   /**
    * For descendants the stream accessor used in the implementation of this interface
    * is obtainable..
    *
    * @return the client side stream accessor implementation
    */

   protected final TStreamAccessor getStreamAccessor()
   {
      return streamAccessor;
   }

   /**
    * Returns the response builder configured for this accessor.
    *
    * @return the configured response factory
    */

   protected final TResponseBuilder getResponseBuilder()
   {
      return responseBuilder;
   }

   /**
    * Returns the access failure verifier configured for this accessor.
    *
    * @return the configured access failure verifier
    */

   protected final TAccessFailureVerifier getAccessFailureVerifier()
   {
      return accessFailureVerifier;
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
   private TResponseBuilder responseBuilder = null;
   /**
    * The process-wide verifier instance, shared with every other accessor that uses it.
    */
   private TAccessFailureVerifier accessFailureVerifier = TAccessFailureVerifier.getInstance();

   // Switches for contract verification

   private static final boolean PRE_CHECK = Precondition.isEnabled
         (TAbstractSchemaDefinitionAccessor.cachedClass == null ? TAbstractSchemaDefinitionAccessor.cachedClass = loadClass("com.zallador.tamino.db.api.accessor.TAbstractSchemaDefinitionAccessor") : TAbstractSchemaDefinitionAccessor.cachedClass);
   private static final boolean POST_CHECK = Postcondition.isEnabled
         (TAbstractSchemaDefinitionAccessor.cachedClass == null ? TAbstractSchemaDefinitionAccessor.cachedClass = loadClass("com.zallador.tamino.db.api.accessor.TAbstractSchemaDefinitionAccessor") : TAbstractSchemaDefinitionAccessor.cachedClass);

   /**
    * Must have no initializer, or it would reset the value cached by the PRE_CHECK initializer
    * above it.
    */
   static Class cachedClass;
}
