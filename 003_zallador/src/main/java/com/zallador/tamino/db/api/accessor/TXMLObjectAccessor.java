package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.io.TStreamHeader;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.response.TResponse;

/**
 * This interface contains methods for database command execution.
 * 
 */

public interface TXMLObjectAccessor extends TAccessor {

  /**
   * This method inserts the <code>TXMLObject</code> into the database. This document will contain user supplied meta
   * data.
   * 
   * @param xml the <code>TXMLObject</code> which represents the XML document passed to {@link TXMLObjectAccessor}.
   * 
   * @return <code>TResponse</code> object representing the response.
   * 
   * @throws TInsertException throws exception according to database error messages passed by the XML database.
   * 
   * @see TAccessor
   * @see TAccessorException
   */

  public TResponse insert(TXMLObject xml) throws TInsertException;

  /**
   * This method replaces the <code>TXMLObject</code> object identified by the attribute apiSpecification.xmlObjectId in
   * database. The object will be overwritten.
   * 
   * @param xml <code>TXMLObject</code> the XML document passed to {@link TXMLObjectAccessor}.
   * 
   * @return <code>TResponse</code> object representing the response.
   * 
   * @throws TUpdateException throws exception according to database error messages passed by the XML databse.
   * 
   * @see TAccessor
   * @see TAccessorException
   */

  public TResponse update(TXMLObject xml) throws TUpdateException;

  /**
   * This method deletes the <code>TXMLObject</code> object identified by the attribute apiSpecification.xmlObjectId in
   * database. The object will be deleted permanently.
   * 
   * @param xml the <code>TXMLObject</code> the XML document passed to {@link TXMLObjectAccessor}.
   * 
   * @return <code>TResponse</code> object representing the response.
   * 
   * @throws TDeleteException throws exception according to database error messages passed by the XML database.
   * 
   * @see TAccessor
   * @see TAccessorException
   */

  public TResponse delete(TXMLObject xml) throws TDeleteException;

  /**
   * This method deletes all <code>TXMLObject</code>s object identified by the search conditions in query string
   * in database. This objects will be deleted permanently.
   * 
   * @param query the pseudo search expression containing the object id. This object id is used by the
   *          database to identify the document within the database.
   * 
   * @return <code>TResponse</code> object representing the response.
   * 
   * @throws TDeleteException throws exception according to database error messages passed by the XML database.
   * 
   * @see TAccessor
   * @see TAccessorException
   */

  public TResponse delete(TQuery query) throws TDeleteException;

  /**
   * This method queries the <code>TXMLObject</code> object identified by the search conditions in query string
   * in database or list all <code>TXMLObject</code>
   * 
   * @param query the query object containing the object’s ID. This object’s ID is used by the database.
   * 
   * @return <code>TResponse</code> object representing the response.
   * 
   * @throws TQueryException throws exception according to database error messages passed by the XML database.
   * 
   * @see TAccessor
   * @see TAccessorException
   */

  public TResponse query(TQuery query) throws TQueryException;

  /**
   * Returns the result of the <code>TXMLObject</code> object identified by the search conditions in query string in
   * database or list all <code>TXMLObject</code>.
   * 
   * @param query the XQuery string
   * 
   * @return <code>TResponse</code> object representing the response.
   * 
   * @throws TXQueryException throws exception according to database error messages passed by the XML database.
   * 
   * @see TAccessor
   * @see TAccessorException
   */

  public TResponse xquery(TXQuery query) throws TXQueryException;

  /**
   * Runs the <code>TXMLObject</code> object identified by a previously prepared query String
   * via method "prepare()".
   * @param tPreparedXQuery    XQuery string returned from function "prepare()" of <code>TStreamAccessor</code>
   * @return <code>TResponse</code> fully filled with first information
   * @throws TXQueryException
   */
  public TResponse xquery(TPreparedXQuery tPreparedXQuery) throws TXQueryException;

  /**
   * Runs the <code>TXMLObject</code> object identified by a previously prepared query String
   * via method "prepare()" with optional block size.
   * @param tPreparedXQuery XQuery string returned from function "prepare()" of <code>TStreamAccessor</code>
   * @param block           the optional block size
   * @return <code>TResponse</code> fully filled with first information
   * @throws TXQueryException
   */
  public TResponse xquery(TPreparedXQuery tPreparedXQuery, int block) throws TXQueryException;

  /**
   * Queries for the <code>TCommand</code> query(...) get with block size
   * @param tQuery        the query to be executed by tamino server
   * @param block         the optional block size
   * @throws TQueryException
   */
  public TResponse query(TQuery tQuery, int block) throws TQueryException;

  /**
   * Runs the <code>TXMLObject</code> object identified by the query string with optional block size.
   * @param xQuery XQuery string
   * @param block  optional block size
   * @throws TXQueryException
   */
  public TResponse xquery(TXQuery xQuery, int block) throws TXQueryException;

  /**
   * This method reads the <code>TXMLObject</code> object identified by the attribute apiSpecification.xmlObjectId in the
   * database.
   * 
   * @param xml the <code>TXMLObject</code> the XML document returned.
   * 
   * @return <code>TXMLObject</code> object representing the response.
   * 
   * @throws TRetrieveException throws exception according to database error messages passed by the XML database.
   * 
   * @see TAccessor
   * @see TAccessorException
   */

  public TXMLObject retrieve(TXMLObject xml) throws TRetrieveException;
  
  /**
   * Reads only the header of the document identified by the given object, not its content. The
   * header is returned as a TStreamHeader, the same type the streamed accessor uses. Errors are
   * reported as TRetrieveException, just as for retrieve.
   */
  public TStreamHeader retrieveHeader(TXMLObject xml) throws TRetrieveException;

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
   * @return <code>TResponse</code> object representing the response.
   * @throws TXQueryException
   */
  public TResponse close(TPreparedXQuery xQuery) throws TXQueryException;


}
