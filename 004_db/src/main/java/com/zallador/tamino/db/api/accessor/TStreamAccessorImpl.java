package com.zallador.tamino.db.api.accessor;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandParameter;
import com.zallador.tamino.db.api.command.TCommandParameterValue;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.command.TCommandValue;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.invocation.TInvocation;
import com.zallador.tamino.db.api.invocation.TInvocationException;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.namespace.TInoNamespace;
import com.zallador.tamino.db.api.objectModel.TDataObject;

/**
 *  <b>A stream accessor can be used to access those parts of a Tamino server that read and write XML data.</b>
 *  <p>
 *  An accessor forms a programmatical "view" upon a Tamino database on a special collection.
 *  The transactional connection is made by the &lt;a href="api.transaction.TInvocation.html"&gt;TInvocation&lt;/a&gt;
 *  object which is handed in to the constructor.
 *
 *  <p>
 *  @see                {@link TDataObject}
 *  @see                {@link TAbstractAccessor}
 *  <p>
 */
public class TStreamAccessorImpl extends TAbstractAccessor implements TStreamAccessor {
  
  private TPreference preference = null;
  
  static Class accessorClass;
  
  /**
   * The ternary both reads and assigns accessorClass, so whichever of PRE_CHECK and POST_CHECK
   * initialises first loads the class and the other reuses it. accessorClass must stay declared
   * above these fields, because reading it by simple name in an earlier initialiser would not
   * compile.
   */
  private final static boolean PRE_CHECK =
      Precondition.isEnabled(accessorClass == null
          ? accessorClass = loadClass("com.zallador.tamino.db.api.accessor.TStreamAccessorImpl")
          : accessorClass);
  /**
   * By the time this runs, the initialiser above has set accessorClass, so Class.forName is not
   * called a second time.
   */
  private final static boolean POST_CHECK =
      Postcondition.isEnabled(accessorClass == null
          ? accessorClass = loadClass("com.zallador.tamino.db.api.accessor.TStreamAccessorImpl")
          : accessorClass);
  private final static String LOG_NAME = LoggerUtil.getThisClassName();
  private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.16 $");
  
  /**
   * Constructs a TStreamAccessorImpl with the given AccessLocation and Invocation.
   *
   * @param accessLocation Access location
   * @param invocation Invocation
   */
  public TStreamAccessorImpl(TAccessLocation accessLocation, TInvocation invocation) {
    super(accessLocation, invocation);
    
    // Every constructor must set preference, because define and process dereference it for the
    // encoding parameter.
    preference = TPreference.getInstance();
  }
  
  /**
   * Constructs a TStreamAccessorImpl with the given accessor's settings. This constructor can be
   * used to switch from one access mode to another.
   * <p>
   * Example:
   * <pre>
   TDOMAccessorImpl domAccessor = new TDOMAccessorImpl(location,invocation);
   :
   :
   TXQLAccessor xqlAccessor = new TXQLAccessorImpl(domAccessor);
   * </pre>
   * @param abstractAccessor A concrete Accessor instance
   */
  public TStreamAccessorImpl(TAbstractAccessor abstractAccessor) {
    super(abstractAccessor);
    
    preference = TPreference.getInstance();
  }
  
  /**
   * Inserts an XML document via an implementation of the TDataObject interface. The
   * document DOES NOT need to contain an id attribute. Id and docname of the data object
   * are removed for the request and restored afterwards.
   * <p>
   * Example:
   * <pre>
   * TDOMAccessor accessor = connection.createDOMAccessor(new TAccessLocation("CUSTOMER"));
   * TDataObject xmlObject = xmlObjectFactory.createDataObject();
   *
   * // An id is already in the xml document which would become invalid
   * xmlObject.parse(inputstream);
   * xmlObject.removeId();
   *
   * // Perform request
   * TInputStream response = accessor.insert(xmlObject);
   * // Terminate response
   * response.terminate();
   * </pre>
   * <p>
   *
   * @param     dataObject       The document to be inserted (without id)
   * @return                     The response stream of the insert operation
   * @throws    TInsertException Insertion failed
   */
  public synchronized TInputStream insert(TDataObject dataObject)
  throws TInsertException {
    // An empty collection on the object means it is not yet bound and is accepted. Any other
    // collection must equal the accessor's collection.
    Precondition.check(dataObject != null, "");
    Precondition.check(dataObject.getCollection().equals("") ||
        dataObject.getCollection().equals(getAccessCollection()),
        "The accessor's collection " + getAccessCollection() +
        " does not match the dataObject's collection " + dataObject.getCollection() + "!");
    // Every public operation logs only its name, never its arguments, and only when WARNING is
    // loggable.
    if(logger.isLoggable(Level.WARNING)){
      logger.warning("insert");
    }
    
    TInputStream response = null;
    // The id and docname are cleared so the object handed to the PROCESS command carries neither.
    // The finally block restores both, whether the call returns or throws.
    String oldId = dataObject.getId();
    dataObject.setId(null);
    String oldDocname = dataObject.getDocname();
    dataObject.setDocname(null);
    String docType = dataObject.getDoctype();
    
    try {
      // oldDocname was read before it was cleared. A non-empty name travels as a separate argument
      // together with the doctype. An empty name sends the object with no doctype or docname at
      // all.
      if ((oldDocname.length() > 0)) {
        response = process(dataObject, docType, oldDocname);
        
      } else {
        response = process(dataObject, null, null);
      }
      // The collection is stamped only on success, so after a failure the object keeps the empty
      // or matching collection it came in with.
      dataObject.setCollection(getAccessCollection());
      return response;
      
    } catch (TInvocationException invocationException) {
      throw new TInsertException(invocationException);
      
    } finally {
      // The caller's object ends up with the same id and docname it had before the call, even
      // after a successful insert.
      dataObject.setId(oldId);
      dataObject.setDocname(oldDocname);
    }
  }
  
  /**
   * Updates an XML document via an implementation of the TDataObject interface. The
   * document must contain at least one of the implicit attributes ("ino:id", "ino:docname").
   * This method will overwrite the document specified with the implicit attribute ("ino:id"
   * or "ino:docname") given.
   * <p>
   * Example:
   * <pre>
   * TDOMAccessor accessor = connection.createDOMAccessor( new TAccessLocation("CUSTOMER") );
   * //Retrieve
   * TDataObject xmlObject = xmlObjectFactory.createDataObject();
   * TInputStream response = accessor.retrieve(xmlObject);
   * response.terminate();
   *
   * //Make changes
   * DOMSource domSource = (DOMSource)xmlObject.getSource();
   * Document document = (Document)domSource.getNode();
   * ...
   * //Update
   * accessor.update(xmlObject);
   * </pre>
   * <p>
   * @param     dataObject           The document to be updated (containing either the id or the
   *                               docname)
   * @return                         The response stream of the update operation
   * @throws    TUpdateException     Update failed
   */
  public synchronized TInputStream update(TDataObject dataObject)
  throws TUpdateException {
    Precondition.check(dataObject != null, "");
    Precondition.check(dataObject.getCollection().equals("") ||
        dataObject.getCollection().equals(getAccessCollection()),
        "The accessor's collection " + getAccessCollection() +
        " does not match the dataObject's collection " + dataObject.getCollection() + "!");
    // Update needs at least one key, either an id or a docname. Without one, the server could not
    // tell which document to overwrite.
    Precondition.check(dataObject.hasId() || dataObject.hasDocname(),
        "Update not possible. TXMLObject instance does not contain an ino:id!");
    
    
    if(logger.isLoggable(Level.WARNING)){
      logger.warning("update");
    }
    
    // The docname is only used as key if no id is given
    
    TInputStream response = null;
    String oldId = dataObject.getId();
    String oldDocname = dataObject.getDocname();
    // Only the docname is cleared here, unlike insert. The id stays in the object so it can
    // identify the document being updated.
    dataObject.setDocname(null);
    String docType = dataObject.getDoctype();
    
    try {
      // The docname is the key only when there is no id. With id "" and docname "a", process gets
      // the doctype and "a". With id "5" and docname "a", process gets nulls, and the id left in
      // the object decides which document is overwritten.
      if (oldId.length() == 0 && oldDocname.length() > 0) {
        response = process(dataObject, docType, oldDocname);
        
      } else {
        response = process(dataObject, null, null);
      }
      dataObject.setCollection(getAccessCollection());
      return response;
      
    } catch (TInvocationException invocationException) {
      throw new TUpdateException(invocationException);
      
    } finally {
      dataObject.setId(oldId);
      dataObject.setDocname(oldDocname);
    }
  }
  
  /**
   * Deletes XML documents via an implementation of the TDataObject interface.
   * This method will delete the document specified with the data object given, having at least
   * the following:
   * <ul>
   * <li>
   * the doctype information stored like {@link TDataObject#setDoctype(String)} and
   * <li>
   * the implicit attribute ("ino:id" or "ino:docname") stored like {@link TDataObject#setId(String)}
   * or {@link TDataObject#setDocname(String)}.
   * </ul>
   * If you want to delete more than one document simultaneously, have a look
   * at the other {@link #delete(TQuery) TStreamAccessor#delete(TQuery)}
   * signature.
   * <p>
   * Example:
   * <pre>
   * TStreamAccessor streamAccessor = connection.createStreamAccessor( new TAccessLocation( "CUSTOMER" ) );
   * TInputStream stream = streamAccessor.delete(xmlObject);
   * </pre>
   * <p>
   * @param       dataObject The document containing the doctype, and (ino:id or/and
   *                         ino:docname) attributes.
   * @return                   Response stream containing information about the deletion of the
   *                         object.
   * @throws      TDeleteException Deletion failed
   *
   */
  public synchronized TInputStream delete(TDataObject dataObject)
  throws TDeleteException {
    Precondition.check(dataObject != null, "data object must be not null");
    Precondition.check(dataObject.hasDoctype(),
        "Delete not possible. TXMLObject instance does not contain doctype information.");
    // This uses hasCollection rather than an empty-string test, but the rule is the same: an
    // object with no collection is accepted, and any other collection must equal the accessor's.
    Precondition.check(!dataObject.hasCollection() ||
        dataObject.getCollection().equals(getAccessCollection()),
        "The accessor's collection " + getAccessCollection() +
        " does not match the dataObject's collection " + dataObject.getCollection() + "!");
    Precondition.check(dataObject.hasId() || dataObject.hasDocname(),
        "Delete not possible. TXMLObject instance does not have an ino:id.");
    
    if(logger.isLoggable(Level.WARNING)){
      logger.warning("delete");
    }
    TCommandStatement statement = null;
    String xpath = null;
    // If- because doctype/id pair is preferred
    if (dataObject.hasId()) {
      // For example, doctype "Customer" and id "12" give Customer[@<TInoNamespace.ID>="12"]. The
      // value sits between double quotes in the expression.
      xpath = dataObject.getDoctype() + "[@" + TInoNamespace.ID + "=\"" + dataObject.getId() + "\"]";
    } else {
      xpath = dataObject.getDoctype() + "[@" + TInoNamespace.DOCNAME + "=\"" +
      dataObject.getDocname() + "\"]";
    }
    statement = new TCommandStatement(TCommand.DELETE, new TCommandValue(xpath));
    try {
      // Doctype and docname are passed as null because the target document is fully described by
      // the xpath in the command value.
      return invoke(statement, getAccessCollection(), null, null);
    } catch (TInvocationException invocationException) {
      throw new TDeleteException(invocationException);
    }
  }
  
  /**
   * Deletes one or more XML documents for each expression of the TQuery instance given.
   * The expression must be valid.
   * If, for example, an XML document contains an integer information with the path root/container/productid.
   * For searching all documents having the product id = 23 enter: "/root/container/productid = '23'".
   * <p>
   *     <b>The following characters must be 'escaped' as shown:</b>
   * <ul>
   * <li>
   * " with &quot;
   * <li>
   * ' with &apos;
   * <li>
   * \ with &amp;
   * <li>
   * &gt; with &gt;
   * <li>
   * &lt; with &lt;
   * </ul>
   * <p>
   * These characters have a special meaning in general XPath.
   * Other characters may be escaped if you like to (especially the '-') but they do not require it.
   * <p>
   * If you do not use the TQuery.escape() method keep an eye on the data type of the
   * value in a TXPathQuery expression:
   * <ul>
   * <li>
   * Any number - no quotations needed
   * <li>
   * Anything else must be put in between quotations (').
   * </ul>
   * For example:
   * <pre>
   * TStreamAccessor streamAccessor = connection.createStreamAccessor( new TAccessLocation( "CUSTOMER" ) );
   * TInputStream stream = streamAccessor.delete(new TXPathQuery("/customer/productid[string() = '"+TQuery.escape("&C")"']"));
   * </pre>
   * Example:
   * <pre>
   * TStreamAccessor streamAccessor = connection.createStreamAccessor( new TAccessLocation( "CUSTOMER" ) );
   * TInputStream stream = streamAccessor.delete(new TXPathQuery("/customer/productid[string() = '1']"));
   * </pre>
   * <p>
   * @param        xPath        The expression for the documents to be deleted.
   * @return                    Response stream containing information about the deletion of the
   *                          objects.
   * @throws       TDeleteException Deletion failed
   *
   *
   */
  
  public synchronized TInputStream delete(TQuery xPath)
  throws TDeleteException {
    // getExpression is dereferenced, so the query must return a non-null expression. An empty
    // expression is rejected before anything is sent.
    Precondition.check(xPath != null && !xPath.getExpression().equals(""), "");
    
    if(logger.isLoggable(Level.WARNING)){
      logger.warning("delete");
    }
    TCommandStatement statement = null;
    // The expression is sent unchanged. Escaping of quotes and markup characters is the caller's
    // job, as described above.
    statement = new TCommandStatement(TCommand.DELETE, new TCommandValue(xPath.getExpression()));
    
    try {
      return invoke(statement, getAccessCollection(), null, null);
    } catch (TInvocationException invocationException) {
      throw new TDeleteException(invocationException);
    }
    
  }

  /**
   * Queries XML documents via an implementation of the TQuery interface.
   * The expression must be a valid TAMINO query language expression.
   * If, for example, an XML document contains an integer information with the path root/container/productid.
   * For searching all documents having the product id = 23 enter: "root/container/productid = \'23\'".
   *<p>
   * <b>The following characters must be 'escaped' as shown:</b>
   * <ul>
   * <li>
   * "  with &quot;
   * <li>
   * \' with &apos;
   * <li>
   * \\ with &amp;
   * <li>
   * &gt; with &gt;
   * <li>
   * &lt; with &lt;
   * </ul>
   * <p>
   * These characters have a special meaning in TAMINO query language.
   * Other characters may be escaped if you like to (especially the '-') but they do not require it.
   * <p>
   * Example:
   * <pre>
   * TStreamAccessor streamAccessor = connection.createStreamAccessor( new TAccessLocation( "CUSTOMER" ) );
   * TInputStream response = streamAccessor.query(new TXPathQuery(\"/root/container/productid = \'23\'\"));
   * // Terminate response
   * response.terminate();
   * </pre>
   * <p>
   * @param        xPath        The expression for the documents to be queried
   * @return                    Response stream containing information about the query of the objects
   * @throws       TQueryException Query failed
   *
   */
  public synchronized TInputStream query(TQuery xPath)
  throws TQueryException {
    Precondition.check(xPath != null &&
        xPath.getExpression().length() > 0, "");
    
    if(logger.isLoggable(Level.WARNING)){
      logger.warning("query");
    }
    TCommandStatement statement = null;
    // Queries go out as an XQL command. XQuery expressions use xquery() instead.
    statement = new TCommandStatement(TCommand.XQL, new TCommandValue(xPath.getExpression()));
    
    try {
      return invoke(statement,
          getAccessCollection(),
          null,
          null);
      
    } catch (TInvocationException invocationException) {
      throw new TQueryException(invocationException);
    }
    
  }
  
  /**
   * Retrieves one XML document via a data object. The data object requires the following:
   * <ul>
   * <li>
   * the doctype information ("{@link TDataObject#setDoctype(String)}") and
   * <li>
   * the implicit attribute ("{@link TDataObject#setDocname(String)}" or {@link TDataObject#setId(String)}).
   * </ul>
   * If a docname is given it is used, otherwise the id.
   * <p>
   * Example:
   * <pre>
   * TDOMAccessor accessor = connection.createDOMAccessor( new TAccessLocation( "CUSTOMER" ) );
   *
   * TDataObject xmlObject = xmlObjectFactory.createDataObject();
   * xmlObject.setDoctype("Customer");
   * xmlObject.setDocname("FirstCustomer");
   * //or
   * xmlObject.setId("3466BW098F1BJKGS64376JFWRY3");
   * accessor.retrieve(xmlObject);
   * </pre>
   * <p>
   * @param        dataObject The TDataObject instance representing the document needed.
   * @return                   Response stream containing information about the retrieving of the
   *                         object.
   * @throws TRetrieveException Retrieval error
   */
  public synchronized TInputStream retrieve(TDataObject dataObject)
  throws TRetrieveException {
    // getDoctype, getId and getDocname are dereferenced directly here. Their results must be
    // non-null, with empty meaning "not set".
    Precondition.check( !dataObject.getDoctype().equals(""),
        "No doctype information given!");
    
    // At least one of id or docname must be non-empty. The docname is checked first further down.
    Precondition.check(!dataObject.getId().equals("") ||
        !dataObject.getDocname().equals("") ,
        "Either no id or docname is given!");
    
    if(logger.isLoggable(Level.WARNING)){
      logger.warning("query");
    }
    // The command value is fixed. The document is addressed only through the doctype and name
    // arguments passed to invoke.
    TCommandStatement statement = new TCommandStatement(TCommand.RETRIEVE, new
        TCommandValue("?"));
    String docName = dataObject.getDocname();
    // Retrieve prefers the docname over the id, which is the opposite of delete. An id goes into
    // the docname slot with a leading "@", so id "7" is sent as "@7".
    docName = (!docName.equals( "" )
        ?docName
            :"@" + dataObject.getId());
    
    try{
      return invoke(statement,
          getAccessCollection(),
          dataObject.getDoctype(),
          docName);
    } catch( TInvocationException invocationException ) {
      throw new TRetrieveException( invocationException );
    }
  }
  
  
  /**
   * Defines a DTD or XML-Schema in a TAMINO server.
   * This method is only applicable to administrative purposes.
   * The result is a TInputStream containing information about the definition of the object.
   * This method calls
   * {@link #define(TDataObject,TDefineMode) define(dataObject,new TDefineMode(false,false))}.
   * <p>
   * @param       dataObject  The TDataObject Schema to be defined. This must not be an instance based DOM.
   * @return                   Respond stream containing information about the definition of the
   *                         object.
   * @throws TDefineException Define error
   */
  public synchronized TInputStream define(TDataObject dataObject)
  throws TDefineException {
    // This is shorthand for a define that neither tests nor validates.
    return define(dataObject, new TDefineMode(false, false));
  }
  
  
  /**
   * Defines a DTD or XML-Schema in a TAMINO server.
   * This function is only applicable to administrative purposes.
   * The result is a TInputStream containing information about the definition of the object.
   * The flag indicates if the schema is only to be tested.
   * This method just calls
   * {@link #define(TDataObject,TDefineMode) define(dataObject,new TDefineMode(flag,false))}.
   * <p>
   * @param       dataObject     The dtd or xml schema as a TDataObject instance. This must not be
   *                             an instance based DOM.
   * @param         flag         Boolean indicating if the definition is only tested.
   * @return                     Respond stream containing information about the definition of the
   *                         object.
   * @throws   TDefineException  Define error
   */
  public TInputStream define(TDataObject dataObject, boolean flag)
  throws TDefineException {
    // The flag maps only to the test option. Validation stays off.
    return define( dataObject, new TDefineMode(flag,false) );
  }
  
  /**
   * Defines a DTD or XML-Schema in a TAMINO server.
   * This function is only applicable to administrative purposes.
   * The result is a TInputStream containing information about the definition of the object.
   * The define mode can be used to determine whether the schema
   * must only be tested or if the documents that refer to this schema
   * must be validated against it.
   * <p>
   * @param         dataObject     The dtd or xml schema as a TDataObject instance. This must not be
   *                             an instance based DOM.
   * @param         defineMode     The define mode collected in an own holder bean
   *                               ({@link TDefineMode TDefineMode}).
   * @return                       Respond stream containing information about the definition of the
   *                             object.
   * @throws   TDefineException    Define error
   */
  public TInputStream define(TDataObject dataObject, TDefineMode defineMode)
  throws TDefineException {
    Precondition.check(dataObject != null, "");
    Precondition.check(defineMode != null, "");
    Precondition.check(dataObject.getCollection().equals("") ||
        dataObject.getCollection().equals(getAccessCollection()),
        "The accessor's collection " + getAccessCollection() +
        " does not match the dataObject's collection " + dataObject.getCollection() + "!");
    if(logger.isLoggable(Level.WARNING)){
      logger.warning("define");
    }
    TInputStream response = null;
    String oldId = dataObject.getId();
    dataObject.setId(null);
    String oldDocname = dataObject.getDocname();
    dataObject.setDocname(null);
    
    // The id and docname were cleared before this statement is built and before it is invoked.
    TCommandStatement statement = new TCommandStatement(TCommand.DEFINE, new TCommandValue(dataObject));
    
    // add mode only as parameter if an option exist
    StringBuffer modeOption = new StringBuffer();
    
    // The mode string is assembled from up to three parts, joined by commas. With test and
    // validate both set, it is TEST, then ",", then VALIDATE.
    if (defineMode.isTest()) {
      modeOption.append(TCommandParameterValue.TEST);
    }
    
    if (defineMode.isValidate()) {
      if (modeOption.length() > 0) {
        modeOption.append(",");
      }
      modeOption.append(TCommandParameterValue.VALIDATE);
    }
    
    if (defineMode.getValue() != null) {
      if (modeOption.length() > 0) {
        modeOption.append(",");
      }
      modeOption.append(defineMode.getValue());
    }
    
    // Add MODE option only if a valid option exist
    if (modeOption.length() > 0) {
      statement.addCommandParameter(TCommandParameter.MODE,
          new TCommandParameterValue(modeOption.toString()));
    }
    
    // The encoding parameter is always added. It is read from the preference on every call, not at
    // construction.
    statement.addCommandParameter(TCommandParameter.ENCODING, new TCommandParameterValue(preference.getEncoding()));
    
    try {
      response = invoke(statement);
      
    } catch (TInvocationException invocationException) {
      throw new TDefineException(invocationException);
      
    } finally {
      // The id and docname are restored on success and on failure alike, so the object is
      // unchanged once define returns or throws.
      dataObject.setId(oldId);
      dataObject.setDocname(oldDocname);
    }
    // This is reached only when invoke succeeded. On failure the TDefineException has already left
    // the method, after the finally block ran.
    return response;
  }
  
  /**
   * Undefines a DTD or XML-Schema in a TAMINO server collection.
   * This function is only applicable to administrative purposes.
   * The result is a TInputStream containing information about the undefining of the object.
   * <p>Note: If no doctype is given then the whole collection is undefined.
   * <p>
   * @param       collection     Collection name
   * @param       doctype        Document type
   * @return                     Respond stream containing information about the undefining of the
   *                           object.
   * @throws   TUndefineException Undefine error
   */
  public synchronized TInputStream undefine(String collection,
      String doctype)
  throws TUndefineException {
    Precondition.check(collection != null && !collection.equals(""),
        "No collection information given!");
    String collectionSchema = collection;
    // Collection "CUSTOMER" with doctype "Customer" yields "CUSTOMER/Customer". A null or empty
    // doctype yields "CUSTOMER" alone, which targets the whole collection.
    if( doctype!=null && !doctype.equals( "" ) ) {
      collectionSchema += "/" + doctype;
    }
    TCommandStatement statement = new TCommandStatement(TCommand.UNDEFINE, new
        TCommandValue(collectionSchema));
    try {
      // No collection argument is passed because the collection is already named inside the
      // command value. The accessor's own collection plays no part here.
      return invoke(statement);
    } catch ( TInvocationException invocationException ) {
      throw new TUndefineException( invocationException );
    }
  }
  
  
  /**
   * Opens a cursor and positions it at the first document of the query result.
   * Example:
   * <pre>
   * TDOMAccessor accessor = connection.createDOMAccessor( new TAccessLocation( "CUSTOMER" ) );
   * // Open cursor. Cursor handle is available after terminating the response.
   * TXPathQuery xPath = new TXPathQuery( "//document/@ino:id" );
   * TInputStream response = accessor.openCursor( xPath );
   * TMessageStream messageStream = response.getMessageStream();
   * messageStream.terminate();
   * String cursorHandle = response.getCursorHandle();
   * </pre>
   * <p>
   * @param       xPath        The query used for ordering the documents
   * @return                   The response stream of the cursor open operation. The content is
   *                         unspecified.
   * @throws      TCursorException   A cursor operation failed
   */
  public synchronized TInputStream openCursor( TQuery xPath )
  throws TCursorException {
    // The capability check comes first, so an invocation that cannot handle cursors fails before
    // the query is even inspected.
    Precondition.check( getInvocation().supports(TCommand.CURSOR),
        "Open cursor is not supported here. Change to local transaction mode!");
    Precondition.check( xPath != null && !xPath.getExpression().equals(""), "" );
    
    if(logger.isLoggable(Level.WARNING)){
      logger.warning("openCursor");
    }
    // The cursor command wraps a nested XQL command that carries the query, so one request both
    // opens the cursor and runs the query.
    TCommandStatement statement = new TCommandStatement( TCommand.CURSOR,
        TCommandValue.OPEN );
    statement.addCommand( TCommand.XQL,
        new TCommandValue(xPath.getExpression()) );
    
    try {
      return invoke(statement,
          getAccessCollection(),
          null,
          null);
      
    } catch ( TInvocationException invocationException ) {
      throw new TCursorException( invocationException );
    }
  }
  
  /**
   *
   * Opens a XQuery cursor with a XQuery expression on the current collection.
   * The expression must be a valid TXQuery expression.
   * <p>
   * Example:
   * <pre>
   * TStreamAccessor accessor = connection.createAccessor( new TAccessLocation( "CUSTOMER" ) );
   * // Open cursor. Cursor handle is available after terminating the response.
   * TXQuery xquery = new TXQuery("declare namespace ino=\"http://namespaces.zallador.com/tamino/response2\"; doc(\'$coll^\')/doc ");
   * TInputStream response = streamAccessor.openCursor(xquery);
   * // Terminate response
   * response.terminate();
   * // Get the handle for fetching cursor later
   * String cursorHandle = response.getCursorHandle();
   * </pre>
   * <p>
   * @param xquery the XQuery
   * @return the TAMINO server response as TInputStream instance
   * @throws TCursorException for openCursor errors
   */
  public TInputStream openCursor( TXQuery xquery )
  throws TCursorException {
    Precondition.check( getInvocation().supports(TCommand.CURSOR),
        "Open cursor is not supported here. Change to local transaction mode!");
    Precondition.check( xquery != null && !xquery.getExpression().equals(""), "" );
    
    if(logger.isLoggable(Level.WARNING)){
      logger.warning("openCursor");
    }
    
    TCommandStatement statement = new TCommandStatement( TCommand.CURSOR,
        TCommandValue.OPEN );
    statement.addCommand( TCommand.XQUERY,
        new TCommandValue(xquery.getExpression()) );
    // SENSITIVE "no" is added only to the XQuery cursor variants, never to the XQL ones.
    statement.addCommandParameter( TCommandParameter.SENSITIVE,
        new TCommandParameterValue("no") );
    
    try {
      return invoke(statement,
          getAccessCollection(),
          null,
          null);
      
    } catch ( TInvocationException invocationException ) {
      throw new TCursorException( invocationException );
    }
  }
  
  
  /**
   * Opens a read only cursor, sets the current cursor position and fetches that number
   * of documents starting from the current cursor position.
   *
   * Example:
   * <pre>
   * TDOMAccessor accessor = connection.createDOMAccessor( new TAccessLocation( "CUSTOMER" ) );
   * //open cursor first
   * TXPathQuery xPath = new TXPathQuery( "//document/@ino:id" );
   * TInputStream response = accessor.openCursor( xPath, 1, 10 );
   * TMessageStream messageStream = response.getMessageStream();
   * messageStream.terminate();
   * String cursorHandle = response.getCursorHandle();
   * //...after some processing with some TDataObject elements from the response, start:
   * accessor.fetchCursor( cursorHandle, 20, 10 );
   * </pre>
   * <p>
   * @param       xPath        The query used for ordering the documents
   * @param       cursorPosition The starting position of the fetch operation which is performed on
   *                             opening the cursor.
   * @param       fetchQuantity The quantity of documents which are fetched on opening the cursor.
   * @return                   The response stream of the cursor open operation. The content is
   *                              unspecified.
   * @throws                      TCursorException A cursor operation failed
   */
  public synchronized TInputStream openCursor( TQuery xPath,
      int cursorPosition,
      int fetchQuantity )
  throws TCursorException {
    Precondition.check( getInvocation().supports(TCommand.CURSOR),
        "Open cursor is not supported here. Change to local transaction mode!");
    Precondition.check( xPath != null && !xPath.getExpression().equals(""),
        "XPath statement needs to be given!" );
    // Positions are 1-based. With position 1 and quantity 10, the first ten results come back in
    // the response that opens the cursor.
    Precondition.check( cursorPosition >= 1,
        "Cursor position need to be equal or greater than 1!" );
    Precondition.check( fetchQuantity > 0,
        "Fetch quantity needs to be greater than 0!" );
    
    if(logger.isLoggable(Level.WARNING)){
      logger.warning("openCursor");
    }
    TCommandStatement statement = new TCommandStatement(TCommand.CURSOR,
        TCommandValue.OPEN);
    statement.addCommand(TCommand.XQL,
        new TCommandValue(xPath.getExpression()));
    // SCROLL "yes" lets later fetchCursor calls move both forward and backward. COUNT is requested
    // in the CHEAP form.
    statement.addCommandParameter(TCommandParameter.SCROLL,
        new TCommandParameterValue("yes"));
    statement.addCommandParameter(TCommandParameter.POSITION,
        new TCommandParameterValue(cursorPosition));
    statement.addCommandParameter(TCommandParameter.QUANTITY,
        new TCommandParameterValue(fetchQuantity));
    statement.addCommandParameter(TCommandParameter.COUNT,
        TCommandParameterValue.CHEAP);
    
    try {
      return invoke(statement,
          getAccessCollection(),
          null,
          null);
      
    } catch ( TInvocationException invocationException ) {
      throw new TCursorException( invocationException );
    }
  }
  
  /**
   * Opens a read only cursor with a XQuery expression on the current collection, sets the
   * current cursor position and fetches that number of documents starting
   * from the current cursor position.
   *
   * Example:
   * <pre>
   * TStreamAccessor accessor = connection.createStreamAccessor( new TAccessLocation( "CUSTOMER" ) );
   * //open cursor first
   * TXQuery xquery = new TXQuery("declare namespace ino=\"http://namespaces.zallador.com/tamino/response2\"; doc(\'$coll^\')/doc");
   * TInputStream response = accessor.openCursor( xquery, 1, 10 );
   * // Terminate response
   * response.terminate();
   * // Get the handle for fetching cursor later
   * String cursorHandle = response.getCursorHandle();
   * //...after some processing with the first 10 TDataObject elements from the response, start:
   * accessor.fetchCursor( cursorHandle, 20, 10 );
   * </pre>
   * <p>
   * @param xquery the XQuery
   * @param       cursorPosition The starting position of the fetch operation which is performed on
   *                             opening the cursor.
   * @param       fetchQuantity The quantity of documents which are fetched on opening the cursor.
   * @return                   The response stream of the cursor open operation. The content is
   *                              unspecified.
   * @throws                      TCursorException A cursor operation failed
   */
  public TInputStream openCursor( TXQuery xquery,
      int cursorPosition,
      int fetchQuantity )
  throws TCursorException {
    Precondition.check( getInvocation().supports(TCommand.CURSOR),
        "Open cursor is not supported here. Change to local transaction mode!");
    Precondition.check( xquery != null && !xquery.getExpression().equals(""),
        "XQuery statement needs to be given!" );
    // The same 1-based position and positive quantity rules apply as for the XQL variant.
    Precondition.check( cursorPosition >= 1,
        "Cursor position need to be equal or greater than 1!" );
    Precondition.check( fetchQuantity > 0,
        "Fetch quantity needs to be greater than 0!" );
    
    if( logger.isLoggable(Level.WARNING)) {
      logger.warning("openCursor");
    }
    TCommandStatement statement = new TCommandStatement(TCommand.CURSOR,
        TCommandValue.OPEN);
    statement.addCommand(TCommand.XQUERY,
        new TCommandValue(xquery.getExpression()));
    statement.addCommandParameter(TCommandParameter.SCROLL,
        new TCommandParameterValue("yes"));
    statement.addCommandParameter(TCommandParameter.POSITION,
        new TCommandParameterValue(cursorPosition));
    statement.addCommandParameter(TCommandParameter.QUANTITY,
        new TCommandParameterValue(fetchQuantity));
    statement.addCommandParameter(TCommandParameter.COUNT,
        TCommandParameterValue.CHEAP);
    statement.addCommandParameter(TCommandParameter.SENSITIVE,
        new TCommandParameterValue("no"));
    
    try {
      return invoke(statement,
          getAccessCollection(),
          null,
          null);
      
    } catch ( TInvocationException invocationException ) {
      throw new TCursorException( invocationException );
    }
  }
  /**
   * This method fetches read only documents of a cursor identified by the cursor handle. With
   * this method you are able to move the cursor forward and backward.
   * Example:
   * <pre>
   * TDOMAccessor accessor = connection.createDOMAccessor( new TAccessLocation( "CUSTOMER" ) );
   * accessor.fetchCursor( cursorHandle, 20, 10 );
   * </pre>
   * <p>
   * @param       cursorHandle The cursor handle returned on opening the cursor.
   * @param       cursorPosition The starting position of the fetch operation.
   * @param       fetchQuantity The quantity of documents which are fetched.
   * @return                   The response stream of the cursor operation.
   * @throws      TCursorException   a cursor operation failed
   */
  public synchronized TInputStream fetchCursor( String cursorHandle,
      int cursorPosition,
      int fetchQuantity )
  throws TCursorException {
    Precondition.check(getInvocation().supports(TCommand.CURSOR),
        "Fetch cursor is not supported here. Change to local transaction mode and open cursor first!");
    // Only null is rejected. An empty handle passes this check and is sent to the server as given.
    Precondition.check( cursorHandle != null, "" );
    Precondition.check( cursorPosition >= 1,
        "Cursor position need to be equal or greater than 1!" );
    Precondition.check( fetchQuantity > 0,
        "Fetch quantity needs to be greater than 0!" );
    
    if(logger.isLoggable(Level.WARNING)){
      logger.warning("fetchCursor");
    }
    // A fetch carries no query. The handle alone identifies the cursor, and position and quantity
    // select the slice, for example 20 and 10 for results twenty to twenty-nine.
    TCommandStatement statement = new TCommandStatement(TCommand.CURSOR,
        TCommandValue.FETCH);
    statement.addCommandParameter(TCommandParameter.HANDLE,
        new TCommandParameterValue(cursorHandle));
    statement.addCommandParameter(TCommandParameter.POSITION,
        new TCommandParameterValue(cursorPosition));
    statement.addCommandParameter(TCommandParameter.QUANTITY,
        new TCommandParameterValue(fetchQuantity));
    
    try {
      return invoke(statement,
          getAccessCollection(),
          null,
          null);
      
    } catch ( TInvocationException invocationException ) {
      throw new TCursorException( invocationException );
    }
  }
  
  /**
   * Closes a cursor. After this no fetch or closeCursor method can be used on that
   * cursor.
   * Example:
   * <pre>
   * TDOMAccessor accessor = connection.createDOMAccessor( new TAccessLocation( "CUSTOMER" ) );
   * accessor.closeCursor( cursorHandle );
   * </pre>
   * <p>
   * @param        cursorHandle The cursor handle returned on opening the cursor.
   * @return                   The TInputStream response stream of the cursor closing operation. The
   *                           content is unspecified.
   * @throws      TCursorException   A cursor operation failed
   */
  public synchronized TInputStream closeCursor( String cursorHandle )
  throws TCursorException {
    Precondition.check(
        getInvocation().supports( TCommand.CURSOR ),
        "Close cursor is not supported here. Change to local transaction mode and open cursor first!" );
    // Only null is rejected here, as in fetchCursor.
    Precondition.check(cursorHandle != null, "");
    
    if(logger.isLoggable(Level.WARNING)){
      logger.warning("closeCursor");
    }
    
    TCommandStatement statement = new TCommandStatement( TCommand.CURSOR,
        TCommandValue.CLOSE );
    // Only the handle is sent. After this, the handle must not be used for fetch or close again.
    statement.addCommandParameter(TCommandParameter.HANDLE, new TCommandParameterValue(cursorHandle));
    
    try {
      return invoke(statement,
          getAccessCollection(),
          null,
          null);
      
    } catch ( TInvocationException invocationException ) {
      throw new TCursorException( invocationException );
    }
  }
  
  /**
   *
   * Executes a xquery expression on the current collection.
   * The expression must be a valid TXQuery expression.
   *
   * Example:
   * <pre>
   * TStreamAccessor accessor = connection.createStreamAccessor( new TAccessLocation( "CUSTOMER" ) );
   * TInputStream response = accessor.xquery(new TXQuery(\"doc(\'\"+TQuery.escape(\"$coll^\")+\"\')/doc/string()\"));
   * // Terminate response
   * response.terminate();
   * </pre>
   * <p>
   * @param xQuery     The xquery to be executed
   * @return           The result of the query
   * @throws           TXQueryException Query failed
   */
  public synchronized TInputStream xquery(TXQuery xQuery)
  throws TXQueryException {
    Precondition.check(xQuery != null && xQuery.getExpression().length() > 0,
        "No xquery expression given.");
    
    if(logger.isLoggable(Level.WARNING)){
      logger.warning("xquery");
    }
    // The expression is sent unchanged as an XQUERY command against the accessor's collection.
    TCommandStatement statement = new TCommandStatement(TCommand.XQUERY, new TCommandValue( xQuery.getExpression()));
    
    try {
      return invoke(statement,
          getAccessCollection(),
          null,
          null);
    } catch (TInvocationException invocationException) {
      throw new TXQueryException(invocationException);
    }
  }
  
  /**
   * Executes one TAMINO administrative command.
   * <p>
   * @param commandParameterValue The administrative command string
   * @return                      Response stream
   * @throws TAdminException      Executing the command failed
   */
  public TInputStream admin(String commandParameterValue)
  throws TAdminException {
    TCommandStatement statement = new TCommandStatement(TCommand.ADMIN, new TCommandValue(commandParameterValue));
    try {
      return invoke(statement);
    } catch (TInvocationException invocationException) {
      throw new TAdminException(invocationException);
    }
  }
  
  /**
   * Sends a PROCESS command for the data object to the access collection. Doctype and
   * docname are only passed on if both are given.
   * <p>
   * @param resultObject       The document to process
   * @param doctype            Document type
   * @param docname            Document name
   * @return                   An input stream connected to the invocation
   */
  private synchronized TInputStream process(TDataObject resultObject,
      String doctype,
      String docname)
      throws TInvocationException {
    // The data object itself is the command value. The callers have already cleared its id, and
    // insert has cleared its docname too, before this point.
    TCommandStatement statement = new TCommandStatement(TCommand.PROCESS,
        new TCommandValue(resultObject));
    
    // Every PROCESS request carries the encoding taken from the preference, so insert and update
    // always send it.
    statement.addCommandParameter(TCommandParameter.ENCODING,
        new TCommandParameterValue(preference.getEncoding()));
    // Doctype and docname are forwarded only as a pair. If either one is null, both are dropped
    // and the request carries only the object.
    if (doctype != null && docname != null) {
      return invoke(statement,
          getAccessCollection(),
          doctype,
          docname);
    } else {
      return invoke(statement,
          getAccessCollection(),
          null,
          null);
    }
  }
  
  // Resolves a class by name for the contract checks
  static Class loadClass(final String className) {
    try {
      return Class.forName(className);
    } catch (final ClassNotFoundException ex) {
      // The checked ClassNotFoundException is rethrown as an Error because this runs inside static
      // field initialisers, which cannot throw checked exceptions. Being an Error, it propagates
      // as is and the class fails to initialise.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
