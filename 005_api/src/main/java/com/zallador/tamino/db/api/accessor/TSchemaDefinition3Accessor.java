package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.response.TResponse;

import java.util.Iterator;

/**
 * The SchemaDefinition3Accessor is able to retrieve
 * necessary schema definition data like doctype, collection and stem
 * information from a given database.
 * In opposition to the TSchemaDefinition2Accessor
 * the 3.0 interface is able to handle namespaces  used in TQuerys. 
 */
public interface TSchemaDefinition3Accessor extends TAccessor {
  /**
   * Retrieves all the defined collections of the database.
   * @return an iterator of the collection names defined in 
   * the database.
   */  
  public Iterator getCollectionNames() 
  throws TQueryException;
  
  /**
   * Retrieves all the defined schemas of a specified
   * collection. The result will contain
   * the names of the schemas without the collection information.
   * @param collection Name of the collection whose schemas will be returned.
   * @return an iterator of the schema names defined in the collection.
   * It will not return the schemas of any other collection.
   */  
  public Iterator getSchemaNames(String collection)
  throws TQueryException;

  /**
   * Retrieves all the document types of a specified schema of a specified
   * collection. The result will contain the names and namespace of the document types 
   * without the collection and schema information.
   * @param collection Name of the collection whose schemas will be returned.
   * @param schema Name of the schema or <code>null</code> to retrieve all doctypes
   * @return an iterator of the doctype names defined in the schema and collection.
   * It will return it for all collections and schemas with the given namespace.
   * Every entry contains 2 elements, first is the doctype the second ist the namespace.
   */  
  public Iterator getDoctypeNames(String collection, String schema)
  throws TQueryException;
  
  /**
   * Retrieves the defined schemas of <code>collection</code> together with
   * the meta information of every schema.
   * @param collection Name of the collection whose schemas data will be returned.
   * The format contains the collection name, but not its full path /tamino/&lt;dbname&gt;.
   * @return a TResponse object containing the xml schemas from the <code>collection</code>.
   */
  public TResponse getSchema(String collection, String schemaname)
  throws TQueryException;
  
  /**
   * Defines a schema in the collection, specified in the name
   * of the TXMLObject supplied as argument. 
   * (the first node of the schemas namespace).
   * The schema given in the TXMLObject must be a xs:schema XML Schema document,
   * the namespace must be foreign to the target collection, having a TargetNamespace
   * not defined in the collection.
   * @param schema The schema definition to define as a TXMLObject.
   * @return a TResponse object containing the schema and stem data.
   */
  public TResponse define(TXMLObject schema)
  throws TDefineException;  

  /**
   * Defines a schema in the collection, specified in the name
   * of the TXMLObject supplied as argument. 
   * (the first node of the schemas namespace).
   * The schema given in the TXMLObject must be a xs:schema XML Schema document,
   * If replace==flase, the namespace must be foreign to the target collection, having a TargetNamespace
   * not defined in the collection.
   * @param schema The schema definition to define as a TXMLObject.
   * @param replace If <code>replace</code> is <code>true</code> the collection's
   * previous schemas which have the same target namespace will be replaced (i.e. undefined)
   * @return a TResponse object containing the schema and stem data.
   */
  public TResponse define(TXMLObject schema, boolean replace)
  throws TDefineException;  

  /**
   * Undefines a specified schema in a specified collection.
   * The result of a successful undefine operation is a TResponse object
   * which contains the node "success" as a reply.
   * @param collectionname The name of the collection whose schema should be
   * removed.
   * @param schemaname The name of the schema that should be removed.
   * @return a TResponse that contains a success XMLContent message as a reply.
   */
  public TResponse undefine(String collectionname, String schemaname)
  throws TUndefineException;  
  
  
}
