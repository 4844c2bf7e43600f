package com.zallador.tamino.db.api.accessor;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.response.TResponse;
import com.zallador.tamino.db.api.response.TResponseBuildException;
import com.zallador.tamino.db.api.response.TResponseBuilder;
import com.zallador.tamino.db.api.response.TResponseHandle;

/**
 * Abstract base class for schema definition accessors.
 * <br/>
 * This class encapsulates a TStreamAccessor and offers methods to perform XML Schema definition operations with this stream accessor and a TResponsebuilder.
 */
public abstract class TAbstractSchemaDefinitionAccessor extends TAbstractAccessor {
    private TStreamAccessor streamAccessor = null;
    private TResponseBuilder responseBuilder = null;
    /**
     * The same shared verifier instance is used by every accessor.
     */
    private TAccessFailureVerifier accessFailureVerifier = TAccessFailureVerifier.getInstance();

    // cached class reference used by the contract checks
    static Class schemaDefinitionAccessorClass;

    private static final boolean PRE_CHECK = Precondition.isEnabled(schemaDefinitionAccessorClass == null
            ? (schemaDefinitionAccessorClass = loadClass("com.zallador.tamino.db.api.accessor.TAbstractSchemaDefinitionAccessor"))
            : schemaDefinitionAccessorClass);

    /**
     * Same cached lookup pattern as in TAbstractAccessor, keyed to this class.
     */
    private static final boolean POST_CHECK = Postcondition.isEnabled(schemaDefinitionAccessorClass == null
            ? (schemaDefinitionAccessorClass = loadClass("com.zallador.tamino.db.api.accessor.TAbstractSchemaDefinitionAccessor"))
            : schemaDefinitionAccessorClass);
    
    /**
     * Creates a new TSchemaDefinitionAccessor to define XML Schemas.
     * 
     * @param streamAccessor the streamAccessor to be used.
     * @param responseBuilder the responsebuilder to be used.
     */
    public TAbstractSchemaDefinitionAccessor(TStreamAccessor streamAccessor, TResponseBuilder responseBuilder) {
        // streamAccessor must be a TAbstractAccessor, or the cast throws ClassCastException. This
        // accessor then shares its properties, so invalidation and lock settings apply to both.
        super((TAbstractAccessor) streamAccessor);
        this.streamAccessor = streamAccessor;
        this.responseBuilder = responseBuilder;
    }

    /**
     * Defines the XML Schema definition provided by the given object.
     * 
     * @param schema TXMLObject contains the XML Schema definition to be defined. The TXMLObject must contain an valid XML Schema.
     * @return <code>TResponseHandle</code> object that provides access to
     *         the server response.
     * @exception TDefineException if an error occurs during the XML Schema define operation.
     */
    public synchronized TResponse define(TXMLObject schema) throws TDefineException {
        // The schema's id and docname are saved first. They are cleared while the definition is
        // sent and put back afterwards.
        TResponseHandle response = null;
        Object object = null;

        // sets the parameters for usage in define operation
        String id = schema.getId();
        String docname = schema.getDocname();

        // perform define operation
        try {
            // clear id and docname
            schema.setId("");
            // The stream accessor sees the schema with an empty id and docname.
            schema.setDocname("");
            response = responseBuilder.buildForXML(streamAccessor.define(schema));
        } catch (TResponseBuildException e) {
            throw new TDefineException(TAccessorMessages.TAJACE0001, e);
        } finally {
            // reset schema id and docname
            schema.setId(id);
            schema.setDocname(docname);
        }

        // verify server response
        accessFailureVerifier.verifyDefineResponse(response);

        return ((TResponse) response);
    }

    /**
     * Remove an XML Schema definition from the database.
     * 
     * @param urn parameter contains the URN of the XML Schema.
     * @param dburl second parameter passed to the undefine operation.
     * @return <code>TResponseHandle</code> object that provides access to
     *         the server response.
     * @exception TUndefineException if an error occurs during the XML Schema undefine operation.
     */
    public synchronized TResponse undefine(String urn, String dburl) throws TUndefineException {
        Object object = null;
        TResponseHandle response = null;

        // perform undefine operation
        try {
            response = responseBuilder.buildForXML(streamAccessor.undefine(urn, dburl));
        } catch (TResponseBuildException e) {
            throw new TUndefineException(TAccessorMessages.TAJACE0002, e);
        }

        // verify server response
        accessFailureVerifier.verifyUndefineResponse(response);

        return ((TResponse) response);
    }

    /**
     * The access location is fixed; calling this method always fails the
     * precondition check.
     * 
     * @param location the access location.
     */
    public synchronized void setAccessLocation(TAccessLocation location) {
        // Blocks changes through this accessor. The shared location can still change through the
        // stream accessor it shares properties with.
        Precondition.check(false, "Access location is fixed. Setting a new value is not possible");
    }

    /**
     * Returns the internal StreamAccessor instance.
     * 
     * @return The streamAccessor to be used.
     */
    protected final TStreamAccessor getStreamAccessor() {
        return streamAccessor;
    }

    /**
     * Returns the response builder instance.
     * 
     * @return The response builder to be used.
     */
    protected final TResponseBuilder getResponseBuilder() {
        return responseBuilder;
    }

    /**
     * Returns the TAccessFailureVerifier instance.
     * 
     * @return The <code>TAccessFailureVerifier</code> object that verifies
     *         the server response.
     */
    protected final TAccessFailureVerifier getAccessFailureVerifier() {
        return accessFailureVerifier;
    }
    
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
