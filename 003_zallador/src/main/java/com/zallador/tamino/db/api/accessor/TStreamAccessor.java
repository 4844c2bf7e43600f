package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamHeader;
import com.zallador.tamino.db.api.objectModel.TDataObject;

/**
 * This interface contains methods for streamed database command execution.
 * 
 */

public interface TStreamAccessor extends TAccessor {

  /**
   * This method inserts the <code>TXMLObject</code> into the database. This document will contain user supplied meta
   * data.
   * 
   * @param xml the <code>TDataObject</code> which represents the XML document passed to {@link TXMLObjectAccessor} in streamed
   *          mode.
   * 
   * @return <code>TInputStream</code> object representing the response in streamed mode.
   * 
   * @throws TInsertException throws exception according to database error messages passed by the XML database.
   * 
   * @see TAccessor
   * @see TAccessorException
   */

  public TInputStream insert(TDataObject xml) throws TInsertException;

  /**
   * This method replaces the <code>TXMLObject</code> object identified by the attribute apiSpecification.xmlObjectId in
   * database. The object will be overwritten.
   * 
   * @param xml the <code>TDataObject</code> which represents the XML document passed to {@link TXMLObjectAccessor} in streamed
   *          mode.
   * 
   * @return <code>TInputStream</code> object representing the response in streamed mode.
   * 
   * @throws TUpdateException throws exception according to database error messages passed by the XML database.
   * 
   * @see TAccessor
   * @see TAccessorException
   */

  public TInputStream update(TDataObject xml) throws TUpdateException;

  /**
   * This method deletes the <code>TXMLObject</code> object identified by the attribute apiSpecification.xmlObjectId in
   * database. The object will be deleted permanently.
   * 
   * @param xml the <code>TDataObject</code> which represents the XML document passed to {@link TXMLObjectAccessor} in streamed
   *          mode.
   * 
   * @return <code>TInputStream</code> object representing the response in streamed mode.
   * 
   * @throws TDeleteException throws exception according to database error messages passed by the XML database.
   * 
   * @see TAccessor
   * @see TAccessorException
   */

  public TInputStream delete(TDataObject xml) throws TDeleteException;

  /**
   * This method deletes all <code>TXMLObject</code>s object identified by the search conditions in query string in database.
   * This objects will be deleted permanently.
   * 
   * @param searchExpression the pseudo search expression containing the object id. This object id is used by the
   *          database to identify the document within the database.
   * 
   * @return <code>TInputStream</code> object representing the response in streamed mode.
   * 
   * @throws TDeleteException throws exception according to database error messages passed by the XML database.
   * 
   * @see TAccessor
   * @see TAccessorException
   */

  public TInputStream delete(TQuery searchExpression) throws TDeleteException;

  /**
   * This method queries the <code>TXMLObject</code> object identified by the search conditions in query string in database or
   * list all <code>TXMLObject</code>
   * 
   * @param searchExpression the pseudo search expression containing the object id. This object id is used by the
   *          database to identify the document within the database.
   * 
   * @return <code>TInputStream</code> object representing the response in streamed mode.
   * 
   * @throws TQueryException throws exception according to database error messages passed by the XML database.
   * 
   * @see TAccessor
   * @see TAccessorException
   */

  public TInputStream query(TQuery searchExpression) throws TQueryException;

  /**
   * Returns the result of the <code>TXMLObject</code> object identified by the search conditions in query string in database or
   * list all <code>TXMLObject</code>.
   * 
   * @param query the XQuery string
   * 
   * @return <code>TInputStream</code> object representing the response in streamed mode.
   * 
   * @throws TXQueryException throws exception according to database error messages passed by the XML database.
   * 
   * @see TAccessor
   * @see TAccessorException
   */

  public TInputStream xquery(TXQuery query) throws TXQueryException;

  /**
   * This method prepares a prepared query for the execution in Tamino Server
   * 
   * @param xQuery - the prepared XQuery string (compiled xquery)
   * @return <code>TInputStream</code> object representing the response in streamed mode.
   * @throws TXQueryException
   */
  public TInputStream prepare(TPreparedXQuery xQuery) throws TXQueryException;

  /**
   * This method executes a prepared query that was previousely transferred to Tamino
   * 
   * @param xQuery - the prepared XQuery string (compiled query)
   * @return <code>TInputStream</code> object representing the response in streamed mode.
   * @throws TXQueryException
   */
  public TInputStream execute(TPreparedXQuery xQuery) throws TXQueryException;

  /**
   * This method reads the <code>TXMLObject</code> object identified by the attribute apiSpecification.xmlObjectId in the
   * database.
   * 
   * @param xml the <code>TDataObject</code> of the XML document returned from the {@link TXMLObjectAccessor} in streamed
   *          mode.
   * @return <code>TInputStream</code> object representing the response in streamed mode.
   * @throws TRetrieveException throws exception according to database error messages passed by the XML database.
   * 
   * @see TAccessor
   * @see TAccessorException
   */

  public TInputStream retrieve(TDataObject xml) throws TRetrieveException;

  /**
   * This method reads the header of the <code>TXMLObject</code> object identified by the attribute apiSpecification.xmlObjectId in the
   * database.
   * 
   * @param xml the <code>TDataObject</code> of the XML document returned from {@link TXMLObjectAccessor} in streamed mode.
   * @return <code>TStreamHeader</code> of the response.
   * @throws TRetrieveException throws exception according to database error messages passed by the XML database.
   * 
   * @see TAccessor
   * @see TAccessorException
   */

  public TStreamHeader retrieveHeader(TDataObject xml) throws TRetrieveException;

  /**
   * Define root doctype using TDataObject.
   * This function will ask the Tamino Server for a doctypeDefinition and write it in a TXMLObject.
   * This object can be written into the database.
   * 
   * @param dataObj - contains a SpecificationBlock with the attributes schemaName, doctypes.
   * @return <code>TInputStream</code> object representing the response in streamed mode.
   * 
   * @throws TDefineException throws exception according to database error messages passed by the XML database.
   * @see TAccessorException
   */

  public TInputStream define(TDataObject dataObj) throws TDefineException;

  /**
   * Define root doctype using multiple TDataObjects.
   * This function will ask the Tamino Server for a doctypeDefinition and write it in a TXMLObject.
   * This object can be written into the database.
   * 
   * @param dataObjects - contains a SpecificationBlock with the attributes schemaName, doctypes.
   * @return <code>TInputStream</code> object representing the response in streamed mode.
   * 
   * @throws TDefineException throws exception according to database error messages passed by the XML database.
   * @see TAccessorException
   */

  public TInputStream define(TDataObject[] dataObjects) throws TDefineException;

  /**
   * Define root doctype using TDataObject.
   * This function will ask the Tamino Server for a doctypeDefinition and write it in a TXMLObject.
   * This object can be written into the database.
   * 
   * @param dataObj - contains a SpecificationBlock with the attributes schemaName, doctypes, collection.
   * @param create - if true will create a new collection.
   * @return <code>TInputStream</code> object representing the response in streamed mode.
   * 
   * @throws TDefineException throws exception according to database error messages passed by the XML database.
   * @see TAccessorException
   */

  public TInputStream define(TDataObject dataObj, boolean create) throws TDefineException;

  /**
   * Define root doctype using TDataObject.
   * This function will ask the Tamino Server for a doctypeDefinition and write it in a TXMLObject.
   * If DefineMode has value DatabaseMode then the new schema will be put into separate collection.
   * This object can be written into the database.
   * 
   * @param dataObj - contains a SpecificationBlock with the attributes schemaName, doctypes, collection.
   * @param mode - the define mode.
   * @return <code>TInputStream</code> object representing the response in streamed mode.
   * 
   * @throws TDefineException throws exception according to database error messages passed by the XML database.
   * @see TAccessorException
   */

  public TInputStream define(TDataObject dataObj, TDefineMode mode) throws TDefineException;

  /**
   * Define root doctype using multiple TDataObject.
   * This function will ask the Tamino Server for a doctypeDefinition and write it in a TXMLObject.
   * If DefineMode has value DatabaseMode then the new schema will be put into separate collection.
   * This object can be written into the database.
   * 
   * @param dataObjects - contains a SpecificationBlock with the attributes schemaName, doctypes, collection.
   * @param mode - the define mode.
   * @return <code>TInputStream</code> object representing the response in streamed mode.
   * 
   * @throws TDefineException throws exception according to database error messages passed by the XML database.
   * @see TAccessorException
   */

  public TInputStream define(TDataObject[] dataObjects, TDefineMode mode) throws TDefineException;

  /**
   * Undefines a schema.
   * 
   * @param collName name of collection
   * @param schema name of schema
   * @return <code>TInputStream</code> in streamed mode contains the response message.
   * 
   * @throws TUndefineException throws exception according to database error messages passed by the Tamino database.
   * @see TAccessorException
   */

  public TInputStream undefine(String collName, String schema) throws TUndefineException;

  /**
   * Undefines several schemas.
   * 
   * @param items - an array of <code>TUndefineItem</code> in batch mode.
   * @return <code>TInputStream</code> in streamed mode contains the responses message.
   * 
   * @throws TUndefineException throws exception according to database error messages passed by the Tamino database.
   * @see TAccessorException
   */

  public TInputStream undefine(TUndefineItem[] items) throws TUndefineException;

  /**
   * Opens a cursor for a TQuery and returns the first response.
   * 
   * @param query the query object
   * @return the response object
   * 
   * @throws TCursorException throws exception according to database error messages passed by the XML database.
   * @see TAccessorException
   */

  public TInputStream openCursor(TQuery query) throws TCursorException;

  /**
   * Opens a cursor for a TXQuery and returns the first response.
   * 
   * @param query the query object
   * @return the response object
   * 
   * @throws TCursorException throws exception according to database error messages passed by the XML database.
   * @see TAccessorException
   */

  public TInputStream openCursor(TXQuery query) throws TCursorException;

  /**
   * Opens a cursor for a TPreparedXQuery and returns the first response.
   * 
   * @param query the query object
   * @return the response object
   * 
   * @throws TCursorException throws exception according to database error messages passed by the XML database.
   * @see TAccessorException
   */

  public TInputStream openCursor(TPreparedXQuery query) throws TCursorException;

  /**
   * Opens a cursor for a TQuery and returns the requested response.
   * 
   * @param query the query object
   * @param start 1-based element to start with
   * @param count number of elements shown in the first/following responses
   * @return the response object
   * 
   * @throws TCursorException throws exception according to database error messages passed by the XML database.
   * @see TAccessorException
   */

  public TInputStream openCursor(TQuery query, int start, int count) throws TCursorException;

  /**
   * Opens a cursor for a TXQuery and returns the requested response.
   * 
   * @param query the query object
   * @param start the objet to start with
   * @param count the number of objects to return
   * @return the response object
   * 
   * @throws TCursorException throws exception according to database error messages passed by the XML database.
   * @see TAccessorException
   */

  public TInputStream openCursor(TXQuery query, int start, int count) throws TCursorException;

  /**
   * Opens a cursor for a TPreparedXQuery and returns the requested response.
   * 
   * @param query the query object
   * @param start the object to start with
   * @param count the number of objects to fetch
   * @return the response object
   * 
   * @throws TCursorException throws exception according to database error messages passed by the XML database.
   * @see TAccessorException
   */

  public TInputStream openCursor(TPreparedXQuery query, int start, int count) throws TCursorException;

  /**
   * fetch element(s) via a cursor.
   * 
   * @param cursorId id of the cursor
   * @param start 1-based element to start with
   * @param count number of elements shown in the first/following responses
   * @return the response object
   * 
   * @throws TCursorException throws exception according to database error messages passed by the XML database.
   * @see TAccessorException
   */

  public TInputStream fetchCursor(String cursorId, int start, int count) throws TCursorException;

  /**
   * close a cursor.
   * 
   * @param cursorId id of the cursor
   * @return the response object
   * 
   * @throws TCursorException throws exception according to database error messages passed by the XML database.
   * @see TAccessorException
   */

  public TInputStream closeCursor(String cursorId) throws TCursorException;

  /**
   * This method submits an administration command.
   * 
   * @param admCommand The administration command.
   * @return <code>TInputStream</code> object representing the response in streamed mode.
   * 
   * @throws TAdminException throws exception according to database error messages passed by the XML database.
   * 
   */

  public TInputStream admin(String admCommand)  throws TAdminException;

  /**
   * This method defines the scroll type of the query node set.
   * 
   * @param scrollType defines the order of navigation through result set.
   */

  public void setScrollType(TScroll scrollType);

  /**
   * This method returns the scroll type of the query node set.
   * 
   * @return TScroll instance.
   */

  public TScroll getScrollType();
  
    /**
   * This method closes a prepared query in Tamino Server 
   * @param xQuery - the prepared XQuery string (compiled xquery)
   * @return <code>TInputStream</code> object representing the response in streamed mode.
   * @throws TXQueryException
   */
  public TInputStream close(TPreparedXQuery xQuery) throws TXQueryException;


}
