/*
 * Carries out insert, update, delete, query, xquery and retrieve calls on XML objects by passing
 * each request to a stream accessor, turning the raw reply into a response with the response
 * builder and checking that response with the access failure verifier. Insert and update copy the
 * id, collection and doctype from the first object content item back onto the caller's object.
 * Retrieve reads the object in place from the input stream. Every public method is synchronized on
 * this instance, so calls on one accessor, and its shared stream accessor, run one at a time.
 */
package com.zallador.tamino.db.api.accessor;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamHeader;
import com.zallador.tamino.db.api.io.TStreamReadException;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.response.THeaderEnlister;
import com.zallador.tamino.db.api.response.TObjectContentItem;
import com.zallador.tamino.db.api.response.TResponse;
import com.zallador.tamino.db.api.response.TResponseBuildException;
import com.zallador.tamino.db.api.response.TResponseBuilder;
import com.zallador.tamino.db.api.response.TResponseHandle;

/**
 * Default implementation of {@link TXMLObjectAccessor}, delegating the
 * requests to a {@link TStreamAccessor} and building the responses with a
 * {@link TResponseBuilder}.
 * 
 */

public class TXMLObjectAccessorImpl
             extends TAbstractAccessor
             implements TXMLObjectAccessor
{
    /**
     * Gets every request and the location changes made through this class, so its location stays
     * the same as the one held by the superclass.
     */
    private TStreamAccessor  streamAccessor = null;
    private TResponseBuilder responseBuilder = null;
    /**
     * Both helpers are fetched once when the object is built and shared by all methods.
     */
    private TAccessFailureVerifier accessFailureVerifier = 
        TAccessFailureVerifier.getInstance();
    private THeaderEnlister headerEnlister = THeaderEnlister.getInstance();



    /**
     * Constructs an instance of <code>TXMLObjectAccessorImpl</code>.
     * @param streamAccessor the underlying stream accessor.
     * @param responseBuilder the response builder.
     */
    public TXMLObjectAccessorImpl(TStreamAccessor streamAccessor, TResponseBuilder responseBuilder)
    {
        // The cast throws ClassCastException unless the given stream accessor also extends
        // TAbstractAccessor, so only such stream accessors can be passed in.
        super((TAbstractAccessor) streamAccessor);
        this.streamAccessor = streamAccessor;
        this.responseBuilder = responseBuilder;
    }


    //----- methods of interface TXMLObjectAccessor -----

    /**
     * @see TXMLObjectAccessor#insert(TXMLObject)
     */
    public synchronized TResponse insert(TXMLObject xmlObject) 
                                  throws TInsertException   
    {
        TResponseHandle result = null;

        // Only a failure to build the response is wrapped here; exceptions from the stream
        // accessor itself pass through unchanged.
        try  {   
            //----- insert and build the response
            result = responseBuilder.buildForXML(streamAccessor.insert(xmlObject));
        }
        catch (TResponseBuildException e)  {
            throw new TInsertException(TAccessorMessages.TAJACE0001, e);
        }
        // Takes the first object content item of the info content; if there is none, the caller's
        // object keeps its old id, collection and doctype and gets no last-modified value.
        TObjectContentItem objectContent =
                (TObjectContentItem) result.getInfoContent().getItem(0, TObjectContentItem.SPECIFIER);
        if (objectContent != null)  {
            //----- TXMLObject
            xmlObject.setId(objectContent.getId());
            xmlObject.setCollection(objectContent.getCollection());
            xmlObject.setDoctype(objectContent.getDoctype());
            // Runs after the fields are copied and before verification, so an exception from the
            // verifier still leaves the object updated.
            headerEnlister.enlistLastModified(result, xmlObject);
        }
        //----- verify
        accessFailureVerifier.verifyInsertResponse(result);
        //----- TResponse
        return result;
    }


    /**
     * @see TXMLObjectAccessor#update(TXMLObject)
     */
    public synchronized TResponse update(TXMLObject xmlObject) 
                                  throws TUpdateException   
    {
        TResponseHandle result = null;

        try  {   
            //----- update and build the response
            result = responseBuilder.buildForXML(streamAccessor.update(xmlObject));
        }
        catch (TResponseBuildException e)  {
            throw new TUpdateException(TAccessorMessages.TAJACE0001, e);
        }
        // Same copy-back as in insert: the first object content item, if present, supplies the new
        // id, collection and doctype.
        TObjectContentItem objectContent =
                (TObjectContentItem) result.getInfoContent().getItem(0, TObjectContentItem.SPECIFIER);
        if (objectContent != null)  {
            //----- TXMLObject
            xmlObject.setId(objectContent.getId());
            xmlObject.setCollection(objectContent.getCollection());
            xmlObject.setDoctype(objectContent.getDoctype());
            headerEnlister.enlistLastModified(result, xmlObject);
        }
        //----- verify
        accessFailureVerifier.verifyUpdateResponse(result);
        //----- TResponse
        return result;
    }    


    /**
     * @see TXMLObjectAccessor#delete(TXMLObject)
     */
    public synchronized TResponse delete(TXMLObject xmlObject) 
                                  throws TDeleteException   
    {
        TResponseHandle result = null;

        try  {   
            //----- delete and build the response
            result = responseBuilder.buildForXML(streamAccessor.delete(xmlObject));
            // Unlike insert and update, the last-modified value is always enlisted, with no check
            // for an object content item, and inside the try block.
            headerEnlister.enlistLastModified(result, xmlObject);
        }
        catch (TResponseBuildException e)  {
            throw new TDeleteException(TAccessorMessages.TAJACE0001, e);
        }
        //----- verify
        accessFailureVerifier.verifyDeleteResponse(result);
        //----- TResponse
        return result;
    }


    /**
     * @see TXMLObjectAccessor#delete(TQuery)
     */
    public synchronized TResponse delete(TQuery query) 
                                  throws TDeleteException {
        TResponseHandle result = null;

        // No precondition is checked here, unlike the cursor-based query, so an empty query goes
        // straight to the stream accessor.
        try  {   
            //----- delete and build the response
            result = responseBuilder.buildForXML(streamAccessor.delete(query));
        } catch (TResponseBuildException e)  {
            throw new TDeleteException(TAccessorMessages.TAJACE0001, e);
        }
        
        //----- verify
        accessFailureVerifier.verifyDeleteResponse(result);
        //----- TResponse
        return result;
    }


    /**
     * @see TXMLObjectAccessor#query(TQuery)
     */
    public synchronized TResponse query(TQuery query)
                                 throws TQueryException
    {
        TResponseHandle result = null;

        try  {   
            //----- query and build the response
            result = responseBuilder.buildForXML(streamAccessor.query(query));
        } catch (TResponseBuildException e)  {
            throw new TQueryException(TAccessorMessages.TAJACE0001, e);
        }

        //----- verify
        accessFailureVerifier.verifyQueryResponse(result);
        //----- TResponse
        return result;
    }


    /**
     * @see TXMLObjectAccessor#xquery(TXQuery)
     */
    public synchronized TResponse xquery(TXQuery query)
                                  throws TXQueryException
    {
        TResponseHandle result = null;
        // Rejects a null query or one whose expression is the empty string before any request is
        // sent.
        Precondition.check((query != null) && (! query.getExpression()
                           .equals("")), "No TXQuery expression given!");

        try  {   
            //----- xquery and build the response
            result = responseBuilder.buildForXML(streamAccessor.xquery(query));
        }
        catch (TResponseBuildException e)  {
            throw new TXQueryException(TAccessorMessages.TAJACE0001, e);
        }

        //----- verify
        accessFailureVerifier.verifyXQueryResponse(result);
        //----- TResponse
        return result;
    }


    /**
     * @see TXMLObjectAccessor#query(TQuery, int)
     */
    public synchronized TResponse query(TQuery query, int blockSize)
                                 throws TQueryException
    {
        TResponseHandle result = null;
        Precondition.check((query != null) && (! query.getExpression()
                           .equals("")), "No TQuery expression given!");
        // A block size of zero or less is rejected; for example, blockSize 10 opens a cursor that
        // starts at position 1 and holds up to 10 items.
        Precondition.check((blockSize > 0), "Quantity must be greater than 0!");

        // Both a response build failure and a cursor failure are turned into a TQueryException
        // with the same message.
        try  {
            //----- open cursor and build the response
            result = responseBuilder.buildForXML(streamAccessor.openCursor(query, 1, blockSize));
        } catch (TResponseBuildException e)  {
            throw new TQueryException(TAccessorMessages.TAJACE0001, e);
        } catch (TCursorException e)  {
            throw new TQueryException(TAccessorMessages.TAJACE0001, e);
        }

        // return value 8306: drop the info content before verifying
        if (result.getReturnValue().equals("8306")) {
            // When the return value is exactly "8306", the info content is emptied so the verifier
            // checks the response without it; the caller also gets the response without it.
            result.getInfoContent().clear();
        }

        //----- verify
        accessFailureVerifier.verifyQueryResponse(result);
        return result;
    }


    /**
     * @see TXMLObjectAccessor#xquery(TXQuery, int)
     */
    public synchronized TResponse xquery(TXQuery query, int blockSize)
                                  throws TXQueryException
    {
        TResponseHandle result = null;
        Precondition.check((query != null) && (! query.getExpression()
                           .equals("")), "No TXQuery expression given!");
        // Same checks as the cursor-based query: a non-empty expression and a block size of at
        // least 1.
        Precondition.check((blockSize > 0), "Quantity must be greater than 0!");

        try  {
            //----- open cursor and build the response
            result = responseBuilder.buildForXML(streamAccessor.openCursor(query, 1, blockSize));
        }
        catch (TResponseBuildException e)  {
            throw new TXQueryException(TAccessorMessages.TAJACE0001, e);
        }
        catch (TCursorException e)  {
            throw new TXQueryException(TAccessorMessages.TAJACE0001, e);
        }

        // return value 8306: drop the info content before verifying
        if (result.getReturnValue().equals("8306")) {
            // Same handling as the cursor-based query: for return value "8306", the info content
            // is cleared before verification.
            result.getInfoContent().clear();
        }

        //----- verify
        accessFailureVerifier.verifyXQueryResponse(result);
        return result;
    }


    
    /**
     * @see TXMLObjectAccessor#retrieve(TXMLObject)
     */
    public synchronized TXMLObject retrieve(TXMLObject xmlObject)
                throws TRetrieveException {
        try {
            // Id and docname are saved first because reading the stream replaces the object's
            // contents.
            String objectId = xmlObject.getId();
            String docname = xmlObject.getDocname();

            TInputStream inputStream = streamAccessor.retrieve(xmlObject);

            // Fills the caller's object in place; the same instance is returned, not a new one.
            xmlObject.readFrom(inputStream);

            //----- restore the IDs overwritten by reading
            xmlObject.setId(objectId);
            xmlObject.setDocname(docname);
            // The collection comes from this accessor's current location, not from the stream, so
            // it depends on the last setAccessLocation call.
            xmlObject.setCollection(getAccessCollection());

            headerEnlister.enlistLastModified(inputStream, xmlObject);
        } catch (TStreamReadException e)  {
            // Only stream read failures are wrapped; there is no response build or failure
            // verification on this path.
            throw new TRetrieveException(e);
        }
        return xmlObject;
    }


    /**
     * @see TXMLObjectAccessor#retrieveHeader(TXMLObject)
     */
    public synchronized TStreamHeader retrieveHeader(TXMLObject xmlObject)
                throws TRetrieveException {
        // Passed straight through with no response building or verification.
        return streamAccessor.retrieveHeader(xmlObject);
    }


    /**
     * @see TAccessor#setAccessLocation(TAccessLocation)
     */
    public synchronized void setAccessLocation(TAccessLocation location) {
        // The stream accessor is updated before the superclass, so both hold the same location and
        // retrieve's collection matches the one the request was sent to.
        streamAccessor.setAccessLocation(location);
        super.setAccessLocation(location);
    }


}
