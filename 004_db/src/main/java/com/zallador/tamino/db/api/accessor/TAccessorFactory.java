package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.accessor.logging.TAdministrationAccessorTimeLoggingImpl;
import com.zallador.tamino.db.api.accessor.logging.TGenericAccessorTimeLoggingImpl;
import com.zallador.tamino.db.api.accessor.logging.TNonXMLObjectAccessorTimeLoggingImpl;
import com.zallador.tamino.db.api.accessor.logging.TSchemaDefinition2AccessorTimeLoggingImpl;
import com.zallador.tamino.db.api.accessor.logging.TSchemaDefinition3AccessorTimeLoggingImpl;
import com.zallador.tamino.db.api.accessor.logging.TStreamAccessorTimeLoggingImpl;
import com.zallador.tamino.db.api.accessor.logging.TSystemAccessorTimeLoggingImpl;
import com.zallador.tamino.db.api.accessor.logging.TXMLObjectAccessorTimeLoggingImpl;
import com.zallador.tamino.db.api.invocation.TInvocation;
import com.zallador.tamino.db.api.logging.TTimeLogger;
import com.zallador.tamino.db.api.response.TResponseBuilder;

//===============================================================================================

/**
 * Provides creation of type safe accessors via a singleton factory.
 */

//===============================================================================================

public class TAccessorFactory
{

   /**
    * Returns the singleton object of the accessor factory or creates and returns a new one on first
    * invocation.
    *
    * @return            the given accessor factory
    */

   public synchronized static TAccessorFactory getInstance()
   {
      // Created lazily. Synchronizing on the class makes concurrent first calls share one
      // instance.
      if (singleton == null)
      {
         singleton = new TAccessorFactory();
      }
      return singleton;
   }

   // --------------------------------------------------------------------------------

   /**
    * Instantiates a new object accessor for a specified access location, invocation path and
    * response builder. Note that at this level the invocation path is fixed, implying that this
    * accessor can only be used to access the server the specified invocation path leads to.
    *
    * <p>The accessor can execute database commands and return the full response or the data content
    * of the response for queries. To provide data storage or retrieval on the base of the accessor
    * functionality, more specialized non XML object accessors may be used.</p>
    *
    * @param   accessLocation      the access location with setting such as database, collection,
    *                              doctype and userinfo to be used for the accessor
    * @param   invocation          the full invocation path passing the access location and invoking
    *                              the database with the commands of the accessor
    * @param   responseBuilder     response builder capable of building responses from command execution
    *
    * @return  the new non XML object accessor
    */

   public TNonXMLObjectAccessor newNonXMLObjectAccessor(TAccessLocation accessLocation, TInvocation invocation, TResponseBuilder responseBuilder)
   {
      // Every call builds a new accessor. Nothing is cached, and the arguments are passed on
      // unchanged.
      // With duration logging on, the time logging variant is built instead.
      if (timeLogger.isLoggingOn())
      {
         return new TNonXMLObjectAccessorTimeLoggingImpl(accessLocation, invocation, responseBuilder);
      }
      return new TNonXMLObjectAccessorImpl(accessLocation, invocation, responseBuilder);
   }

   // --------------------------------------------------------------------------------

   /**
    * Instantiates a stream accessor for a given access location and invocation path.
    *
    * <p> Specialized accessors of higher abstraction level can be instantiated using this kind
    * of accessor.
    *
    * @param   accessLocation      the access location with setting such as database, collection,
    *                              doctype and userinfo to be used for the accessor
    * @param   invocation          the full invocation path passing the access location and invoking
    *                              the database with the commands of the accessor
    *
    * @return  the new stream accessor
    */

   public TStreamAccessor newStreamAccessor(TAccessLocation accessLocation, TInvocation invocation)
   {
      // The stream accessor is the base that the XML object, schema definition and administration
      // accessors are built on.
      if (timeLogger.isLoggingOn())
      {
         return new TStreamAccessorTimeLoggingImpl(accessLocation, invocation);
      }
      return new TStreamAccessorImpl(accessLocation, invocation);
   }

   // --------------------------------------------------------------------------------

   /**
    * Instantiates a generic XML object accessor for a given stream access and response builder.
    *
    * <p>The accessor can execute database commands and return the full response or the data content
    * of the response for queries. To provide data storage or retrieval on the base of the accessor
    * functionality, more specialized XML object accessors may be used.</p>
    *
    * @param   streamAccessor            the stream accessor used by the factory to communicate
    *                                    over the network
    * @param   responseBuilder           the response builder used to convert the streams received
    *                                    from the network to response objects
    *
    * @return  the new generic XML object accessor
    */

   public TXMLObjectAccessor newXMLObjectAccessor(TStreamAccessor streamAccessor, TResponseBuilder responseBuilder)
   {
      // The new accessor is built over the given stream accessor rather than over a location and
      // invocation of its own.
      if (timeLogger.isLoggingOn())
      {
         return new TXMLObjectAccessorTimeLoggingImpl(streamAccessor, responseBuilder);
      }
      return new TXMLObjectAccessorImpl(streamAccessor, responseBuilder);
   }

   // --------------------------------------------------------------------------------

   /**
    * Instantiates a sub class of schema definition accessor for a given stream access and
    * response builder.
    *
    * @param   streamAccessor            the stream accessor used by the factory to communicate
    *                                    over the network
    * @param   responseBuilder           the response builder used to convert the streams received
    *                                    from the network to response objects
    * @return  the new schema definition accessor
    */

   public TSchemaDefinition2Accessor newSchemaDefinition2Accessor (TStreamAccessor streamAccessor,
         TResponseBuilder responseBuilder)
   {
      // Both schema definition factories take the same arguments and differ only in the
      // implementation class created.
      if (timeLogger.isLoggingOn())
      {
         return new TSchemaDefinition2AccessorTimeLoggingImpl(streamAccessor, responseBuilder);
      }
      return new TSchemaDefinition2AccessorImpl(streamAccessor, responseBuilder);
   }

   // --------------------------------------------------------------------------------

   /**
    * Instantiates a sub class of schema definition accessor for a given stream access and
    * response builder.
    *
    * @param   streamAccessor            the stream accessor used by the factory to communicate
    *                                    over the network
    * @param   responseBuilder           the response builder used to convert the streams received
    *                                    from the network to response objects
    * @return  the new schema definition accessor
    */

   public TSchemaDefinition3Accessor newSchemaDefinition3Accessor (TStreamAccessor streamAccessor,
         TResponseBuilder responseBuilder)
   {
      if (timeLogger.isLoggingOn())
      {
         return new TSchemaDefinition3AccessorTimeLoggingImpl(streamAccessor, responseBuilder);
      }
      return new TSchemaDefinition3AccessorImpl(streamAccessor, responseBuilder);
   }

   // --------------------------------------------------------------------------------

   /**
    * Instantiates a new system accessor created from a generic accessor.
    *
    * @param   accessor            the generic base accessor in terms of which the new accessor is
    *                              created
    *
    * @return  the new system accessor
    */

   public TSystemAccessor newSystemAccessor(TGenericAccessor accessor)
   {
      // Built from a generic accessor; no response builder is passed on.
      if (timeLogger.isLoggingOn())
      {
         return new TSystemAccessorTimeLoggingImpl(accessor);
      }
      return new TSystemAccessorImpl(accessor);
   }

   /**
    * Returns a new administration accessor creating it from an existing stream accessor.
    *
    * @param streamAccessor     the base accessor used for creating this accessor
    * @param responseBuilder    response builder to be used for response creation
    * @return the administration accessor created from the stream accessor
    */

   public TAdministrationAccessor newAdministrationAccessor (TStreamAccessor streamAccessor,
         TResponseBuilder responseBuilder)
   {
      // The response builder is passed on, but TAdministrationAccessorImpl does not keep it.
      if (timeLogger.isLoggingOn())
      {
         return new TAdministrationAccessorTimeLoggingImpl(streamAccessor, responseBuilder);
      }
      return new TAdministrationAccessorImpl(streamAccessor, responseBuilder);
   }

   // --------------------------------------------------------------------------------

   /**
    * Instantiates a new generic accessor for a specified access location, invocation path and
    * response builder. Note that at this level the invocation path is fixed, implying that this
    * accessor can only be used to access the server the specified invocation path leads to.
    *
    * <p>The accessor can execute database commands and return the full response or the data content
    * of the response for queries.</p>
    *
    * @param   accessLocation      the access location with setting such as database, collection,
    *                              doctype and userinfo to be used for the accessor
    * @param   invocation          the full invocation path passing the access location and invoking
    *                              the database with the commands of the accessor
    * @param   responseBuilder     response builder capable of building responses from command execution
    *
    * @return  the new generic accessor
    */

   public TGenericAccessor newGenericAccessor(TAccessLocation accessLocation, TInvocation invocation, TResponseBuilder responseBuilder)
   {
      // Like the non XML object accessor, this is built directly from a location, invocation and
      // response builder.
      if (timeLogger.isLoggingOn())
      {
         return new TGenericAccessorTimeLoggingImpl(accessLocation, invocation, responseBuilder);
      }
      return new TGenericAccessorImpl(accessLocation, invocation, responseBuilder);
   }

   // --------------------------------------------------------------------------------

   private static TAccessorFactory singleton = null;

   private static TTimeLogger timeLogger = TTimeLogger.getInstance();
}
