package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.response.TResponse;

/**
 * Accessor interface that provides operations to access a Tamino database.
 */
public abstract interface TXMLObjectAccessor extends TAccessor
{
  /**
   * Inserts an object into the Tamino Database.
   * A <code>TRootPathQuery</code> instance that uniquely identifies the object to insert will
   * be generated. No user-defined ID is allowed for this insert.
   *
   * @param object The object to insert.
   * @return The {@link TResponse} returned from the Tamino Server.
   * @exception TInsertException if there is an insert failure.
   */
  public abstract TResponse insert(TXMLObject object) throws TInsertException;


  /**
   * Updates an object in the Tamino Database.
   *
   * The {@link TRootPathQuery}, generated in the {@link #insert} method, will identify
   * the object to update. The object must exist.
   *
   * @param object The object to update.
   * @return The {@link TResponse} returned from the Tamino Server.
   * @exception TUpdateException if there is an update failure.
   */
  public abstract TResponse update(TXMLObject object) throws TUpdateException;


  /**
   * Deletes an instance from the Tamino Database.
   *
   * The {@link TRootPathQuery}, generated in the {@link #insert}, will identify the object
   * to delete. The object may or may not exist.
   *
   * @param object The object to delete.
   * @return The {@link TResponse} returned from the Tamino Server.
   * @exception TDeleteException if a delete failed.
   */
  public abstract TResponse delete(TXMLObject object) throws TDeleteException;


  /**
   * Deletes objects from the Tamino Database.
   * All objects identified by a {@link TQuery} will be deleted.
   * If no objects match the query specification, nothing is deleted,
   * without any errors. There is no need to process the {@link
   * TResponse} additionally for the size of the result set.
   *
   * @param query The query in Tamino Path Language that identifies the objects.
   * @return The {@link TResponse} returned from the Tamino Server.
   * @exception TDeleteException if a delete failed.
   */
  public abstract TResponse delete(TQuery query) throws TDeleteException;


  /**
   * Queries instances from the Tamino Database.
   *
   * @param query The query in Tamino Path Language that identifies the objects to read.
   * @return The {@link TResponse} returned from the Tamino Server.
   * @exception TQueryException if an query failure.
   */
  public abstract TResponse query(TQuery query) throws TQueryException;


  /**
   * Queries instances from the Tamino Database.
   *
   * @param query The XQuery expression that identifies the objects to read.
   * @return The {@link TResponse} returned from the Tamino Server.
   * @exception TXQueryException if a XQuery failure.
   */
  public abstract TResponse xquery(TXQuery query) throws TXQueryException;


  /**
   * Queries instances from the Tamino Database.
   * Using this command returns a {@link TResponse} that contains a {@link TResponseCursor}
   * over the result objects. You must use the cursor, obtained by calling
   * {@link TResponse#getCursor()} to get the result objects.
   *
   * @param query The XQuery expression that identifies the objects to read.
   * @param abatchSize The requested number of result objects in a single {@link TResponse}.
   * @return The {@link TResponse} returned from the Tamino Server.
   * @exception TXQueryException if a XQuery failure.
   */
  public abstract TResponse xquery(TXQuery query, int abatchSize) throws TXQueryException;



  /**
   * Queries instances from the Tamino Database.
   * Using this command returns a {@link TResponse} that contains a {@link TResponseCursor}
   * over the result objects. You must use the cursor, obtained by calling
   * {@link TResponse#getCursor()} to get the result objects.
   *
   * @param query The query in Tamino Path Language that identifies the objects to read.
   * @param abatchSize The requested number of result objects in a single {@link TResponse}.
   * @return The {@link TResponse} returned from the Tamino Server.
   * @exception TQueryException if an query failure.
   */
  public abstract TResponse query(TQuery query, int abatchSize) throws TQueryException;


  /**
   * Retrieves the object from the Tamino Database, identified by the given
   * <code>TXMLObject</code>. If this <code>TXMLObject</code> is not the one which was
   * used for an insert - takes a different document name to the one used to insert it,
   * in the checked-in collection - then it returns only the first version of the
   * object to be found, with a warning.
   *
   * @param object The object to get from the Tamino Server.
   * @return The <code>TXMLObject</code> containing the result.
   * @exception TRetrieveException if a retrieve failure.
   */
  public abstract TXMLObject retrieve(TXMLObject object) throws TRetrieveException;
}


// End of file TXMLObjectAccessor.java
