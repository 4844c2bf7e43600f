package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.objectModel.TDataObject;

/**
   <br/>
   <b>Overview</b><br/>
   <p/>
   The TStreamAccessor interface provides the basic functionality to an accessor.
   This interface includes access to a "communications" interface (methods that take object inputs, and produce stream outputs) for sending requests and retrieving responses to and from the server.
   <br/>
   <b>Role</b><br/>
   <p/>
   This role can be played by any class that implements the TStreamAccessor interface.
   <br/>
   <b>Supertype:</b> TAccessor.<br/>
   <br/>
 */
public interface TStreamAccessor extends TAccessor
{

	/**
	   The insert() method sends the TDataObject provided to insert() to the server.  Tamino then attempts to insert it into the information set of the current collection.
	   Upon successful insertion, a confirmation of the insert operation is sent back from the server to the adapter as a TInputStream object.
	   <br/>
	   <br/>
	   @param dataObject The data object to insert to the server
	   @return Streamed server-response (confirmation of the operation)
	   @see TDataObject
	   @see TInputStream
	 */
	public TInputStream insert (TDataObject dataObject)
		throws TInsertException;

	/**
	   The update() method sends the TDataObject provided to update() to the server.  Tamino then attempts to update the appropriate object in the information set of the current collection with this data.
	   Upon successful update, a confirmation of the update operation is sent back from the server to the adapter as a TInputStream object.
	   <br/>
	   <br/>
	   @param dataObject The data object to replace on the server
	   @return Streamed server-response (confirmation of the operation)
	   @see TDataObject
	   @see TInputStream
	 */
	public TInputStream update (TDataObject dataObject)
		throws TUpdateException;

	/**
	   The delete() method sends the data object provided to delete() to the server.  Upon receipt, Tamino attempts to delete the appropriate object from the specified collection.
	   Upon successful deletion, a confirmation of the delete operation is sent back from the server to the adapter as the TInputStream.
	   <br/>
	   <br/>
	   @param dataObject The data object to delete from the server
	   @return Streamed server-response (confirmation of the operation)
	   @see TDataObject
	   @see TInputStream
	 */
	public TInputStream delete (TDataObject dataObject)
		throws TDeleteException;

	/**
	   Deletes all the objects located by the query from the current collection.
	   Upon successful deletion, a confirmation of the delete operation is sent back from the server to the adapter as the TInputStream.
	   <br/>
	   <br/>
	   @param query Used to locate the objects to delete from the server
	   @return Streamed server-response (confirmation of the operation)
	   @see TInputStream
	   @see TQuery
	 */
	public TInputStream delete (TQuery query)
		throws TDeleteException;

	/**
	   This method performs queries.
	   <br/>
	   <br/>
	   @param query The query to submit to the server
	   @return Streamed server-response (result of the query)
	   @see TInputStream
	   @see TQuery
	 */
	public TInputStream query (TQuery query)
		throws TQueryException;

	/**
	   This method performs XQuery queries.
	   <br/>
	   <br/>
	   @param query The query to submit to the server
	   @return Streamed server-response (result of the query)
	   @see TInputStream
	   @see TXQuery
	 */
	public TInputStream xquery (TXQuery query)
		throws TXQueryException;

	/**
	   This method retrieves the given data object from the server.
	   <br/>
	   <br/>
	   @param dataObject The data object to retrieve
	   <br/>
	   @return Streamed server-response
	   <br/>
	   @see TInputStream
	 */
	public TInputStream retrieve (TDataObject dataObject)
		throws TRetrieveException;

	/**
	   A shortcut for the define method ( public TInputStream define(TDataObject dataObject, TDefineMode defineMode) )
	   <br/>
	   <br/>
	   @param dataObject The data object which is capable of producing an InputStream
	   @return Streamed server-response
	   @see TDataObject
	   @see TInputStream
	 */
	public TInputStream define (TDataObject dataObject)
		throws TDefineException;

	/**
	   Method for defining xml schemas at Tamino server.
	   With this method you can define xml schemas for a specific collection.
	   <br/>
	   <br/>
	   @param dataObject The data object which is capable of producing an InputStream
	   @param asTest     If true it tests without commiting, if false it defines and commits.
	   @return Streamed server-response
	   @see TDataObject
	   @see TInputStream
	 */
	public TInputStream define (
		TDataObject dataObject,
		boolean asTest
	)
		throws TDefineException;

	/**
	   Defines a schema using the given define mode.
	   <br/>
	   <br/>
	   @param dataObject   XML Document that represents the Schema
	   @param defineOption object of the class TDefineMode
	   @return :  TInputStream response
	   @see TDefineMode
	 */

	public TInputStream define (
		TDataObject dataObject,
		TDefineMode defineOption
	)
		throws TDefineException;

	/**
	   This method undefines a schema within a collection
	   <br/>
	   <br/>
	   @param collection Collection name. If this is null, the current collection
	   of the accessor will be used.
	   @param schema Name of schema to undefine
	   @return Response log for the undefine action
	 */
	public TInputStream undefine (
		String collection,
		String schema
	)
		throws TUndefineException;

	/**
	   This method opens a cursor for the TQuery passed to it.
	   <br/>
	   <br/>
	   @param query The first query to run
	   @return Streamed server-response (result of the query)
	   @see TInputStream
	   @see TQuery
	 */
	public TInputStream openCursor (TQuery query)
		throws TCursorException;

	/**
	   This method opens a cursor for the TXQuery passed to it.
	   <br/>
	   <br/>
	   @param xquery The first query to run;
	   @return Streamed server-response (result of the query)
	   @see TInputStream
	   @see TXQuery
	 */
	public TInputStream openCursor (TXQuery xquery)
		throws TCursorException;

	/**
	   This method opens a cursor for the TQuery passed to it.
	   Streaming the response to the adapter is limited to start row
	   "start" and fetch count "count".
	   <br/>
	   <br/>
	   @param query The first query to run
	   @param start The 1-based start row of the result you wish to be streamed
	   to the adapter
	   @param count The max number of rows to be streamed to the adapter
	   @return Streamed server-response (result of the query)
	   @see TInputStream
	   @see TQuery
	 */
	public TInputStream openCursor (
		TQuery query,
		int start,
		int count
	)
		throws TCursorException;

	/**
	   This method opens a cursor for the TXQuery passed to it.
	   Streaming the response to the adapter is limited to start row
	   "start" and fetch count "count".
	   <br/>
	   <br/>
	   @param xquery The first query to run
	   @param start The 1-based start row of the result you wish to be streamed
	   to the adapter
	   @param count The max number of rows to be streamed to the adapter
	   @return Streamed server-response (result of the query)
	   @see TInputStream
	   @see TXQuery
	 */
	public TInputStream openCursor (
		TXQuery xquery,
		int start,
		int count
	)
		throws TCursorException;

	/**
	   This method instructs the server to stream specific fetched
	   cursor result data to the adapter, the row data chunk defined
	   by start row and row count.
	   <br/>
	   <br/>
	   @param cursorId The id of the open cursor
	   @param start The 1-based start row of the result you wish to be streamed
	   to the adapter
	   @param count The max number of rows to be streamed to the adapter
	   @return Streamed server-response (result of the query)
	   @see TInputStream
	 */
	public TInputStream fetchCursor (
		String cursorId,
		int start,
		int count
	)
		throws TCursorException;

	/**
	   This method instructs the server to release the internal
	   cursor server object, the cursorId indicates.
	   <br/>
	   <br/>
	   @param cursorId The id of the cursor to close
	   @return Streamed server-response
	   @see TInputStream
	 */
	public TInputStream closeCursor (String cursorId)
		throws TCursorException;

	/**
	   This method is used to send administration
	   commands to the TAMINO server.
	   <br/>
	   <br/>
	   @param command The administration command
	   @return Streamed server-response (result of the command)
	   <br/>
	   @see TInputStream
	 */
	public TInputStream admin (String command)
		throws TAdminException;

}
