/*
 * Carries out insert, update, delete, query and retrieve of non-XML documents in the accessor's
 * one collection. Each operation checks its preconditions, adds one command to the statement from
 * getCommandStatement, sends it through the inherited invocation and turns the returned stream
 * into a TResponse with the injected builder. Invocation and build failures are wrapped in the
 * operation's own exception, and the response then goes to the shared access failure verifier.
 * Insert and update copy server-assigned values back onto the caller's object, and retrieve fills
 * that object from the stream. Every public method is synchronized, so calls on one instance run
 * one at a time.
 */
package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandParameter;
import com.zallador.tamino.db.api.command.TCommandParameterValue;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.command.TCommandValue;
import com.zallador.tamino.db.api.common.TContractVerifier;
import com.zallador.tamino.db.api.common.TTrace;
import com.zallador.tamino.db.api.invocation.TInvocation;
import com.zallador.tamino.db.api.invocation.TInvocationException;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamReadException;
import com.zallador.tamino.db.api.objectModel.TNonXMLObject;
import com.zallador.tamino.db.api.response.THeaderEnlister;
import com.zallador.tamino.db.api.response.TObjectContentItem;
import com.zallador.tamino.db.api.response.TResponse;
import com.zallador.tamino.db.api.response.TResponseBuildException;
import com.zallador.tamino.db.api.response.TResponseBuilder;
import com.zallador.tamino.db.api.response.TResponseHandle;

/**
 * This class is the default implementation of the TNonXMLObjectAccessor
 * interface.
 */
public class TNonXMLObjectAccessorImpl
    extends TAbstractAccessor
    implements TNonXMLObjectAccessor {

    /**
     * Creates new instance of non XML object accessor.
     * @param accessLocation location the accessor works on.
     * @param invocation valid instance used for making actuall server
     * invocations.
     * @param responseBuilder valid instance which will be used for building
     * responses.
     */
    public TNonXMLObjectAccessorImpl(
        TAccessLocation accessLocation,
        TInvocation invocation,
        TResponseBuilder responseBuilder) {
        // The field initializer that sets responseBuilder to null runs right after this super call
        // and before the next line, so the assignment below is not overwritten.
        super(accessLocation, invocation);
        this.responseBuilder = responseBuilder;

    }

    /* (non-Javadoc)
     * @see com.zallador.tamino.db.api.accessor.TNonXMLObjectAccessor#insert(com.zallador.tamino.db.api.objectModel.TNonXMLObject)
     */
    public synchronized TResponse insert(TNonXMLObject nonXMLObject)
        throws TInsertException {

        // This has to come first, because every later precondition dereferences nonXMLObject.
        TContractVerifier.precondition(nonXMLObject != null, "");
        // An empty collection on the object counts as a match. Any other value must equal the
        // accessor's collection exactly, so a document cannot be sent to a collection other than
        // the accessor's own.
        TContractVerifier.precondition(
            nonXMLObject.getCollection().equals("")
                || nonXMLObject.getCollection().equals(
                    this.getAccessCollection()),
            "The accessor's collection "
                + this.getAccessCollection()
                + " does not match the xmlObject's collection "
                + nonXMLObject.getCollection()
                + "!");
        // Doctype and content type are both required, because the doctype is passed to the
        // invocation below and the object is sent as the PROCESS command's value.
        TContractVerifier.precondition(
            !nonXMLObject.getDoctype().equals(""),
            "TNonXMLObject does not contain doctype information!");
        TContractVerifier.precondition(
            !nonXMLObject.getContentType().equals(""),
            "TNonXMLObject does not contain content type information!");
        TTrace.trace(this, "Insert");

        TCommandStatement commandStatement = getCommandStatement();
        // The whole object is the value of a single PROCESS command; insert and update build the
        // same statement and differ only in the document argument passed to invoke.
        commandStatement.addCommand(
            TCommand.PROCESS,
            new TCommandValue(nonXMLObject));
        TResponse response = null;

        try {
            // The docname is passed as it stands, even when empty; insert never sends the id.
            TInputStream inputStream =
                getInvocation().invoke(
                    commandStatement,
                    this.getAccessCollection(),
                    nonXMLObject.getDoctype(),
                    nonXMLObject.getDocname()); //$NON-NLS-1$
            response = responseBuilder.buildForNonXML(inputStream);
            // Takes the first item of the info content with the object content specifier. The cast
            // to TResponseHandle relies on the builder returning responses that implement it.
            TObjectContentItem resultItem =
                (TObjectContentItem) (
                    (TResponseHandle) response)
                    .getInfoContent().getItem(
                    0,
                    TObjectContentItem.SPECIFIER);
            // With no such item the caller's object is left as it was; otherwise id, collection
            // and doctype are overwritten with the server's values.
            if (resultItem != null) {
                nonXMLObject.setId(resultItem.getId());
                nonXMLObject.setCollection(resultItem.getCollection());
                nonXMLObject.setDoctype(resultItem.getDoctype());
                // Copies the last-modified information from the response headers onto the same
                // object.
                headerEnlister.enlistLastModified(response, nonXMLObject);
            }

        } catch (TInvocationException exception) {
            // Both failure kinds are wrapped in a TInsertException, so callers catch one checked
            // type per operation.
            throw new TInsertException(exception);
        } catch (TResponseBuildException exception) {
            throw new TInsertException(exception);
        }

        // The verifier runs only after the object has already been updated from the response, so
        // the object may carry new values even when this check fails.
        accessFailureVerifier.verifyInsertResponse(response);

        return response;

    }

    public synchronized TResponse update(TNonXMLObject nonXMLObject)
        throws TUpdateException {

        TContractVerifier.precondition(nonXMLObject != null, "");
        TContractVerifier.precondition(
            nonXMLObject.getCollection().equals("")
                || nonXMLObject.getCollection().equals(
                    this.getAccessCollection()),
            "The accessor's collection "
                + this.getAccessCollection()
                + " does not match the xmlObject's collection "
                + nonXMLObject.getCollection()
                + "!");
        TContractVerifier.precondition(
            !nonXMLObject.getDoctype().equals(""),
            "TNonXMLObject does not contain doctype information!");
        // Update needs a document to address, either an id or a docname; insert needs neither.
        TContractVerifier.precondition(
            nonXMLObject.hasId() || nonXMLObject.hasDocname(),
            "Either id or docname has to be given on TNonXMLObject instance!");
        TContractVerifier.precondition(
            !nonXMLObject.getContentType().equals(""),
            "TNonXMLObject does not contain content type information!");

        TTrace.trace(this, "Update");

        TCommandStatement commandStatement = getCommandStatement();
        commandStatement.addCommand(
            TCommand.PROCESS,
            new TCommandValue(nonXMLObject));
        TResponse response = null;

        try {
            // The docname wins when it is non-empty, otherwise the id is prefixed with "@". For
            // example, docname "" and id "17" give "@17", while docname "a.pdf" is used even if an
            // id is set.
            String docnameOrId = nonXMLObject.getDocname();
            docnameOrId =
                (!docnameOrId.equals(""))
                    ? docnameOrId
                    : "@" + nonXMLObject.getId(); //$NON-NLS-1$
            // Unlike insert, the derived docnameOrId is sent here, so an update can address a
            // document by id alone.
            TInputStream inputStream =
                getInvocation().invoke(
                    commandStatement,
                    this.getAccessCollection(),
                    nonXMLObject.getDoctype(),
                    docnameOrId);
            response = responseBuilder.buildForNonXML(inputStream);
            TObjectContentItem resultItem =
                (TObjectContentItem) (
                    (TResponseHandle) response)
                    .getInfoContent().getItem(
                    0,
                    TObjectContentItem.SPECIFIER);
            if (resultItem != null) {
                nonXMLObject.setId(resultItem.getId());
                nonXMLObject.setCollection(resultItem.getCollection());
                nonXMLObject.setDoctype(resultItem.getDoctype());
                headerEnlister.enlistLastModified(response, nonXMLObject);
            }

        } catch (TInvocationException ue) {
            throw new TUpdateException(ue);
        } catch (TResponseBuildException e) {
            throw new TUpdateException(e);
        }

        // As in insert, the object has already been updated from the response before this check.
        accessFailureVerifier.verifyUpdateResponse(response);

        return response;
    }

    public synchronized TResponse delete(TNonXMLObject nonXMLObject)
        throws TDeleteException {

        TContractVerifier.precondition(nonXMLObject != null, "");
        TContractVerifier.precondition(
            nonXMLObject.getCollection().equals("")
            || nonXMLObject.getCollection().equals(
                this.getAccessCollection()),
                "The accessor's collection "
                + this.getAccessCollection()
                + " does not match the xmlObject's collection "
                + nonXMLObject.getCollection()
                + "!");
        TContractVerifier.precondition(
            !nonXMLObject.getDoctype().equals(""),
            "TNonXMLObject does not contain doctype information!");
        // The collection, doctype and id-or-docname checks are made here, because delete(TQuery)
        // only checks that the expression is non-empty.
        TContractVerifier.precondition(
            (nonXMLObject.hasDocname() || nonXMLObject.hasId()),
            "TNonXMLObject does neither contain docname nor id information!");

        TQuery query = null;
        // Here the id wins over the docname, the opposite of update and retrieve. For doctype
        // "img" and id "5", the query is img[@<qualified id name>="5"].
        if (nonXMLObject.hasId()) {
            query = TQueryBuilder.getInstance().buildFromId(nonXMLObject.getDoctype(), nonXMLObject.getId());
        } else {
            query = TQueryBuilder.getInstance().buildFromDocname(nonXMLObject.getDoctype(), nonXMLObject.getDocname());
        }
        
        // The call re-enters a synchronized method on the same instance, which Java allows because
        // this thread already holds the lock.
        TResponse response = delete(query);
        // The object's last-modified value is taken from the delete response headers.
        headerEnlister.enlistLastModified(response, nonXMLObject);
        return response;
    }

    /* (non-Javadoc)
     * @see com.zallador.tamino.db.api.accessor.TNonXMLObjectAccessor#delete(com.zallador.tamino.db.api.accessor.TQuery)
     */

    public synchronized TResponse delete(TQuery query) throws TDeleteException {
        TContractVerifier.precondition(query != null, "XPath statement is not given!");
        TContractVerifier.precondition(!query.getExpression().equals(""), "XPath statement is not given!");
        TTrace.trace(this, "Delete By Query");

        TCommandStatement commandStatement = getCommandStatement();
        // The expression becomes a DELETE command, and invoke gets only the collection, so the
        // query alone selects which documents are deleted, possibly several.
        commandStatement.addCommand(
            TCommand.DELETE,
            new TCommandValue(query.getExpression()));
        TResponse response = null;

        try {
            TInputStream inputStream = getInvocation().invoke(commandStatement, this.getAccessCollection());
            response = responseBuilder.buildForNonXML(inputStream);
        } catch (TInvocationException ue) {
            throw new TDeleteException(ue);
        } catch (TResponseBuildException e) {
            throw new TDeleteException(e);
        }

        accessFailureVerifier.verifyDeleteResponse(response);

        return response;
    }
    
    /* (non-Javadoc)
     * @see com.zallador.tamino.db.api.accessor.TNonXMLObjectAccessor#query(com.zallador.tamino.db.api.accessor.TQuery)
     */
    public synchronized TResponse query(TQuery query) throws TQueryException {

        TContractVerifier.precondition(query != null, "XPath statement is not given!");
        TContractVerifier.precondition(!query.getExpression().equals(""), "XPath statement is not given!");
        TTrace.trace(this, "Query");

        TCommandStatement commandStatement = getCommandStatement();
        // The query is sent as an XQL command, built and verified exactly like delete by query but
        // with its own exception type.
        commandStatement.addCommand(TCommand.XQL,
            new TCommandValue(query.getExpression()));
        TResponse response = null;

        try {
            TInputStream inputStream = getInvocation().invoke(commandStatement, this.getAccessCollection());
            response = responseBuilder.buildForNonXML(inputStream);
        } catch (TInvocationException ue) {
            throw new TQueryException(ue);
        } catch (TResponseBuildException e) {
            throw new TQueryException(e);
        }

        accessFailureVerifier.verifyQueryResponse(response);

        return response;

    }

    public synchronized TNonXMLObject retrieve(TNonXMLObject nonXMLObjectToBeFilled) 
        throws TRetrieveException {
        
        TContractVerifier.precondition(!nonXMLObjectToBeFilled.getDoctype().equals(""), "No doctype information given!");
        // The doctype and one of id or docname must be set, because both go into the invocation
        // below. Unlike the other operations, the object's collection is not checked.
        TContractVerifier.precondition(nonXMLObjectToBeFilled.hasId() || nonXMLObjectToBeFilled.hasDocname(), "Either no id or docname is given!");
        TTrace.trace(this,"retrieve"); //$NON-NLS-1$
        TCommandStatement commandStatement = getCommandStatement();

        commandStatement.addCommand(
            TCommand.XQL,
            new TCommandValue("?"
        )); //$NON-NLS-1$
        String docnameOrId = nonXMLObjectToBeFilled.getDocname();
        // Same rule as in update: a non-empty docname is used, otherwise "@" plus the id.
        docnameOrId =
            (!docnameOrId.equals("")) ? docnameOrId : "@" + nonXMLObjectToBeFilled.getId();
        commandStatement.addCommandParameter(
            TCommandParameter.DOCUMENT,
            new TCommandParameterValue(docnameOrId));
        commandStatement.addCommandParameter(
            TCommandParameter.DOCTYPE,
            new TCommandParameterValue(nonXMLObjectToBeFilled.getDoctype())
        );
        
        try {
            // Invoke is called with a null command statement and only the collection, doctype and
            // document name or id.
            TInputStream imputStream = getInvocation().invoke(
                null,
                this.getAccessCollection(),
                nonXMLObjectToBeFilled.getDoctype(),
                docnameOrId);
            // The content is read into the caller's object first, and the header values are then
            // taken from the same stream.
            nonXMLObjectToBeFilled.readFrom(imputStream);
            headerEnlister.enlistAll(imputStream, nonXMLObjectToBeFilled);
            // The same instance the caller passed in is returned, now filled.
            return nonXMLObjectToBeFilled;
        } catch (TInvocationException e) {
            throw new TRetrieveException(e);
        } catch (TStreamReadException e) {
            // Read failures are wrapped as well, because reading happens inside this method rather
            // than in a response builder.
            throw new TRetrieveException(e);
        } 
        
    }
    
    /**
     * responseBuilder is set per instance by the constructor, while the failure verifier and
     * header enlister are shared instances obtained through getInstance when the object is
     * created.
     */
    private TResponseBuilder responseBuilder = null;
    private TAccessFailureVerifier accessFailureVerifier =
        TAccessFailureVerifier.getInstance();
    private THeaderEnlister headerEnlister =
        THeaderEnlister.getInstance();

}
