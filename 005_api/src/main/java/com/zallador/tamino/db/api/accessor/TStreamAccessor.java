package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.objectModel.TDataObject;

/**
 * Interface to read data sent in responses of TAccessor objects.
 */
public interface TStreamAccessor extends TAccessor {

    /**
     * Sends an insert request using <CODE>xmlObject</CODE> and returns an inputstream over the response.
     *
     * @param xmlObject A document or resource to be stored in the tamino server.
     * @return InputStream over a tamino response.
     * @throws TInsertException Insertion could not be executed successfully.
     */
    public TInputStream insert(TDataObject xmlObject) throws TInsertException;


    /**
     * Sends an update request using <CODE>xmlObject</CODE> and returns an inputstream over the response.
     *
     * @param xmlObject A modified document or resource which will be updated in the tamino server.
     * @return InputStream over a tamino response.
     * @throws TUpdateException Update could not be executed successfully.
     */
    public TInputStream update(TDataObject xmlObject) throws TUpdateException;


    /**
     * Sends a delete request using <CODE>xmlObject</CODE> and returns an inputstream over the response.
     *
     * @param xmlObject TAmino document or resource to be deleted from the database.
     * @return InputStream over a tamino response.
     * @throws TDeleteException Deletion could not be executed successfully.
     */
    public TInputStream delete(TDataObject xmlObject) throws TDeleteException;


    /**
     * Sends a delete request using a query value and returns an inputstream over the response.
     * This delete method can only be used with delete statements in the query language.
     *
     * @param query Query for delete document.
     * @return InputStream over a tamino response.
     * @throws TDeleteException Deletion could not be executed successfully.
     */
    public TInputStream delete(TQuery query) throws TDeleteException;


    /**
     * Sends a query request using <CODE>query</CODE> and returns an inputstream over the response.
     *
     * @param query Tamino object containing the query string.
     * @return InputStream over a tamino response.
     * @throws TQueryException Query could not be executed successfully.
     */
    public TInputStream query(TQuery query) throws TQueryException;


    /**
     * Sends a retrieve request using <CODE>dataObject</CODE> and returns an inputstream over the response.
     *
     * @param dataObject a document/resource container used for retrieve.
     * @return InputStream over a tamino response.
     * @throws TRetrieveException Retrieve could not be executed successfully.
     */
    public TInputStream retrieve(TDataObject dataObject) throws TRetrieveException;


    /**
     * Defines a new schema.
     *
     * @param schemaObject Tamino object containing a schema xml header and the actual schema definition.
     * @return InputStream over a tamino response.
     * @throws TDefineException Definition could not be executed successfully.
     */
    public TInputStream define(TDataObject schemaObject) throws TDefineException;


    /**
     * Defines a new schema.
     *
     * @param schemaObject Tamino object containing a schema xml header and the actual schema definition.
     * @param asTest       If true, the server only checks this schema definition without storing it.
     * @return InputStream over a tamino response.
     * @throws TDefineException Definition could not be executed successfully.
     */
    public TInputStream define(TDataObject schemaObject, boolean asTest) throws TDefineException;


    /**
     * Removes a schema in a given collection.
     *
     * @param schemaName     Name of the schema to remove.
     * @param collectionName Name of the collection containing the schema.
     * @return InputStream over a tamino response.
     * @throws TUndefineException Undefinition could not be executed successfully.
     */
    public TInputStream undefine(String schemaName, String collectionName) throws TUndefineException;


    /**
     * Opens a cursor and returns the given inputstream over the response.
     *
     * @param query Query string assigned to the new cursor.
     * @return InputStream over a tamino response.
     * @throws TCursorException Cursor could not be opened successfully.
     */
    public TInputStream openCursor(TQuery query) throws TCursorException;


    /**
     * Opens a cursor using the given query, starting at a certain offset and returning only a certain part of the
     * result set. Return as an inputstream over the response.
     *
     * @param query  Query string assigned to the new cursor.
     * @param offset Start offset to enter in the result set of the new cursor.
     * @param limit  Maximum size of the result set.
     * @return InputStream over a tamino response.
     * @throws TCursorException Cursor could not be opened successfully.
     */
    public TInputStream openCursor(TQuery query, int offset, int limit) throws TCursorException;


    /**
     * Fetches another part of the result set of a cursor by its name.
     *
     * @param cursorName Cursor which shall fetch the next part of its result set.
     * @param offset     Offset to continue fetching from.
     * @param limit      Maximum number of elements to fetch with this request.
     * @return InputStream over a tamino response.
     * @throws TCursorException Cursor could not fetch any more elements.
     */
    public TInputStream fetchCursor(String cursorName, int offset, int limit) throws TCursorException;


    /**
     * Closes a named cursor in the server.
     *
     * @param cursorName Fetched cursor which shall be closed.
     * @return InputStream over a tamino response.
     * @throws TCursorException Cursor could not be closed successfully.
     */
    public TInputStream closeCursor(String cursorName) throws TCursorException;
}
