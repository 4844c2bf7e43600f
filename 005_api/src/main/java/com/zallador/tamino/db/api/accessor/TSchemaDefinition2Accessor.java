package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.response.TResponse;

import java.util.Iterator;

/**
 * The SchemaDefinition2Accessor is able to retrieve
 * necessary schema definition data like doctype, collection and stem
 * information from a given database.
 * In opposition to the TSchemaDefinitionAccessor
 * the 2.0 interface is able to handle namespaces by adding a stems 
 * list to the doctype paths. 
 */
public interface TSchemaDefinition2Accessor extends TAccessor  {
  /**
   * Retrieves all the defined collections of the database.
   * @return an iterator of the collection names defined in 
   * the database.
   */  
  public Iterator getCollectionNames() 
  throws TQueryException;
  
  /**
   * Retrieves all the defined schemas (doctypes) of a specified
   * collection or of the whole database, if <code>collection</code> is 
   * <code>null</code>.
   * The result will contain the names of the schemas without the collection
   * information.
   * @param collection Name of the collection whose schemas will be returned.
   * @return an iterator of the schema names defined in the collection or 
   * the whole databasae if <code>collection</code> is <code>null</code>.
   */  
  public Iterator getSchemaNames(String collection)
  throws TQueryException;
  
  /**
   * Retrieves the schema information of <code>collection</code> from the database.
   * @param collection Name of the collection whose schemas data will be returned.
   * @return a TResponse object containing the schemas from the <code>collection</code>.
   */
  public TResponse getCollection(String collection)
  throws TQueryException;
  
  /**
   * Retrieves the schema <code>schemaname</code> of <code>collection</code>.
   * @return a TResponse object containing the schema of the collection and
   * the stem information.
   */
  public TResponse getSchema(String collection, String schemaname)
  throws TQueryException;
  
  /**
   * Defines a schema in the database based on <code>schema</code>. 
   * @param schema The schema definition to define as a TXMLObject.
   * @return a TResponse object containing the schema and stem data.
   */
  public TResponse define(TXMLObject schema)
  throws TDefineException;  
  
  /**
   * Undefines a specified schema in a specified collection.
   * @param collectionname The name of the collection whose schema should be
   * removed.
   * @param schemaname The name of the schema that should be removed.
   * @return a TResponse of this operation
   */
  public TResponse undefine(String collectionname, String schemaname)
  throws TUndefineException;  
  
  
}
