/*
 * Gives callers typed insert, update, delete, query, XQuery and retrieve operations on XML objects
 * by delegating each one to a stream accessor. Most operations follow the same path: the stream
 * accessor produces the raw output, `responseBuilder.buildForXML` turns it into a
 * `TResponseHandle`, and the shared `TAccessFailureVerifier` checks that response before it is
 * returned. Build failures are rethrown as the operation's own exception with message
 * `TAJACE0001`. Insert and update also copy the id, collection, doctype and last-modified data
 * from the response back into the caller's `TXMLObject`. Settings such as access location, scroll
 * type, request duration and application name are forwarded to the stream accessor, so both
 * objects agree on them.
 */
package com.zallador.tamino.db.api.accessor;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.command.TCommand;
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

public class TXMLObjectAccessorImpl extends TAbstractAccessor
    implements TXMLObjectAccessor {

    /**
     * Produces the raw server output for every data operation; set once in the constructor and
     * also the target of all forwarded settings.
     */
    private TStreamAccessor streamAccessor = null;
    /**
     * Parses raw stream output into a `TResponseHandle`; a parse failure surfaces as
     * `TResponseBuildException`.
     */
    private TResponseBuilder responseBuilder = null;
    /**
     * Shared singleton that inspects each built response before it is handed back to the caller.
     */
    private TAccessFailureVerifier accessFailureVerifier = TAccessFailureVerifier.getInstance();
    /**
     * Shared singleton that copies last-modified data from a response or input stream into a
     * `TXMLObject`.
     */
    private THeaderEnlister headerEnlister = THeaderEnlister.getInstance();

    public TXMLObjectAccessorImpl( TStreamAccessor streamAccessor,
                                   TResponseBuilder responseBuilder ) {
        // The cast means a `TStreamAccessor` that does not extend `TAbstractAccessor` fails here
        // with a `ClassCastException`.
        super( (TAbstractAccessor)streamAccessor );
        this.streamAccessor  = streamAccessor;
        // Assigns the stream accessor's own `clientRequests` reference, so both accessors work on
        // the same object; this also requires `streamAccessor` to be a `TStreamAccessorImpl`.
        this.clientRequests  = ((TStreamAccessorImpl)streamAccessor).clientRequests;
        this.responseBuilder = responseBuilder;
    }

    public TResponse insert( TXMLObject document ) throws TInsertException {
        TResponseHandle response = null;
        try {
            response = responseBuilder.buildForXML( streamAccessor.insert( document ) );
        } catch ( TResponseBuildException e ) {
            throw new TInsertException( TAccessorMessages.TAJACE0001, e );
        }

        /*
         * the output of an insert of a xml document also contains an
         * <infocontent><objectcontent><object/></objectcontent></infocontent>
         * section, which contains the id, collection and doctype for the
         * inserted document. The TXMLObject is updated with this information
         * accessed from TObjectContentItem
         */
        TObjectContentItem itemContent = (TObjectContentItem) response.getInfoContent().getItem( 0, TObjectContentItem.SPECIFIER );
        // Looks only at the first object-content item; if the response has none, the document
        // keeps its previous id, collection, doctype and last-modified data.
        if ( itemContent != null ) {
            document.setId( itemContent.getId() );
            document.setCollection( itemContent.getCollection() );
            document.setDoctype( itemContent.getDoctype() );
            headerEnlister.enlistLastModified( response, document );
        }

        // Runs after the metadata has been copied, so the document is already updated even if
        // verification then rejects the response.
        accessFailureVerifier.verifyInsertResponse( response );

        return response;
    }

    public TResponse update( TXMLObject document ) throws TUpdateException {
        TResponseHandle response = null;
        try {
            response = responseBuilder.buildForXML( streamAccessor.update( document ) );
        } catch ( TResponseBuildException e ) {
            throw new TUpdateException( TAccessorMessages.TAJACE0001, e );
        }

        /*
         * the output of an update of a xml document also contains an
         * <infocontent><objectcontent><object/></objectcontent></infocontent>
         * section, which contains the id, collection and doctype for the updated
         * document. The TXMLObject is updated with this information accessed
         * from TObjectContentItem
         */
        TObjectContentItem itemContent = (TObjectContentItem) response
            .getInfoContent().getItem( 0, TObjectContentItem.SPECIFIER );
        // Same rule as for insert: only the first object-content item is used, and a missing item
        // leaves the document untouched.
        if ( itemContent != null ) {
            document.setId( itemContent.getId() );
            document.setCollection( itemContent.getCollection() );
            document.setDoctype( itemContent.getDoctype() );
            headerEnlister.enlistLastModified( response, document );
        }

        accessFailureVerifier.verifyUpdateResponse( response );

        return response;
    }

    public TResponse delete( TXMLObject document ) throws TDeleteException {
        TResponseHandle response = null;
        try {
            response = responseBuilder.buildForXML( streamAccessor.delete( document ) );
            // Unlike insert and update, last-modified data is copied unconditionally and inside
            // the try, before verification.
            headerEnlister.enlistLastModified( response, document );
        } catch ( TResponseBuildException e ) {
            throw new TDeleteException( TAccessorMessages.TAJACE0001, e );
        }

        accessFailureVerifier.verifyDeleteResponse( response );

        return response;
    }

    /**
     * Deletes by query rather than by object, so no `TXMLObject` is updated afterwards.
     */
    public TResponse delete( TQuery query ) throws TDeleteException {
        TResponseHandle response = null;
        try {
            response = responseBuilder.buildForXML( streamAccessor.delete( query ) );
        } catch ( TResponseBuildException e ) {
            throw new TDeleteException( TAccessorMessages.TAJACE0001, e );
        }

        accessFailureVerifier.verifyDeleteResponse( response );

        return response;
    }

    /**
     * Executes a TQuery object on data capsulated in an TXMLObject.
     */
    public TResponse query( TQuery query ) throws TQueryException {
        TResponseHandle response = null;
        try {
            response = responseBuilder.buildForXML( streamAccessor.query( query ) );
        } catch ( TResponseBuildException e ) {
            throw new TQueryException( TAccessorMessages.TAJACE0001, e );
        }

        accessFailureVerifier.verifyQueryResponse( response );

        return response;
    }

    /**
     * Executes a TXQuery quering for objects that fulfill the expression
     * of the TXQuery and sends the output as specified by the output method.
     * The output method must not be INODOCUMENT.
     */
    public TResponse xquery( TXQuery query ) throws TXQueryException {
        // The `&&` short-circuits, so a null query is rejected without calling `getExpression`; an
        // empty expression string is rejected as well.
        Precondition.check( (query != null) && (!query.getExpression().equals("")),
                            "No TXQuery expression given!" );
        // Rejects the `INODOCUMENT` output method before anything is sent.
        Precondition.check( query.getOutputMethod() != TOutputMethod.INODOCUMENT,
                "Invalid serializatin method is used to retrieve XML documents!" );
        TResponseHandle response = null;
        try {
            response = responseBuilder.buildForXML( streamAccessor.xquery( query ) );
        } catch ( TResponseBuildException e ) {
            throw new TXQueryException( TAccessorMessages.TAJACE0001, e );
        }

        accessFailureVerifier.verifyXQueryResponse( response );

        return response;
    }
    
   public TResponse xquery(TPreparedXQuery query) throws TXQueryException{
      Precondition.check( (query != null) && (!query.getExpression().equals("")),
            "No TXQuery expression given!" );
      Precondition.check( query.getOutputMethod() != TOutputMethod.INODOCUMENT,
      "Invalid serializatin method is used to retrieve XML documents!" );
      TResponseHandle response = null;
      try {
          // A prepared query goes through `execute` instead of `xquery`, and `TCommand.EXECUTE` is
          // passed so the builder knows which command produced the output.
          response = responseBuilder.buildForXML( streamAccessor.execute(query),TCommand.EXECUTE );
      } catch ( TResponseBuildException e ) {
          throw new TXQueryException( TAccessorMessages.TAJACE0001, e );
      }

      accessFailureVerifier.verifyXQueryResponse( response );

      return response;
   }
   
   public TResponse xquery(TPreparedXQuery query, int minRequestedAmount) throws TXQueryException{
      Precondition.check( (query != null) && (!query.getExpression().equals("")),
            "No TXQuery expression given!" );
      Precondition.check( query.getOutputMethod() != TOutputMethod.INODOCUMENT,
      "Invalid serializatin method is used to retrieve XML documents!" );
      TResponseHandle response = null;
      try {
          // Opens a cursor with 1 as the second argument and the caller's minimum amount, then
          // builds the response for an `EXECUTE` command; cursor and build failures map to the
          // same message.
          response = responseBuilder.buildForXML( streamAccessor.openCursor(query, 1, minRequestedAmount),TCommand.EXECUTE );
      } catch ( TResponseBuildException e ) {
          throw new TXQueryException( TAccessorMessages.TAJACE0001, e );
      } catch (TCursorException e){
          throw new TXQueryException( TAccessorMessages.TAJACE0001, e );
      }

      accessFailureVerifier.verifyXQueryResponse( response );

      return response;
   }
   
   public TResponse query(TQuery query, int minRequestedAmount) throws TQueryException{
      Precondition.check( (query != null) && (!query.getExpression().equals("")),
            "No TQuery expression given!" );
      // Zero or a negative amount is rejected before a cursor is opened.
      Precondition.check(minRequestedAmount > 0, "Quantity must be greater than 0!");
      TResponseHandle response = null;
      try {
          response = responseBuilder.buildForXML( streamAccessor.openCursor(query, 1, minRequestedAmount) );
      } catch ( TResponseBuildException e ) {
          throw new TQueryException( TAccessorMessages.TAJACE0001, e );
      } catch (TCursorException e){
          throw new TQueryException( TAccessorMessages.TAJACE0001, e );
      }
      // return value 8306: the info content is discarded
      if(response.getReturnValue().equals( "8306" )){
         response.getInfoContent().clear();
      }

      accessFailureVerifier.verifyQueryResponse( response );

      return response;
   }
   
   public TResponse xquery( TXQuery query, int minRequestedAmount ) throws TXQueryException{
      Precondition.check( (query != null) && (!query.getExpression().equals("")),
            "No TXQuery expression given!" );
      // Same cursor rules as the `TQuery` variant: the amount must be at least 1.
      Precondition.check(minRequestedAmount > 0, "Quantity must be greater than 0!");
      TResponseHandle response = null;
      try {
          response = responseBuilder.buildForXML( streamAccessor.openCursor(query, 1, minRequestedAmount) );
      } catch ( TResponseBuildException e ) {
          throw new TXQueryException( TAccessorMessages.TAJACE0001, e );
      } catch (TCursorException e){
          throw new TXQueryException( TAccessorMessages.TAJACE0001, e );
      }
      // return value 8306: the info content is discarded
      if(response.getReturnValue().equals( "8306" )){
         response.getInfoContent().clear();
      }


      accessFailureVerifier.verifyXQueryResponse( response );

      return response;
   }

    public TXMLObject retrieve( TXMLObject object ) throws TRetrieveException {
        try {
            // a possible selector has to be savely stored,
            String selector = object.getId();
            String docname = object.getDocname();
            TInputStream input = streamAccessor.retrieve( object );
            object.readFrom( input );

            // and restored again
            object.setId( selector );
            object.setDocname( docname );
            // the collection has to be stored in any case - implicitely or explicitely
            object.setCollection( getAccessCollection() );
            // Last-modified data comes from the input stream here, because retrieve builds no
            // `TResponse`.
            headerEnlister.enlistLastModified( input, object );
        } catch ( TStreamReadException e ) {
            // Stream read failures use message `TAJACE0003`, not the build-failure message used by
            // the other operations.
            throw new TRetrieveException( TAccessorMessages.TAJACE0003, e );
        }
        return object;
    }

    public synchronized TStreamHeader retrieveHeader( TXMLObject object ) throws TRetrieveException {
        // Delegates directly to the stream accessor; no response is built and no verifier runs.
        return streamAccessor.retrieveHeader(object);
    }

    // forwards the access location to streamAccessor
    public synchronized void setAccessLocation( TAccessLocation value ) {
        // Updates the stream accessor first and then this accessor's own state, so both use the
        // same location.
        streamAccessor.setAccessLocation( value );
        super.setAccessLocation( value );
    }

    public void setScrollType(TScroll type_p){
       // Scroll type is held only by the stream accessor; this getter and setter pair just
       // forwards to it.
       streamAccessor.setScrollType( type_p );
    }

    public TScroll getScrollType(){
       return streamAccessor.getScrollType();
    }
    
    public void setMaximumRequestDuration(long millis){
       // Zero is accepted; only negative durations fail the precondition.
       Precondition.check(millis >= 0, "Invalid maximum request duration");
       streamAccessor.setMaximumRequestDuration(millis);
    }
    
    public long getMaximumRequestDuration(){
       return streamAccessor.getMaximumRequestDuration();
    }
    
    public void setCanBeCancelled(boolean b) throws com.zallador.tamino.db.api.accessor.TAdminException{
       // Forwards the flag; any `TAdminException` from the stream accessor propagates unchanged.
       streamAccessor.setCanBeCancelled(b);
    }

    public void cancelRequests() throws com.zallador.tamino.db.api.accessor.TAdminException{
       // Cancellation is carried out entirely by the stream accessor.
       streamAccessor.cancelRequests();
    }

    public void setApplicationName(String name){
       // The name is stored by the stream accessor and read back from it by the getter.
       streamAccessor.setApplicationName(name);
    }
    
    public String getApplicationName(){
       return streamAccessor.getApplicationName();
    }
}
