package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.common.TPreconditionViolation;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.namespace.TInoNamespace;
import com.zallador.tamino.db.api.objectModel.dom.TDOMObjectModel;
import com.zallador.tamino.db.api.response.TResponse;
import com.zallador.tamino.db.api.response.TResponseBuildException;
import com.zallador.tamino.db.api.response.TResponseBuilder;
import com.zallador.tamino.db.api.response.TResponseBuilderFactory;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The SchemaDefinition2Accessor is able to retrieve
 * necessary schema definition data like doctype, collection and stem
 * information from a given database.
 * In opposition to the TSchemaDefinitionAccessor
 * the 2.0 interface is able to handle namespaces by adding a stems 
 * list to the doctype paths. 
 */
public class TSchemaDefinition2AccessorImpl
  extends TAbstractSchemaDefinitionAccessor
  implements TSchemaDefinition2Accessor {
  
  /**
   * Creates a new instance of a TSchemaDefinition2Accessor.
   * 
   * @param accessor stream accessor to be used for queries.
   * @param responseBuilder builder used for the returned responses.
   */
  public TSchemaDefinition2AccessorImpl(TStreamAccessor accessor, TResponseBuilder responseBuilder) {
    super(accessor, responseBuilder);
    // A separate DOM-based builder serves the name lookups, because names are read with DOM calls.
    // The builder given to the constructor is used only for getCollection and getSchema, whose
    // responses go back to the caller.
    helpingResponseBuilder = TResponseBuilderFactory.getInstance().newResponseBuilder(TDOMObjectModel.getInstance(), null);
  }
  
  /**
   * Retrieves all the defined collections of the database.
   * @return an iterator of the collection names.
   * @see TAccessException
   */
  public synchronized Iterator getCollectionNames() throws TQueryException {
    TResponse result = null;
    ArrayList collNames = null;
    try {
      //build query to retrieve the complete collection information from the database. 
      //(Collections of this database)
      String collectionNames = TInoNamespace.COLLECTION + "/@" + TInoNamespace.NAME;       
      
      TQuery query = TQuery.newInstance(collectionNames);

      TInputStream responseStream = getStreamAccessor().query(query);
      //now analyse the response out of the stream using a special response builder.
      result = helpingResponseBuilder.buildForXML(responseStream);
      
      collNames = new ArrayList();
      
      // A response without query content is checked for failures and then yields an empty iterator.
      if (result.hasQueryContent() == false) {          
          getAccessFailureVerifier().verifyQueryResponse(result);
          return collNames.iterator();
      }
      
      Document collsDoc = (Document) result.getFirstXMLObject().getDocument();
      
      //now the real result extraction
      String collTag = TInoNamespace.COLLECTION.getQualifiedName();
      // DOM getElementsByTagName matches the qualified tag name. The response must therefore use
      // the same prefix as TInoNamespace.
      NodeList tamElements = collsDoc.getElementsByTagName(collTag);
      for (int i = 0; i < tamElements.getLength(); i++) {
        Element collElem = (Element) tamElements.item(i);
        String collName = collElem.getAttribute(TInoNamespace.NAME.getQualifiedName());
        // DOM getAttribute returns an empty string for a missing attribute. Such an element adds
        // an empty name.
        if(collName != null) {
          collNames.add(collName);
        }          
      }
    } catch (TPreconditionViolation ex) {
        throw ex;
    } catch (Exception ex) {
      throw new TQueryException(ex);
    }

    //verify if there is any exception message in the response object
    getAccessFailureVerifier().verifyQueryResponse(result);

    return collNames.iterator();
  }

  /**
   * Retrieves all the defined schemas (doctypes) of a specified
   * collection or of the whole database, if <code>collection</code> is 
   * <code>null</code>.
   * The result will contain the names of the schemas without the collection
   * information.
   * @param collection Name of the collection whose schemas will be returned.
   * @return an iterator of the schema names defined in the collection or 
   * the whole databasae if <code>collection</code> is <code>null</code>.
   * @see TAccessException
   */
  public synchronized Iterator getSchemaNames(String collection) throws TQueryException {
    
    TResponse result = null;
    ArrayList schemaNames = null;      
    try {
      StringBuffer doctypesOfDBStrBuff = new StringBuffer();
      //define which parts of the tamino database should be retrieved.
      doctypesOfDBStrBuff.append(TInoNamespace.COLLECTION.getQualifiedName());

      // Null and empty both mean no collection filter, so doctypes of all collections are listed.
      // A given name goes between the quotes as is.
      if (collection != null && !collection.equals("")) {
        doctypesOfDBStrBuff.append("[@" + TInoNamespace.NAME + "=\"");
        doctypesOfDBStrBuff.append(collection);
        doctypesOfDBStrBuff.append("\"]");
      }

      // Names are read from the doctype elements, so schema names from different collections can
      // appear more than once.
      doctypesOfDBStrBuff.append("/" + TInoNamespace.DOCTYPE + "/@" + TInoNamespace.NAME);       

      //build query to retrieve the complete tamino database information from the database. 
      TQuery query = TQuery.newInstance(doctypesOfDBStrBuff.toString());       

      TInputStream responseStream = getStreamAccessor().query(query);
      //now analyse the response out of the stream using a special response builder.
      result = helpingResponseBuilder.buildForXML(responseStream);
      
      schemaNames = new ArrayList();
      
      if (result.hasQueryContent() == false) {
          getAccessFailureVerifier().verifyQueryResponse(result);
          return schemaNames.iterator();
      }
      
      Document doctypesOfDBDoc = (Document) result.getFirstXMLObject().getDocument();
      
      //now the real result extraction
      String doctypeTag = TInoNamespace.DOCTYPE.getQualifiedName();
      NodeList tamElements = doctypesOfDBDoc.getElementsByTagName(doctypeTag);
      
      schemaNames = new ArrayList();
      for (int i = 0; i < tamElements.getLength(); i++) {
        Element collElem = (Element) tamElements.item(i);
        String schemaName = collElem.getAttribute(TInoNamespace.NAME.getQualifiedName());
        if(schemaName != null) {
          schemaNames.add(schemaName);
        }
      }

    } catch (TPreconditionViolation ex) {
        throw ex;
    } catch (Exception ex) {
      throw new TQueryException(ex);
    }    

    //verify if there is any exception message in the response object (if some error occurred for example)
    getAccessFailureVerifier().verifyQueryResponse(result);
    return schemaNames.iterator();
  }

  /**
   * Retrieves the collection information of the specified <code>collection</code> from the database,
   * or of all collections if <code>collection</code> is <code>null</code> or empty.
   * @param collection Name of the collection whose information should be returned.
   * @return a TResponse object containing the collection information.
   */    
  public synchronized TResponse getCollection(String collection) throws TQueryException {
    StringBuffer schemaInfoStrBuff = new StringBuffer();

    //define which parts of the tamino database should be retrieved.
    schemaInfoStrBuff.append(TInoNamespace.COLLECTION.getQualifiedName());

    if (collection != null && !collection.equals("")) {
      schemaInfoStrBuff.append("[@" + TInoNamespace.NAME + "=\"");
      schemaInfoStrBuff.append(collection);
      schemaInfoStrBuff.append("\"]");
    }
    
    //build query to retrieve the collection information from the database
    TQuery query = TQuery.newInstance(schemaInfoStrBuff.toString());
    
    TResponse result = null;
    try {
      // Only response build failures are wrapped here. Exceptions from the stream query itself are
      // not caught.
      result = getResponseBuilder().buildForXML(getStreamAccessor().query(query));
    } catch (TResponseBuildException rex) {
      throw new TQueryException("Response could not be built", rex);
    }
    
    getAccessFailureVerifier().verifyQueryResponse(result);
    return result;
  }

  /**
   * Retrieves the schema <code>schemaname</code> (or all schemas if it is
   * <code>null</code> or empty) of <code>collection</code> and 
   * their associated stem information from the database.
   * @param collection Name of the collection whose schemas data will be returned.
   * @return a TResponse object containing the schemas from the <code>collection</code>.
   */  
  public synchronized TResponse getSchema(String collection, String schemaname) throws TQueryException {
    StringBuffer schemaInfoStrBuff = new StringBuffer();

    //define which parts of the tamino database should be retrieved.
    schemaInfoStrBuff.append(TInoNamespace.COLLECTION.getQualifiedName());

    if (collection != null && !collection.equals("")) {
      schemaInfoStrBuff.append("[@" + TInoNamespace.NAME + "=\"");
      schemaInfoStrBuff.append(collection);
      schemaInfoStrBuff.append("\"]");
    }
    
    // The doctype step is always appended. Without a schema name, every doctype of the selected
    // collections is returned.
    schemaInfoStrBuff.append("/" + TInoNamespace.DOCTYPE.getQualifiedName() );

    // Null and empty schema names both mean no doctype filter.
    if (schemaname != null && !schemaname.equals("")) {
      schemaInfoStrBuff.append("[@" + TInoNamespace.NAME + "=\"");
      schemaInfoStrBuff.append(schemaname);
      schemaInfoStrBuff.append("\"]");
    }
    
    //build query to retrieve the complete collection information and stem data from the database 
    TQuery query = TQuery.newInstance(schemaInfoStrBuff.toString());
    
    TResponse result = null;
    try {
      result = getResponseBuilder().buildForXML(getStreamAccessor().query(query));
    } catch (TResponseBuildException rex) {
      throw new TQueryException("Response could not be built", rex);
    }
    
    getAccessFailureVerifier().verifyQueryResponse(result);
    return result;
  }
  
  /**
   * The helping response builder, for extraction additional information
   * out of a response.
   * This builder uses the DOM object model.
   */
   private TResponseBuilder helpingResponseBuilder = null;
   
}
