package com.zallador.tamino.db.api.accessor;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.response.THeaderEnlister;
import com.zallador.tamino.db.api.response.TObjectContentItem;
import com.zallador.tamino.db.api.response.TResponse;
import com.zallador.tamino.db.api.response.TResponseBuildException;
import com.zallador.tamino.db.api.response.TResponseBuilder;
import com.zallador.tamino.db.api.response.TResponseHandle;

/**
 * Turns raw stream results into TResponse objects and reports failures as typed exceptions. Every
 * public method is synchronized, so one instance runs one request at a time.
 */
public class TXMLObjectAccessorImpl extends TAbstractAccessor implements TXMLObjectAccessor
{

///////////////////////////////////////////////////////////////////////////
//               I N S T A N C E    V A R I A B L E S
///////////////////////////////////////////////////////////////////////////

  private TStreamAccessor streamAccessor = null;
  private TResponseBuilder responseBuilder = null;
  private TAccessFailureVerifier accessFailureVerifier = TAccessFailureVerifier.getInstance();
  private THeaderEnlister headerEnlister = THeaderEnlister.getInstance();

///////////////////////////////////////////////////////////////////////////
//   C O N S T R U C T O R S        &        F I N A L I Z E R
///////////////////////////////////////////////////////////////////////////

  public TXMLObjectAccessorImpl(
      TStreamAccessor streamAccessor,
      TResponseBuilder responseBuilder)
  {
    // The stream accessor must also be a TAbstractAccessor, or construction fails with
    // ClassCastException.
    super((TAbstractAccessor)streamAccessor);
    this.streamAccessor = streamAccessor;
    this.responseBuilder = responseBuilder;
  }

///////////////////////////////////////////////////////////////////////////
//                     I N T E R F A C E    M E T H O D S
///////////////////////////////////////////////////////////////////////////

  /**
   * Stores the content of the provided TXMLObject in the Tamino server. 
   */
  public synchronized TResponse insert(TXMLObject xmlObject)
      throws TInsertException
  {
    TResponse result = null;
    try
    {
      TInputStream inputStream = streamAccessor.insert(xmlObject);
      result = responseBuilder.buildForXML(inputStream);
    }
    catch(TResponseBuildException ex)
    {
      throw new TInsertException(TAccessorMessages.TAJACE0001, ex); // Unexpected exception
    }

    // Take over id, collection and doctype reported by the server
    TObjectContentItem oci = (TObjectContentItem)((TResponseHandle)result).getInfoContent().getItem(0, TObjectContentItem.SPECIFIER);
    // Without an object item in the response, the object keeps its old id, collection and doctype,
    // and no last-modified value is enlisted.
    if (oci != null)
    {
      xmlObject.setId(oci.getId());
      xmlObject.setCollection(oci.getCollection());
      xmlObject.setDoctype(oci.getDoctype());
      headerEnlister.enlistLastModified((TResponseHandle)result, xmlObject);
    }
    // Throws in case of an error.
    accessFailureVerifier.verifyInsertResponse(result);
    return result;
  }


  /**
   * Updates the content of the currently associated XML document specified
   * with the provided TXMLObject.
   */
  public synchronized TResponse update(TXMLObject xmlObject)
      throws TUpdateException
  {
    TResponse result = null;
    try
    {
      TInputStream inputStream = streamAccessor.update(xmlObject);
      result = responseBuilder.buildForXML(inputStream);
    }
    catch(TResponseBuildException ex)
    {
      throw new TUpdateException(TAccessorMessages.TAJACE0001, ex); // Unexpected exception
    }

    // Take over id, collection and doctype reported by the server
    TObjectContentItem oci = (TObjectContentItem)((TResponseHandle)result).getInfoContent().getItem(0, TObjectContentItem.SPECIFIER);
    if (oci != null)
    {
      xmlObject.setId(oci.getId());
      xmlObject.setCollection(oci.getCollection());
      xmlObject.setDoctype(oci.getDoctype());
      headerEnlister.enlistLastModified((TResponseHandle)result, xmlObject);
    }
    // Throws in case of an error.
    accessFailureVerifier.verifyUpdateResponse(result);
    return result;
  }


  /**
   * Deletes the document represented by the provided TXMLObject from the
   * Tamino server.
   */
  public synchronized TResponse delete(TXMLObject xmlObject)
      throws TDeleteException
  {
    TResponse result = null;
    try
    {
      TInputStream inputStream = streamAccessor.delete(xmlObject);
      result = responseBuilder.buildForXML(inputStream);
      // Unlike insert and update, this enlists last-modified whether or not the response has an
      // object item.
      headerEnlister.enlistLastModified((TResponseHandle)result, xmlObject);
    }
    catch(TResponseBuildException ex)
    {
      throw new TDeleteException(TAccessorMessages.TAJACE0001, ex); // Unexpected exception
    }

    // Throws in case of an error.
    accessFailureVerifier.verifyDeleteResponse(result);
    return result;
  }


  /**
   * Removes all XML elements from the Tamino server specified by the
   * associated TQuery.
   */
  public synchronized TResponse delete(TQuery query)
      throws TDeleteException
  {
    TResponse result = null;
    try
    {
      // A query-based delete touches no TXMLObject, so only the response is checked.
      TInputStream inputStream = streamAccessor.delete(query);
      result = responseBuilder.buildForXML(inputStream);
    }
    catch(TResponseBuildException ex)
    {
      throw new TDeleteException(TAccessorMessages.TAJACE0001, ex); // Unexpected exception
    }

    // Throws in case of an error.
    accessFailureVerifier.verifyDeleteResponse(result);
    return result;
  }


  /**
   * Executes a one-time request to the Tamino server.
   */
  public synchronized TResponse query(TQuery query)
      throws TQueryException
  {
    TResponse result = null;
    try
    {
      TInputStream inputStream = streamAccessor.query(query);
      result = responseBuilder.buildForXML(inputStream);
    }
    catch(TResponseBuildException ex)
    {
      throw new TQueryException(TAccessorMessages.TAJACE0001, ex); // Unexpected exception
    }

    // Throws in case of an error.
    accessFailureVerifier.verifyQueryResponse(result);
    return result;
  }


  /**
   * Executes an XQuery expression on the server.
   */
  public synchronized TResponse xquery(TXQuery xquery)
  throws TXQueryException
  {
    // A null query or an empty expression fails the precondition. The single-argument query method
    // has no such check.
    Precondition.check(((xquery != null) && (! xquery.getExpression().equals(""))), "No TXQuery expression given!");
    TResponse result = null;
    try
    {
      TInputStream inputStream = streamAccessor.xquery(xquery);
      result = responseBuilder.buildForXML(inputStream);
    }
    catch(TResponseBuildException ex)
    {
      throw new TXQueryException(TAccessorMessages.TAJACE0001, ex); // Unexpected exception
    }

    // Throws in case of an error.
    accessFailureVerifier.verifyXQueryResponse(result);
    return result;
  }


  /**
   * Executes a request to the Tamino server. The response to
   * a TQuery delivers only the number of XML documents specified
   * by the quantity parameter.
   */
  public synchronized TResponse query(TQuery query, int quantity)
      throws TQueryException
  {
    Precondition.check(((query != null) && (! query.getExpression().equals(""))), "No TQuery expression given!");
    Precondition.check((quantity > 0), "Quantity must be greater than 0!");
    TResponse result = null;
    try
    {
      // The quantity bounds the result: with quantity 10, at most 10 documents are delivered.
      TInputStream inputStream = streamAccessor.openCursor(query, 1, quantity);
      result = responseBuilder.buildForXML(inputStream);
    }
    catch(TResponseBuildException ex)
    {
      throw new TQueryException(TAccessorMessages.TAJACE0001, ex); // Unexpected exception
    }
    catch(TCursorException ex)
    {
      throw new TQueryException(TAccessorMessages.TAJACE0001, ex); // Unexpected exception
    }
    // Return value 8306: discard the info content
    if(((TResponseHandle)result).getReturnValue().equals("8306"))
       ((TResponseHandle)result).getInfoContent().clear();
    // Throws in case of an error.
    accessFailureVerifier.verifyQueryResponse(result);
    return result;
  }


  /**
   * Executes an XQuery expression on the server, delivering only the
   * number of results specified by the quantity parameter.
   */
  public synchronized TResponse xquery(TXQuery xquery, int quantity)
      throws TXQueryException
  {
    Precondition.check(((xquery != null) && (! xquery.getExpression().equals(""))), "No TXQuery expression given!");
    Precondition.check((quantity > 0), "Quantity must be greater than 0!");
    TResponse result = null;
    try
    {
      TInputStream inputStream = streamAccessor.openCursor(xquery, 1, quantity);
      result = responseBuilder.buildForXML(inputStream);
    }
    catch(TResponseBuildException ex)
    {
      throw new TXQueryException(TAccessorMessages.TAJACE0001, ex); // Unexpected exception
    }
    catch(TCursorException ex)
    {
      throw new TXQueryException(TAccessorMessages.TAJACE0001, ex); // Unexpected exception
    }
    // Return value 8306: discard the info content
    if(((TResponseHandle)result).getReturnValue().equals("8306"))
       ((TResponseHandle)result).getInfoContent().clear();
    // Throws in case of an error.
    accessFailureVerifier.verifyXQueryResponse(result);
    return result;
  }


  /**
   * Reads the document from Tamino server specified with the
   * provided TXMLObject.
   */
  public synchronized TXMLObject retrieve(TXMLObject object)
      throws TRetrieveException
  {
    // The given object is filled in place and returned as is.
    TXMLObject result = object;
    TInputStream inStream;
    try
    {
      // Id and docname are saved here and set again after readFrom, so reading the stream cannot
      // change them.
      String id = object.getId();
      String docName = object.getDocname();
      inStream = streamAccessor.retrieve(object);
      object.readFrom(inStream); // may throw TStreamReadException
      object.setId(id);
      object.setDocname(docName);
      // The collection is taken from this accessor's access location, not from the server
      // response.
      object.setCollection(getAccessCollection());
      // Last-modified is read from the stream's headers after the content.
      headerEnlister.enlistLastModified(inStream, object);
    }
    catch(com.zallador.tamino.db.api.io.TStreamReadException ex)
    {
      throw new TRetrieveException(ex);
    }
    return result;
  }


  /**
   * Sets the access location of the stream accessor and of this accessor.
   */
  public synchronized void setAccessLocation(TAccessLocation accessLocation)
  {
    // Both the stream accessor, which sends the requests, and this accessor take the new location,
    // so the two stay in step.
    streamAccessor.setAccessLocation(accessLocation);
    super.setAccessLocation(accessLocation);
  }


}
