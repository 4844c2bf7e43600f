/*
 * Sends inserts, updates, deletes, queries and retrievals of non-XML documents as command
 * statements through the inherited invoke to one accessor collection, and turns the returned
 * stream into a response handle or fills the passed object. Each write or query call checks its
 * arguments with Precondition, builds a TCommandStatement, invokes, builds a response with the
 * injected TResponseBuilder, then hands it to the shared TAccessFailureVerifier. Insert, update
 * and delete copy server data such as id and last-modified time back onto the caller's
 * TNonXMLObject. Most public methods are synchronized on the accessor, so calls from several
 * threads on one instance run one at a time.
 */
package com.zallador.tamino.db.api.accessor;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandParameter;
import com.zallador.tamino.db.api.command.TCommandParameterValue;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.command.TCommandValue;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TConnectionFactory;
import com.zallador.tamino.db.api.connection.TServerNotAvailableException;
import com.zallador.tamino.db.api.invocation.TInvocation;
import com.zallador.tamino.db.api.invocation.TInvocationException;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamHeader;
import com.zallador.tamino.db.api.io.TStreamReadException;
import com.zallador.tamino.db.api.objectModel.TNonXMLObject;
import com.zallador.tamino.db.api.response.THeaderEnlister;
import com.zallador.tamino.db.api.response.TObjectContentItem;
import com.zallador.tamino.db.api.response.TResponse;
import com.zallador.tamino.db.api.response.TResponseBuildException;
import com.zallador.tamino.db.api.response.TResponseBuilder;
import com.zallador.tamino.db.api.response.TResponseHandle;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class TNonXMLObjectAccessorImpl extends TAbstractAccessor implements TNonXMLObjectAccessor {
  public TNonXMLObjectAccessorImpl(TAccessLocation location, TInvocation invocation,
      TResponseBuilder responseBuilder, Locale loc) {
    super(location, invocation, loc);
    // The field initializer setting responseBuilder to null runs before this constructor body, so
    // this assignment is the value that stays.
    this.responseBuilder = responseBuilder;
  }

  /**
   * Creates a response with the help of the method invoke
   * @see com.zallador.tamino.db.api.accessor.TAbstractAccessor#invoke(TCommandStatement, String, String, String)
   *
   */
  public synchronized TResponse insert(TNonXMLObject nonXMLObject) throws TInsertException {
    Precondition.check(nonXMLObject != null, "TNonXMLObject == null, please pass a valid instance.");
    // An empty collection on the object counts as a match, so a fresh object can be inserted; with
    // accessor collection "pics", an object collection of "" or "pics" passes and "docs" fails.
    Precondition.check(nonXMLObject.getCollection().equals("")
        || nonXMLObject.getCollection().equals(getAccessCollection()), "The accessor's collection "
        + getAccessCollection() + " does not match the xmlObject's collection "
        + nonXMLObject.getCollection() + "!");
    Precondition.check(!nonXMLObject.getDoctype().equals(""),
        "TNonXMLObject does not contain doctype information!");

    Precondition.check(!nonXMLObject.getContentType().equals(""),
        "TNonXMLObject does not contain content type information!");

    if (logger.isLoggable(500))
      logger.fine("Insert");

    // set the locale if not set till now
    if (nonXMLObject.getLocale() == null)
      nonXMLObject.setLocale(getLocale());

    // The command value carries the whole object, not a string, so the invocation layer serializes
    // its content.
    TCommandStatement statement = new TCommandStatement(TCommand.PROCESS, new TCommandValue(
        nonXMLObject));
    TResponseHandle responseHandle = null;
    TInputStream inputStream = null;
    try {
      // Doctype and docname address the target in the collection; docname may be empty here, since
      // no precondition asks for it on insert.
      inputStream = invoke(statement, getAccessCollection(), nonXMLObject.getDoctype(), nonXMLObject
          .getDocname());
      responseHandle = responseBuilder.buildForNonXML(inputStream);
      // store the generated system data from response into the nonXMLObject
      TObjectContentItem objectContentItem = (TObjectContentItem) responseHandle
          .getInfoContent().getItem(0, TObjectContentItem.SPECIFIER);
      if (objectContentItem != null) {
        nonXMLObject.setId(objectContentItem.getId());
        nonXMLObject.setCollection(objectContentItem.getCollection());
        nonXMLObject.setDoctype(objectContentItem.getDoctype());
        // Last-modified data is copied from the response headers only together with the other
        // system data, inside the same null check.
        headerEnlister.enlistLastModified(responseHandle, nonXMLObject);
      }
    } catch (TInvocationException invExp) {
      throw new TInsertException(invExp, getLocale());
    } catch (TResponseBuildException bldExp) {
      throw new TInsertException(bldExp, getLocale());
    }

    // check if the insert was not successful, then an exception has to be thrown
    accessFailureVerifier.verifyInsertResponse(responseHandle, getLocale());

    return responseHandle;

  }

  /**
   * Creates a response with the help of the method invoke
   * @see com.zallador.tamino.db.api.accessor.TAbstractAccessor#invoke(TCommandStatement, String, String, String)
   *
   */
  public synchronized TResponse update(TNonXMLObject nonXMLObject) throws TUpdateException {
    Precondition.check(nonXMLObject != null, "TNonXMLObject == null, please pass a valid instance.");
    Precondition.check(nonXMLObject.getCollection().equals("")
        || nonXMLObject.getCollection().equals(getAccessCollection()), "The accessor's collection "
        + getAccessCollection() + " does not match the xmlObject's collection "
        + nonXMLObject.getCollection() + "!");
    Precondition.check(!nonXMLObject.getDoctype().equals(""),
        "TNonXMLObject does not contain doctype information!");

    // Unlike insert, an update needs a target, either an id or a docname.
    Precondition.check(nonXMLObject.hasId() || nonXMLObject.hasDocname(),
        "Either id or docname has to be given on TNonXMLObject instance!");

    Precondition.check(!nonXMLObject.getContentType().equals(""),
        "TNonXMLObject does not contain content type information!");

    if (logger.isLoggable(500))
      logger.fine("Update");

    // set the locale if not set till now
    if (nonXMLObject.getLocale() == null)
      nonXMLObject.setLocale(getLocale());

    TCommandStatement statement = new TCommandStatement(TCommand.PROCESS, new TCommandValue(
        nonXMLObject));
    TResponseHandle responseHandle = null;
    TInputStream inputStream = null;
    try {
      // if id is given then docname has to be @id
      String docname = nonXMLObject.getDocname();
      // A non-empty docname wins over the id; with docname "" and id "7" the target becomes "@7".
      docname = (!docname.equals("")) ? docname : "@" + nonXMLObject.getId();
      inputStream = invoke(statement, getAccessCollection(), nonXMLObject.getDoctype(), docname);
      responseHandle = responseBuilder.buildForNonXML(inputStream);
      // store the generated system data from response into the nonXMLObject
      TObjectContentItem objectContentItem = (TObjectContentItem) responseHandle
          .getInfoContent().getItem(0, TObjectContentItem.SPECIFIER);
      if (objectContentItem != null) {
        nonXMLObject.setId(objectContentItem.getId());
        nonXMLObject.setCollection(objectContentItem.getCollection());
        nonXMLObject.setDoctype(objectContentItem.getDoctype());
        // The same write-back as in insert, so after a successful update the object reflects the
        // server's id, collection, doctype and last-modified time.
        headerEnlister.enlistLastModified(responseHandle, nonXMLObject);
      }
    } catch (TInvocationException invExp) {
      throw new TUpdateException(invExp, getLocale());
    } catch (TResponseBuildException bldExp) {
      throw new TUpdateException(bldExp, getLocale());
    }
    // check if the update was not successful, then an exception has to be thrown
    accessFailureVerifier.verifyUpdateResponse(responseHandle, getLocale());
    return responseHandle;
  }

  /**
   * Only documents with doctype can be deleted that means only NonXML documents that are inserted into Tamino
   * with doctype can be deleted.
   */
  public synchronized TResponse delete(TNonXMLObject nonXMLObject) throws TDeleteException {
    Precondition.check(nonXMLObject != null, "TNonXMLObject == null, please pass a valid instance.");
    Precondition.check(nonXMLObject.getCollection().equals("")
        || nonXMLObject.getCollection().equals(getAccessCollection()), "The accessor's collection "
        + getAccessCollection() + " does not match the xmlObject's collection "
        + nonXMLObject.getCollection() + "!");
    Precondition.check(!nonXMLObject.getDoctype().equals(""),
        "TNonXMLObject does not contain doctype information!");
    Precondition.check(nonXMLObject.hasDocname() || nonXMLObject.hasId(),
        "TNonXMLObject does neither contain docname nor id information!");

    // set the locale if not set till now
    if (nonXMLObject.getLocale() == null)
      nonXMLObject.setLocale(getLocale());

    TQuery xPath = null;
    // Here the id wins when both are present, the opposite order from update and retrieve; for
    // doctype "pic" and id "3" the query selects pic with the ino id attribute equal to "3".
    if (nonXMLObject.hasId())
      xPath = TQueryBuilder.getInstance().buildFromId(nonXMLObject.getDoctype(),
          nonXMLObject.getId());
    else
      xPath = TQueryBuilder.getInstance().buildFromDocname(nonXMLObject.getDoctype(),
          nonXMLObject.getDocname());
    
      // Delegates to delete(TQuery); reentering that synchronized method on the same instance is
      // allowed because Java monitors are reentrant, and the cast holds because that method
      // returns the handle built by buildForNonXML.
      TResponseHandle responseHandle = (TResponseHandle) delete(xPath);
      // Last-modified data from the delete response is copied onto the object after the delete
      // succeeded, since delete(TQuery) already ran its verification.
      headerEnlister.enlistLastModified(responseHandle, nonXMLObject);
  
    return responseHandle;
  }

  /**
   * Deletes the data from database which is identified by xPath
   * 
   * @return DeleteResponse
   * 
   * @throws TDeleteException
   *           delete fails
   * 
   * @see com.zallador.tamino.db.api.accessor.TNonXMLObjectAccessor#delete(com.zallador.tamino.db.api.accessor.TQuery)
   */
  public synchronized TResponse delete(TQuery xPath) throws TDeleteException {
    Precondition.check(xPath != null, "XPath statement is not given!");
    // Both null and an empty expression are rejected with the same message.
    Precondition.check(!xPath.getExpression().equals(""), "XPath statement is not given!");

    if (logger.isLoggable(500))
      logger.fine("Delete By Query");

    // The XPath expression becomes the DELETE command's value; no doctype or docname is passed, so
    // the expression alone selects the documents.
    TCommandStatement statement = new TCommandStatement(TCommand.DELETE, new TCommandValue(xPath
        .getExpression()));
    TResponseHandle responseHandle = null;
    TInputStream inputStream = null;
    try {
      // Only the collection is given to invoke, unlike the object-based methods that also pass
      // doctype and docname.
      inputStream = invoke(statement, getAccessCollection());
      responseHandle = responseBuilder.buildForNonXML(inputStream);
    } catch (TInvocationException invExp) {
      throw new TDeleteException(invExp, getLocale());
    } catch (TResponseBuildException bldExp) {
      throw new TDeleteException(bldExp, getLocale());
    } 

    // check if the delete was not successful, then an exception has to be thrown
    accessFailureVerifier.verifyDeleteResponse(responseHandle, getLocale());

    return responseHandle;
  }

  /**
   * Queries the data of Tamino with the help of xPath
   * 
   * @param xPath
   *          contains xPath statement
   * 
   * @return QueryResponse which contains the content of response and method to iterate
   * 
   * @throws TQueryException
   *           query fails
   * 
   * @see com.zallador.tamino.db.api.accessor.TNonXMLObjectAccessor#query(com.zallador.tamino.db.api.accessor.TQuery)
   */
  public synchronized TResponse query(TQuery xPath) throws TQueryException {
    Precondition.check(xPath != null, "XPath statement is not given!");
    Precondition.check(!xPath.getExpression().equals(""), "XPath statement is not given!");

    if (logger.isLoggable(500))
      logger.fine("Query");

    // Same flow as delete(TQuery) but with the XQL command and query verification.
    TCommandStatement statement = new TCommandStatement(TCommand.XQL, new TCommandValue(xPath
        .getExpression()));
    TResponseHandle responseHandle = null;
    TInputStream inputStream = null;
    try {
      inputStream = invoke(statement, getAccessCollection());
      responseHandle = responseBuilder.buildForNonXML(inputStream);
    } catch (TInvocationException invExp) {
      throw new TQueryException(invExp, getLocale());
    } catch (TResponseBuildException bldExp) {
      throw new TQueryException(bldExp, getLocale());
    } 
    // check if the query was not successful, then an exception has to be thrown
    accessFailureVerifier.verifyQueryResponse(responseHandle, getLocale());

    return responseHandle;
  }

  /**
   * @throws TXQueryException 
   *           if the query fails
   * @see com.zallador.tamino.db.api.accessor.TNonXMLObjectAccessor#xquery(com.zallador.tamino.db.api.accessor.TXQuery)
   */
  public synchronized TResponse xquery(TXQuery xquery) throws TXQueryException {
    Precondition.check(xquery != null, "XPath statement is not given!");
    Precondition.check(!xquery.getExpression().equals(""), "XPath statement is not given!");
    // The output method must equal INODOCUMENT, compared by its description string, because the
    // response is always built with buildForNonXML.
    Precondition.check(xquery.getOutputMethod() != null
        && xquery.getOutputMethod().equals(TOutputMethod.INODOCUMENT),
        "Invalid serialization method is used to retrieve nonXML document!");

    if (logger.isLoggable(500))
      logger.fine("Query");

    TCommandStatement statement = new TCommandStatement(TCommand.XQUERY, new TCommandValue(xquery
        .getExpression()));

    // add query search mode if exists
    if (xquery.getQuerySearchMode() != null)
      statement.addCommandParameter(TCommandParameter.QUERYSEARCHMODE,
          new TCommandParameterValue(xquery.getQuerySearchMode().toString()));

    // add external variables if exists
    if (xquery.extVarialbles != null && !xquery.extVarialbles.isEmpty()) {
      Set keys = xquery.extVarialbles.keySet();
      Iterator it = keys.iterator();
      String key = null;
      String value = null;
      while (it.hasNext()) {
        key = it.next().toString();
        // Both key and value are converted with toString, so any object type is sent as its string
        // form.
        value = xquery.extVarialbles.get(key).toString();
        statement.addCommand(TCommand.newCommand("$" + key), new TCommandValue(value));
      }
    }

    TResponseHandle response = null;
    TInputStream inputStream = null;
    try {
      inputStream = invoke(statement, getAccessCollection());
      response = responseBuilder.buildForNonXML(inputStream);
    } catch (TInvocationException invExp) {
      throw new TXQueryException(invExp, getLocale());
    } catch (TResponseBuildException bldExp) {
      throw new TXQueryException(bldExp, getLocale());
    } 
    // check if the query was not successful, then an exception has to be thrown
    accessFailureVerifier.verifyXQueryResponse(response, getLocale());

    return response;
  }

  /**
   * Retrieves the NonXML document indicated by the given parameter nonXMLObject and returns nonXML document.
   * 
   * @return the given nonXMLObject filled with the retrieved content
   * @see com.zallador.tamino.db.api.accessor.TNonXMLObjectAccessor#retrieve(TNonXMLObject)
   */
  public synchronized TNonXMLObject retrieve(TNonXMLObject nonXMLObject) throws TRetrieveException {
    Precondition.check(nonXMLObject != null, "TNonXMLObject == null, please pass a valid instance.");
    Precondition.check(!nonXMLObject.getDoctype().equals(""), "No doctype information given!");
    Precondition.check((nonXMLObject.hasId()) || (nonXMLObject.hasDocname()),
        "Either no id or docname is given!");
    if (logger.isLoggable(500))
      logger.fine("retrieve");

    // set the locale if not set till now
    if (nonXMLObject.getLocale() == null)
      nonXMLObject.setLocale(getLocale());

    // RETRIEVE is sent with "?" as its value; the document is addressed through the doctype and
    // docname arguments of invoke instead.
    TCommandStatement commandStatement = new TCommandStatement(TCommand.RETRIEVE, new TCommandValue(
        "?"));

    // if id is given then docname has to be @id
    String docname = nonXMLObject.getDocname();
    // As in update, a non-empty docname is used before the id, so docname "" with id "12" becomes
    // "@12".
    docname = (!docname.equals("")) ? docname : "@" + nonXMLObject.getId();

    try {
      TInputStream inputStream = invoke(commandStatement, getAccessCollection(), nonXMLObject
          .getDoctype(), docname);
      // The content is read into the same instance passed in, which is then returned; no separate
      // response handle is built or verified here.
      nonXMLObject.readFrom(inputStream);
      // All headers are copied after the content is read from the same stream.
      headerEnlister.enlistAll(inputStream, nonXMLObject);
      return nonXMLObject;
    } catch (TInvocationException invExp) {
      // Invocation failures are wrapped with a message looked up for the locale, while stream read
      // failures below pass the same key as a plain string.
      throw new TRetrieveException(new TAccessorMessages().createTResourceId(getLocale(), "TAJACE0003"),
          invExp, getLocale());
    } catch (TStreamReadException srExp) {
      throw new TRetrieveException("TAJACE0003", srExp, getLocale());
    } 
  }

  /**
   * Retrieves the header for NonXML document indicated by the given parameter
   * 
   * @return the stream header of the document
   * @see com.zallador.tamino.db.api.accessor.TNonXMLObjectAccessor#retrieveHeader(TNonXMLObject)
   */
  public TStreamHeader retrieveHeader(TNonXMLObject nonXMLObject) throws TRetrieveException {
    Precondition.check(nonXMLObject != null, "TNonXMLObject == null, please pass a valid instance.");
    Precondition.check(!nonXMLObject.getDoctype().equals(""), "No doctype information given!");
    Precondition.check((nonXMLObject.hasId()) || (nonXMLObject.hasDocname()),
        "Either no id or docname is given!");
    if (logger.isLoggable(500))
      logger.fine("retrieveHeader");

    // set the locale if not set till now
    if (nonXMLObject.getLocale() == null)
      nonXMLObject.setLocale(getLocale());

    // RETRIEVE_HEAD asks only for the header, so the stream is closed right after the header is
    // taken from it.
    TCommandStatement commandStatement = new TCommandStatement(TCommand.RETRIEVE_HEAD,
        new TCommandValue("?"));

    // if id is given then docname has to be @id
    String docname = nonXMLObject.getDocname();
    docname = (!docname.equals("")) ? docname : "@" + nonXMLObject.getId();
    TStreamHeader streamHeader = null;
    try {
      TInputStream inputStream = invoke(commandStatement, getAccessCollection(), nonXMLObject
          .getDoctype(), docname);
      streamHeader = inputStream.getHeader();

      inputStream.close();
    } catch (TInvocationException invExp) {
      throw new TRetrieveException(new TAccessorMessages().createTResourceId(getLocale(), "TAJACE0003"),
          invExp, getLocale());
    } catch (IOException ioExp) {
      if (logger.isLoggable(300))
        logger.warning("Closing of the retrieveHeader input stream failed: " + ioExp);
    } 
    return streamHeader;
  }

  /**
   * @see com.zallador.tamino.db.api.accessor.TAccessor#cancelRequests()
   */
  public void cancelRequests() throws TAdminException {
    // A separate connection to the same database URI is opened, so cancelling does not depend on
    // the state of this accessor's own invocation.
    TConnection conn = null;
    try {
      // This method is not synchronized, so it can run while another thread is inside one of this
      // accessor's synchronized calls.
      conn = TConnectionFactory.getInstance().newConnection(getDatabaseUri().getAsString());
      TSystemAccessorImpl systemAccessorImpl = (TSystemAccessorImpl) conn.newSystemAccessor();
      // The system accessor receives this accessor's clientRequests, so it cancels the requests
      // this accessor recorded rather than its own.
      systemAccessorImpl.clientRequests = clientRequests;
      systemAccessorImpl.cancelRequests();
    } catch (TServerNotAvailableException e) {
      throw new TAdminException (e, getLocale());
    } finally {
      // The connection is closed in finally whether cancelling succeeded or threw; a failing close
      // is only logged so it cannot hide the original outcome.
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception closeExp) {
          if (logger.isLoggable(300))
            logger.warning("Closing of the cancelRequests connection failed: " + closeExp);
        }
      }
    }
  }

  /**
   * Set once by the constructor and used by every write and query method to turn the invocation
   * stream into a response handle.
   */
  private TResponseBuilder responseBuilder = null;

  /**
   * Shared instance that raises the operation-specific exception when a response reports failure.
   */
  private TAccessFailureVerifier accessFailureVerifier = TAccessFailureVerifier.getInstance();

  /**
   * Shared instance that copies header data such as last-modified time from a response or stream
   * onto a TNonXMLObject.
   */
  private THeaderEnlister headerEnlister = THeaderEnlister.getInstance();

  private static final String LOG_NAME = LoggerUtil.getThisClassName();
  private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.38 $");

}
