/*
 * Reads and writes non-XML objects of the accessor's single collection, each identified by doctype
 * plus id or docname. Every operation checks its arguments with Precondition, wraps the object or
 * query expression in a TCommandStatement, sends it through the inherited invoke, and builds a
 * non-XML response that the shared TAccessFailureVerifier then inspects. Invocation and
 * response-build failures are rethrown as the exception type of the operation. Insert and update
 * copy the id, collection and doctype the server reports back into the caller's object. Deleting
 * an object turns it into an XPath query and delegates to delete(TQuery), while retrieve streams
 * the content straight into the given object. All public methods are synchronized, so one accessor
 * runs one command at a time.
 */
package com.zallador.tamino.db.api.accessor;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.command.TCommandValue;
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
 * This is the accessor for a non-oxs-doctype-based collection. <br>
 * It inserts, updates, deletes, queries and retrieves non-XML objects (binary or text content)
 * of the accessor's collection, identified by doctype and either id or docname.<br>
 * <br>
 */
public class TNonXMLObjectAccessorImpl extends TAbstractAccessor implements 
TNonXMLObjectAccessor
{
    /**
     * Creates an instance of the TNonXMLObjectAccessorImpl in order to execute commands.
     */
    public TNonXMLObjectAccessorImpl(TAccessLocation accessLocation, 
        TInvocation invocation, 
        TResponseBuilder responseBuilder)
    {
        // The builder is kept for every later call; the verifier and header enlister are field
        // initializers shared across instances.
        super(accessLocation, invocation);
        this.responseBuilder = responseBuilder;
    }

    public synchronized TResponse insert(TNonXMLObject nonXMLObject) 
    throws 
        TInsertException 
    {
        Precondition.check(nonXMLObject != null,
            "TNonXMLObject == null, please pass a valid instance.");


        // An empty collection on the object is accepted, so a new object need not name one; with
        // accessor collection "c1", objects with "" or "c1" pass and "c2" fails.
        Precondition.check(
            nonXMLObject.getCollection().equals("") || nonXMLObject.getCollection().equals(getAccessCollection()),
            "The accessor's collection "+getAccessCollection()+
            " does not match the xmlObject's collection "+nonXMLObject.getCollection()+"!");

        Precondition.check(
            !nonXMLObject.getDoctype().equals(""),
            "TNonXMLObject does not contain doctype information!");


        Precondition.check(
            !nonXMLObject.getContentType().equals(""),
            "TNonXMLObject does not contain content type information!");


        // Each operation logs at WARNING level; the isLoggable guard skips the call when that
        // level is off.
        if (logger.isLoggable(Level.WARNING)) logger.warning("Insert");
        TCommandStatement commandStatement =
            new TCommandStatement(TCommand.PROCESS, new TCommandValue(nonXMLObject));


        TResponse response = null;
        try{
            // Collection, doctype and docname travel with the command so the server can place the
            // object.
            TInputStream responseStream = 
                invoke(commandStatement,getAccessCollection(), nonXMLObject.getDoctype(), nonXMLObject.getDocname());


            response = responseBuilder.buildForNonXML(responseStream);
            // The response is cast to TResponseHandle to reach its info content, and the first
            // object content item holds what the server assigned.
            TObjectContentItem objectContentItem =
                (TObjectContentItem) ((TResponseHandle) response).getInfoContent().getItem(0, TObjectContentItem.SPECIFIER);

            // Only when such an item came back is the caller's object updated; otherwise it keeps
            // the values it was passed with.
            if(objectContentItem != null) {
                nonXMLObject.setId(objectContentItem.getId());
                nonXMLObject.setCollection(objectContentItem.getCollection());
                nonXMLObject.setDoctype(objectContentItem.getDoctype());
                // The last-modified header from this response is stored on the object, after the
                // identifying fields.
                headerEnlister.enlistLastModified((TResponseHandle)response, nonXMLObject);
            }
        }
        catch(TInvocationException ie){
            throw new TInsertException(ie);
        }
        catch(TResponseBuildException rbe){
            throw new TInsertException(rbe);
        }
        // Verification runs only once a response was built, outside the try, so the catches above
        // do not wrap anything it raises.
        accessFailureVerifier.verifyInsertResponse(response);
        return response;
    }

    public synchronized TResponse update(TNonXMLObject nonXMLObject) 
    throws 
        TUpdateException 
    {
        Precondition.check(nonXMLObject != null,
            "TNonXMLObject == null, please pass a valid instance.");


        Precondition.check(
            nonXMLObject.getCollection().equals("") || nonXMLObject.getCollection().equals(getAccessCollection()),
            "The accessor's collection "+getAccessCollection()+
            " does not match the xmlObject's collection "+nonXMLObject.getCollection()+"!");

        Precondition.check(
            !nonXMLObject.getDoctype().equals(""),
            "TNonXMLObject does not contain doctype information!");

        // An object is addressed either by id or by docname, so one of them must be present before
        // the command is built.
        Precondition.check(
            (nonXMLObject.hasId() || nonXMLObject.hasDocname()),
            "Either id or docname has to be given on TNonXMLObject instance!");


        Precondition.check(
            !nonXMLObject.getContentType().equals(""),
            "TNonXMLObject does not contain content type information!");


        if (logger.isLoggable(Level.WARNING)) logger.warning("Update");
        TCommandStatement commandStatement =
            new TCommandStatement(TCommand.PROCESS, new TCommandValue(nonXMLObject));

        TResponse response = null;
        try{

            // without a docname the object is addressed as "@" + id
            String docname = nonXMLObject.getDocname();
            // For example, an object with id "17" and empty docname is sent with docname "@17"; a
            // given docname always wins over the id.
            docname = (docname.equals("")) ? "@" + nonXMLObject.getId() : docname;


            TInputStream responseStream = 
                invoke(commandStatement,getAccessCollection(), nonXMLObject.getDoctype(),docname);
            response = responseBuilder.buildForNonXML(responseStream);
            TObjectContentItem objectContentItem =
                (TObjectContentItem) ((TResponseHandle) response).getInfoContent().getItem(0, TObjectContentItem.SPECIFIER);

            // As in insert, server-reported id, collection and doctype replace the caller's
            // values, so the object stays in step with the stored one.
            if(objectContentItem != null) {
                nonXMLObject.setId(objectContentItem.getId());
                nonXMLObject.setCollection(objectContentItem.getCollection());
                nonXMLObject.setDoctype(objectContentItem.getDoctype());
                headerEnlister.enlistLastModified((TResponseHandle)response, nonXMLObject);
            }
        }
        catch(TInvocationException ie){
            throw new TUpdateException(ie);
        }
        catch(TResponseBuildException rbe){
            throw new TUpdateException(rbe);
        }
        // Uses the update-specific check, which runs after the object fields have been copied
        // back.
        accessFailureVerifier.verifyUpdateResponse(response);
        return response;
    }

    public synchronized TResponse delete(TNonXMLObject nonXMLObject) 
    throws 
        TDeleteException
    {
        Precondition.check(nonXMLObject != null,
            "TNonXMLObject == null, please pass a valid instance.");



        Precondition.check(
            nonXMLObject.getCollection().equals("") || nonXMLObject.getCollection().equals(getAccessCollection()),
            "The accessor's collection "+getAccessCollection()+
            " does not match the xmlObject's collection "+nonXMLObject.getCollection()+"!");

        Precondition.check(
            !nonXMLObject.getDoctype().equals(""),
            "TNonXMLObject does not contain doctype information!");


        // Unlike insert and update, the content type is not required here, since only doctype and
        // identifier go into the query.
        Precondition.check(
            (nonXMLObject.hasDocname() || nonXMLObject.hasId()),
            "TNonXMLObject does neither contain docname nor id information!");


        TQuery xPath = null;

        // When both id and docname are present the id is used; with doctype "pic" and id "3" the
        // query reads pic[@ID="3"], where ID is the qualified name from TInoNamespace.
        if(nonXMLObject.hasId()) {
            xPath = TQueryBuilder.getInstance().buildFromId(nonXMLObject.getDoctype(), nonXMLObject.getId());
        }
        else {
            xPath = TQueryBuilder.getInstance().buildFromDocname(nonXMLObject.getDoctype(), nonXMLObject.getDocname());
        }
        // Calling the synchronized delete(TQuery) from here works because Java monitors are
        // reentrant for the thread that already holds the lock.
        TResponse response = delete(xPath);
        // The last-modified header of the delete response is recorded on the object the caller
        // passed in.
        headerEnlister.enlistLastModified((TResponseHandle)response, nonXMLObject);
        return response;
    }

    public synchronized TResponse delete(TQuery xPath) 
    throws 
        TDeleteException
    {
        Precondition.check(
            xPath != null,
            "XPath statement is not given!");

        // An empty expression is rejected with the same message as a missing query.
        Precondition.check(
            !xPath.getExpression().equals(""),
            "XPath statement is not given!");

        if (logger.isLoggable(Level.WARNING)) logger.warning("Delete By Query");

        TCommandStatement commandStatement =
            new TCommandStatement(TCommand.DELETE, new TCommandValue(xPath.getExpression()));


        TResponse response = null;
        try{
            // Only the collection is passed, because the query expression itself selects the
            // doctype and documents.
            TInputStream responseStream = 
                invoke(commandStatement,getAccessCollection());
            response = responseBuilder.buildForNonXML(responseStream);
        }
        catch(TInvocationException ie){
            throw new TDeleteException(ie);
        }
        catch(TResponseBuildException rbe){
            throw new TDeleteException(rbe);
        }
        accessFailureVerifier.verifyDeleteResponse(response);
        return response;
    }

    /**
     * Follows the same path as delete(TQuery) but sends the expression with the XQL command and
     * applies the query-specific check.
     */
    public synchronized TResponse query(TQuery xPath) throws TQueryException
    {
        Precondition.check(
            xPath != null,
            "XPath statement is not given!");

        Precondition.check(
            !xPath.getExpression().equals(""),
            "XPath statement is not given!");

        if (logger.isLoggable(Level.WARNING)) logger.warning("Query");

        TCommandStatement commandStatement = 
            new TCommandStatement(TCommand.XQL, new TCommandValue(xPath.getExpression()));



        TResponse response = null;
        try{
            TInputStream responseStream = 
                invoke(commandStatement,getAccessCollection());
            response = responseBuilder.buildForNonXML(responseStream);
        }
        catch(TInvocationException ie){
            throw new TQueryException(ie);
        }
        catch(TResponseBuildException rbe){
            throw new TQueryException(rbe);
        }

        accessFailureVerifier.verifyQueryResponse(response);
        return response;
    }

    public synchronized TNonXMLObject retrieve(TNonXMLObject nonXMLObject) 
    throws 
        TRetrieveException 
    {
        Precondition.check(nonXMLObject != null,
            "TNonXMLObject == null, please pass a valid instance.");


        Precondition.check(!nonXMLObject.getDoctype().equals(""),
            "No doctype information given!");

        // Collection and content type are not checked here, as the object only supplies the
        // address and receives the content.
        Precondition.check(nonXMLObject.hasId() || nonXMLObject.hasDocname(),
            "Either no id or docname is given!");


        if (logger.isLoggable(Level.WARNING))  logger.warning("retrieve");

        TCommandStatement commandStatement =
            new TCommandStatement(TCommand.RETRIEVE, new TCommandValue("?"));

        // without a docname the object is addressed as "@" + id
        String docname = nonXMLObject.getDocname();
        // Addressed the same way as in update: docname if present, otherwise "@" followed by the
        // id.
        docname = (docname.equals("")) ? "@" + nonXMLObject.getId() : docname;

        try{
            TInputStream responseStream = 
                invoke(commandStatement,getAccessCollection(), nonXMLObject.getDoctype(), docname);
            // Content is read from the stream first and the headers of the same stream are
            // enlisted afterwards, filling the object the caller passed.
            nonXMLObject.readFrom(responseStream);
            headerEnlister.enlistAll(responseStream, nonXMLObject);

            // The same instance that was passed in is returned; no response object is built and no
            // failure verifier runs.
            return nonXMLObject;
        }
        catch(TInvocationException ie){
            throw new TRetrieveException(ie);
        }
        catch(TStreamReadException sre){
            // Failures while reading the content are reported as retrieve failures too.
            throw new TRetrieveException(sre);
        }
    }
    
    /**
     * Set only in the constructor; every operation uses it to turn the invocation stream into a
     * response.
     */
    private TResponseBuilder responseBuilder = null;
    /**
     * Shared instance that checks each built response after an operation.
     */
    private TAccessFailureVerifier accessFailureVerifier = TAccessFailureVerifier.getInstance();
    /**
     * Shared instance that copies header values such as last-modified from responses or streams
     * onto objects.
     */
    private THeaderEnlister headerEnlister = THeaderEnlister.getInstance();

    private static final boolean PRE_CHECK  = Precondition.isEnabled(TNonXMLObjectAccessorImpl.class);
    private static final boolean POST_CHECK = Postcondition.isEnabled(TNonXMLObjectAccessorImpl.class);
    /**
     * Static fields initialize in the order written, so this name exists before the logger below
     * is created with it.
     */
    private static final String LOG_NAME = LoggerUtil.getThisClassName();
    private static Logger logger = LoggerFactory.getLogger(TNonXMLObjectAccessorImpl.LOG_NAME, "$Revision: 1.25 $");

}
