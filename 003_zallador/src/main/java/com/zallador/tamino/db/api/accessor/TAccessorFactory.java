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

/**
 * This class itself is instantiated singleton-wise, creates the Accessor
 * objects (Singleton pattern).
 * 
 */
public class TAccessorFactory {
	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static TAccessorFactory singleton = null;
	/**
	 * The logger is fetched once, but isLoggingOn is asked on every call. That check decides, per
	 * accessor created, between the timing variant and the plain implementation.
	 */
	private static TTimeLogger timeLogger = TTimeLogger.getInstance();
	
	public static synchronized TAccessorFactory getInstance()	{
		if (singleton == null)	{
			singleton = new TAccessorFactory();
		}
		
		return (singleton);
	}
	
        /**
         * Creates an NonXMLObjectAccessor that can be used to perform NonXML Object access operations in a Tamino database.
         */
	public TNonXMLObjectAccessor newNonXMLObjectAccessor(TAccessLocation accessLocation, TInvocation invocation, TResponseBuilder responseBuilder)	{
		TNonXMLObjectAccessor nonXMLObjectAccessor = null;
	
		// Both branches take the same arguments; the time logging check only picks which
		// implementation is built.
		if (timeLogger.isLoggingOn())	{
			nonXMLObjectAccessor = new TNonXMLObjectAccessorTimeLoggingImpl(accessLocation, invocation, responseBuilder);
		}
		else	{
			nonXMLObjectAccessor = new TNonXMLObjectAccessorImpl(accessLocation, invocation, responseBuilder);
		}
	   		
   		return (nonXMLObjectAccessor);
	}
	
        /**
         * Creates an StreamAccessor that can be used to stream XML documents to and from a Tamino database.
         */
	public TStreamAccessor newStreamAccessor(TAccessLocation accessLocation, TInvocation invocation)	{
		TStreamAccessor streamAccessor = null;
		
		if (timeLogger.isLoggingOn())	{
			streamAccessor = new TStreamAccessorTimeLoggingImpl(accessLocation, invocation);			
		}
		else	{
			streamAccessor = new TStreamAccessorImpl(accessLocation, invocation);
		}
				
		return (streamAccessor);
	}

	/**
     * Creates an XMLObjectAccessor that can be used to perform XML Object operations in a Tamino database.
     */
	public TXMLObjectAccessor newXMLObjectAccessor(TStreamAccessor streamAccessor, TResponseBuilder responseBuilder)	{
		TXMLObjectAccessor xmlObjectAccessor = null;
		
		if (timeLogger.isLoggingOn())	{
			xmlObjectAccessor = new TXMLObjectAccessorTimeLoggingImpl (streamAccessor, responseBuilder);			
		}
		else	{
			xmlObjectAccessor = new TXMLObjectAccessorImpl(streamAccessor, responseBuilder);
		}
		
		return (xmlObjectAccessor);
	}
	
        /**
         * Creates an SchemaDefinitionAccessor that can be used to perform schema definition operations in a Tamino database.
         */
    public TSchemaDefinition2Accessor newSchemaDefinition2Accessor(TStreamAccessor streamAccessor, TResponseBuilder responseBuilder)	{
    	TSchemaDefinition2Accessor schemaDefinitionAccessor = null;

    	if (timeLogger.isLoggingOn())   {
    		schemaDefinitionAccessor = new TSchemaDefinition2AccessorTimeLoggingImpl (streamAccessor, responseBuilder );
    	}
    	else   {
    		schemaDefinitionAccessor = new TSchemaDefinition2AccessorImpl(streamAccessor, responseBuilder);
    	}

    	return (schemaDefinitionAccessor);
    }

    /**
     * Creates an TSchemaDefinition3Accessor that can be used to perform schema definition operations in a Tamino database.
     */
    public TSchemaDefinition3Accessor newSchemaDefinition3Accessor(TStreamAccessor streamAccessor, TResponseBuilder responseBuilder)	{
    	TSchemaDefinition3Accessor schemaDefinitionAccessor = null;

    	if (timeLogger.isLoggingOn())   {
    		schemaDefinitionAccessor = new TSchemaDefinition3AccessorTimeLoggingImpl (streamAccessor, responseBuilder );
    	}
    	else   {
    		schemaDefinitionAccessor = new TSchemaDefinition3AccessorImpl(streamAccessor, responseBuilder);
    	}

    	return (schemaDefinitionAccessor);
    }

    /**
     * Creates a SystemAccessor that can be used to perform system operations in a Tamino database.
     */
    public TSystemAccessor newSystemAccessor(TGenericAccessor genericAccessor) {
        TSystemAccessor systemAccessor = null;

        if (timeLogger.isLoggingOn()) {
            // Built on top of an existing generic accessor instead of a location and an
            // invocation.
            systemAccessor = new TSystemAccessorTimeLoggingImpl(genericAccessor);
        }
        else {
            systemAccessor = new TSystemAccessorImpl(genericAccessor);
        }

        return systemAccessor;
    }

    /**
     * Creates an AdministrationAccessor that can be used to perform administration operations in a Tamino database.
     */
    public TAdministrationAccessor newAdministrationAccessor(TStreamAccessor streamAccessor, TResponseBuilder responseBuilder)	{
    	TAdministrationAccessor adminAccessor = null;

    	if (timeLogger.isLoggingOn())   {
    		adminAccessor = new TAdministrationAccessorTimeLoggingImpl (streamAccessor, responseBuilder);
    	}
    	else   {
    		adminAccessor = new TAdministrationAccessorImpl(streamAccessor, responseBuilder);
    	}

    	return (adminAccessor);
    }

    /**
     * Same choice as the other factory methods: the timing variant when logging is on, otherwise
     * the plain implementation.
     */
    public TGenericAccessor newGenericAccessor(TAccessLocation accessLocation, TInvocation invocation, TResponseBuilder responseBuilder) {
        TGenericAccessor genericAccessor = null;

        if (timeLogger.isLoggingOn()) {
            genericAccessor = new TGenericAccessorTimeLoggingImpl(accessLocation, invocation, responseBuilder);
        }
        else {
            genericAccessor = new TGenericAccessorImpl(accessLocation, invocation, responseBuilder);
        }

        return genericAccessor;
    }

    }
