package com.zallador.tamino.db.api.accessor;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamReadException;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.response.THeaderEnlister;
import com.zallador.tamino.db.api.response.TObjectContentItem;
import com.zallador.tamino.db.api.response.TResponse;
import com.zallador.tamino.db.api.response.TResponseBuildException;
import com.zallador.tamino.db.api.response.TResponseBuilder;
import com.zallador.tamino.db.api.response.TResponseHandle;

/**
 * Most important class that implements the access to the Tamino server.
 *
 * The <code>TXMLObjectAccessorImpl</code> class provides operations for accessing a Tamino database.
 * The methods of this class allow the execution of a complete set of <i>Tamino commands</i>.
 */
public class TXMLObjectAccessorImpl extends TAbstractAccessor implements TXMLObjectAccessor
{
  /**
   * Constructs a TXMLObjectAccessorImpl instance for an underlying streamAccessor instance.
   *
   * @param streamAccessor The TStreamAccessorImpl instance to encapsulate.
   * @param responseBuilder The TResponseBuilder instance to build the Response.
   */
  public TXMLObjectAccessorImpl(TStreamAccessor streamAccessor, TResponseBuilder responseBuilder)
  {
    // The stream accessor is cast to TAbstractAccessor, so it must extend that class or
    // construction fails with a ClassCastException.
    super( (TAbstractAccessor)streamAccessor );
    this.streamAccessor = streamAccessor;
    this.responseBuilder = responseBuilder;
  }

  /**
   * Inserts an object into the Tamino Database.
   *
   * A {@link TRootPathQuery}, generated from the object name and doctype of <code>TXMLObject</code>,
   * will be inserted. There will be no user-defined ID allowed for this insert.
   *
   * @param object The object to insert.
   * @return The {@link TResponse} returned by the Tamino Server.
   * @exception TInsertException if an insert fails.
   */
  public synchronized TResponse insert(TXMLObject object) throws TInsertException
  {
    TResponse handle = null;
    try
    {
      // Only a failure to build the response is caught, and it is rewrapped as TInsertException
      // with message TAJACE0001.
      handle = responseBuilder.buildForXML(streamAccessor.insert(object));
    }
    catch (TResponseBuildException e)
    {
      throw new TInsertException(TAccessorMessages.TAJACE0001, e);
    }

    // The server's first object item carries the id, collection and doctype of the stored
    // document. They are copied back so the caller's object matches what the server stored.
    TObjectContentItem item = (TObjectContentItem) ((TResponseHandle)handle).getInfoContent().getItem(0, TObjectContentItem.SPECIFIER);
    if (item != null)
    {
      object.setId(item.getId());
      object.setCollection(item.getCollection());
      object.setDoctype(item.getDoctype());
      // The last-modified header is copied only when an object item came back.
      headerEnlister.enlistLastModified(handle, object);
    }

    // Verification runs after the object is updated. So even when it throws, the object already
    // carries the server's id, collection and doctype.
    accessFailureVerifier.verifyInsertResponse(handle);

    return handle;
  }


  /**
   * Updates an object in the Tamino Database.
   *
   * A {@link TRootPathQuery}, generated from the object name and doctype of <code>TXMLObject</code>,
   * will be updated at the same location, at which the object was previously inserted with <code>insert()</code>.
   * The object must exist.
   *
   * @param object The object to update.
   * @return The <code>TResponse</code> returned by the Tamino Server.
   * @exception TUpdateException if an update fails.
   */
  public synchronized TResponse update(TXMLObject object) throws TUpdateException
  {
    TResponse handle = null;
    try
    {
      handle = responseBuilder.buildForXML(streamAccessor.update(object));
    }
    catch (TResponseBuildException e)
    {
      throw new TUpdateException(TAccessorMessages.TAJACE0001, e);
    }

    // Same copy-back as insert, so the object reflects the server's answer to the update.
    TObjectContentItem item = (TObjectContentItem) ((TResponseHandle)handle).getInfoContent().getItem(0, TObjectContentItem.SPECIFIER);
    if (item != null)
    {
      object.setId(item.getId());
      object.setCollection(item.getCollection());
      object.setDoctype(item.getDoctype());
      headerEnlister.enlistLastModified(handle, object);
    }

    // Runs after the copy-back. A failing update still leaves the object changed.
    accessFailureVerifier.verifyUpdateResponse(handle);

    return handle;
  }


  /**
   * Deletes the object from the Tamino Database.
   *
   * A {@link TRootPathQuery}, generated from the object name and doctype of <code>TXMLObject</code>,
   * will be deleted from the database. Only objects with an object name and doctype will be deleted.
   * Objects without an object name and doctype will produce an error message.
   * The object may or may not exist.
   *
   * @param object The object to delete.
   * @return The <code>TResponse</code> returned from the Tamino Server.
   * @exception TDeleteException if a deletion fails.
   */
  public synchronized TResponse delete(TXMLObject object) throws TDeleteException
  {
    TResponse handle = null;

    try
    {
      handle = responseBuilder.buildForXML(streamAccessor.delete(object));
      // Unlike insert and update, the last-modified header is enlisted unconditionally, before
      // verification.
      headerEnlister.enlistLastModified(handle, object);
    }
    catch (TResponseBuildException e)
    {
      throw new TDeleteException(TAccessorMessages.TAJACE0001, e);
    }

    accessFailureVerifier.verifyDeleteResponse(handle);

    return handle;
  }


  /**
   * Deletes objects from the Tamino Database.
   *
   * All objects, which are identified by a {@link TQuery}, will be deleted.
   * If no objects match the query specification, nothing is deleted,
   * without reporting an error. There is no need to parse the response
   * additionally for the size of the result set.
   *
   * @param query The query in Tamino Path Language that identifies the objects.
   * @return The <code>TResponse</code> returned from the Tamino Server.
   * @exception TDeleteException if a deletion fails.
   */
  public synchronized TResponse delete(TQuery query) throws TDeleteException
  {
    TResponse handle = null;

    try
    {
      handle = responseBuilder.buildForXML(streamAccessor.delete(query));
    }
    catch (TResponseBuildException e)
    {
      throw new TDeleteException(TAccessorMessages.TAJACE0001, e);
    }

    accessFailureVerifier.verifyDeleteResponse(handle);

    return handle;
  }


  /**
   * Queries objects from the Tamino Database.
   *
   * @param query The query specification used to query a server.
   * @return The <code>TResponse</code> returned by the Tamino Server.
   * @exception TQueryException if an query failure.
   */
  public synchronized TResponse query(TQuery query) throws TQueryException
  {
    TResponse handle = null;

    try
    {
      handle = responseBuilder.buildForXML(streamAccessor.query(query));
    }
    catch (TResponseBuildException e)
    {
      throw new TQueryException(TAccessorMessages.TAJACE0001, e);
    }

    accessFailureVerifier.verifyQueryResponse(handle);

    return handle;
  }


  /**
   * Queries objects from the Tamino Database.
   *
   * @param query The query specification used to query a server.
   * @return The <code>TResponse</code> returned by the Tamino Server.
   * @exception TXQueryException if an query failure.
   */
  public synchronized TResponse xquery(TXQuery query) throws TXQueryException
  {
    // check connection capabilities: Tamino version 3.1 required
    Precondition.check(getDatabase().isAboveNewcastle(), "Wrong database version used. Should be above 3.1");
    // query is checked for null before getExpression is called. An empty expression is rejected as
    // well.
    Precondition.check(query != null && !query.getExpression().equals(""), "No TXQuery expression given!");

    TResponse handle = null;

    try
    {
      handle = responseBuilder.buildForXML(streamAccessor.xquery(query));
    }
    catch (TResponseBuildException e)
    {
      throw new TXQueryException(TAccessorMessages.TAJACE0001, e);
    }

    accessFailureVerifier.verifyXQueryResponse(handle);

    return handle;
  }


  /**
   * Queries objects from the Tamino Database.
   * Using this command a cursor on the result set (TResponseCursor) is requested and
   * the <code>TResponse</code>, that contains this cursor is returned to the caller.
   * You must use the cursor, which was returned from <code>
   * {@link TResponse#getCursor()}</code> on the <code>TResponse</code>
   * to read the results.
   *
   * @param query The query specification used to query a server.
   * @param abatchSize The requested number of result objects in a single TResponse.
   * @return The <code>TResponse</code> returned by the Tamino Server.
   * @exception TQueryException if an query failure.
   */
  public synchronized TResponse query(TQuery query, int abatchSize) throws TQueryException
  {
    // do some checks
    Precondition.check(query != null && !query.getExpression().equals(""), "No TQuery expression given!");
    // Batch size must be at least 1.
    Precondition.check(abatchSize > 0, "Quantity must be greater than 0!");

    TResponse handle = null;

    try
    {
      handle = responseBuilder.buildForXML(streamAccessor.openCursor(query, 1, abatchSize));
    }
    catch (TResponseBuildException e)
    {
      throw new TQueryException(TAccessorMessages.TAJACE0001, e);
    }
    catch (TCursorException tce)
    {
      throw new TQueryException(TAccessorMessages.TAJACE0001, tce);
    }

    // When the server reports the cursor opened, with return value "8306", the info content is
    // cleared before verification, so verification never sees those items.
    if (handle.getReturnValue().equals("8306" /* cursor opened */))
      ((TResponseHandle)handle).getInfoContent().clear();

    accessFailureVerifier.verifyQueryResponse(handle);

    return handle;
  }


  /**
   * Queries objects from the Tamino Database.
   * Using this command a cursor on the result set (TResponseCursor) is requested and
   * the <code>TResponse</code>, that contains this cursor is returned to the caller.
   * You must use the cursor, which was returned from <code>
   * {@link TResponse#getCursor()}</code> on the <code>TResponse</code>
   * to read the results.
   *
   * @param query The query specification used to query a server.
   * @param abatchSize The requested number of result objects in a single TResponse.
   * @return The <code>TResponse</code> returned by the Tamino Server.
   * @exception TXQueryException if an query failure.
   */
  public synchronized TResponse xquery(TXQuery query, int abatchSize) throws TXQueryException
  {
    // do some checks
    Precondition.check(query != null && !query.getExpression().equals(""), "No TXQuery expression given!");
    // Here the argument checks run before the database version check. In the single-argument
    // xquery the order is reversed.
    Precondition.check(abatchSize > 0, "Quantity must be greater than 0!");
    // check connection capabilities: Tamino version 3.1 required
    Precondition.check(getDatabase().isAboveNewcastle(), "Wrong database version used. Should be above 3.1");

    TResponse handle = null;

    try
    {
      handle = responseBuilder.buildForXML(streamAccessor.openCursor(query, 1, abatchSize));
    }
    catch (TResponseBuildException e)
    {
      throw new TXQueryException(TAccessorMessages.TAJACE0001, e);
    }
    catch (TCursorException tce)
    {
      throw new TXQueryException(TAccessorMessages.TAJACE0001, tce);
    }

    // Same as query: the info content of an opened cursor is cleared before verification.
    if (handle.getReturnValue().equals("8306" /* cursor opened */))
      ((TResponseHandle)handle).getInfoContent().clear();

    accessFailureVerifier.verifyXQueryResponse(handle);

    return handle;
  }


  /**
   * Retrieves the object from the Tamino Database, identified by the given
   * <code>TXMLObject</code>. If this <code>TXMLObject</code> is not the one which was
   * used for an insert - takes a different document name to the one used to insert it,
   * in the checked-in collection - then this method only returns the first version of the
   * object to be found.
   *
   * @param object The object to get from the Tamino Server.
   * @return The <code>TXMLObject</code> containing the result.
   * @exception TRetrieveException if a retrieve failure.
   */
   public synchronized TXMLObject retrieve(TXMLObject object) throws TRetrieveException
   {
     try
     {
       // save identification of requested object
       String oldId = object.getId();
       // The id and docname are saved before readFrom, which fills the object from the stream and
       // may replace them.
       String oldDocName = object.getDocname();

       TInputStream in = streamAccessor.retrieve(object);

       object.readFrom(in);

       // object from request will be returned to user
       object.setId(oldId);
       // The caller's own identification is restored, so the object still addresses the document
       // it asked for.
       object.setDocname(oldDocName);

       // The collection is set to this accessor's current access collection, not to a value read
       // from the stream.
       object.setCollection(getAccessCollection());

       // The last-modified header is taken from the same stream, after the content is read.
       headerEnlister.enlistLastModified(in, object);

       return object;
     }
     catch (TStreamReadException sre)
     {
       // Only stream read failures are caught here, and they become the cause of a
       // TRetrieveException.
       throw new TRetrieveException(sre);
     }
   }


  /**
   * Sets an access location.
   *
   * @param location The location to set to the accessor.
   */
  public synchronized void setAccessLocation(TAccessLocation location)
  {
    // The stream accessor is updated first and then this accessor, so both use the same location
    // afterwards.
    streamAccessor.setAccessLocation(location);
    super.setAccessLocation(location);
  }

  /**
   * Set only in the constructor. All public operations are synchronized on this instance, so calls
   * through one accessor run one at a time.
   */
  private TStreamAccessor streamAccessor = null;
  private TResponseBuilder responseBuilder = null;

  /**
   * Shared instances obtained through getInstance.
   */
  private TAccessFailureVerifier accessFailureVerifier = TAccessFailureVerifier.getInstance();
  private THeaderEnlister headerEnlister = THeaderEnlister.getInstance();
}


// End of file TXMLObjectAccessorImpl.java
