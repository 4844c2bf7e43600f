package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.response.TResponse;

import java.util.Iterator;

/**
 * Accessor for accessing Collection and Schema definitions.
 * Definitions are passed as TXMLObject instances.
 */
public interface TSchemaDefinition2Accessor extends TAccessor {

	/**
	   * Returns an iterator on all defined collection names.
	   *
	   * @return an Iterator instance of String objects
	   * @exception TQueryException if an error occurs while accessing the database.
	   */
	public Iterator<String> getCollectionNames() throws TQueryException;

	/**
	   * Returns an iterator on all defined schema names for the collection name collName.
	   *
	   * @param collName the name identifying the collection
	   * @return an Iterator instance of String objects
	   * @exception TQueryException if an error occurs while accessing the database.
	   */
	public Iterator<String> getSchemaNames(String collName) throws TQueryException;

	/**
	   * Returns the collection definition for the collection name collName.
	   *
	   * @param collName the name identifying the collection.
	   * @return a QueryResponse which contains the definition of the collection
	   * @exception TQueryException if an error occurs while accessing the database.
	   */
	public TResponse getCollection(String collName) throws TQueryException;

	/**
	   * Returns the schema definition for the schema name schemaName within the collection collName.
	   *
	   * @param collName the name which identifies the collection in which the schema is located
	   * @param schemaName the name identifying the schema
	   * @return a QueryResponse which contains the definition of the schema
	   * @exception TQueryException if an error occurs while accessing the database.
	   */
	public TResponse getSchema(String collName, String schemaName) throws TQueryException;

	/**
	   * Defines a new collection or schema on the database.
	   *
	   * @param coll the definition of the collection or schema to add.
	   * @return a DefineResponse which contains the definition of the collection or schema as loaded on the database
	   * @exception TDefineException if an error occurs while defining the collection on the database.
	   */
	public TResponse define(TXMLObject coll) throws TDefineException;

	/**
	   * Undefines a previously loaded collection or schema from the database.
	   *
	   * @param collName the collection name
	   * @param schemaName the schema name to unload
	   * @return an UndefineResponse which contains the undefined collection or schema
	   * @exception TUndefineException if an error occurs while undefine a collection or a schema.
	   */
	public TResponse undefine(String collName, String schemaName) throws TUndefineException;

}
