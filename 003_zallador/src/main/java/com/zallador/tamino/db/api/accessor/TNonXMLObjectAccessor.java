package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.io.TStreamHeader;
import com.zallador.tamino.db.api.objectModel.TNonXMLObject;
import com.zallador.tamino.db.api.response.TResponse;

/**
 * An accessor to insert, retrieve, update, and delete data.
 */
public interface TNonXMLObjectAccessor extends TAccessor
{
    /**
     * Inserts and processes an instance into the database.
     * @param object the TNonXMLObject instance itself
     * @return TResponse the response for this transaction
     * @throws TInsertException in case of any transport or server problems
     */
    TResponse insert(TNonXMLObject object) throws TInsertException;

    /**
     * Updates and processes an instance in the database. It
     * requires either a valid node ID or docname.
     * @param object the TNonXMLObject instance itself.
     * @return the response for this transaction
     * @throws TUpdateException
     */
    TResponse update(TNonXMLObject object) throws TUpdateException;

    /**
     * Deletes an instance specified by an ID or a docname. At least one
     * of them is required. It throws a TDeleteException in case of
     * an error.
     * @param doc the instance which has to be deleted
     * @return TResponse the response for this transaction
     * @throws TDeleteException in case of any error in the transport or server
     */
    TResponse delete(TNonXMLObject doc) throws TDeleteException;

    /**
     * Processes an XQL statement and delete all the documents matching it.
     * @param query the XQL statement whose matching documents are to be deleted
     * @return TResponse The response to this operation.
     * @throws TDeleteException in case of errors
     */
    TResponse delete(TQuery query) throws TDeleteException;

    /**
     * Runs the query expression against the accessor's collection and returns the response; an
     * empty expression fails the precondition in the implementation.
     */
    TResponse query(TQuery query) throws TQueryException;

    /**
     * Retrieves the instance specified by an ID or a docname. At least one
     * of them is required.
     * @param doc The object of the document which should be retrieved. An
     * ID or a docname is required.
     * @return The instance specified by the key information of the TNonXMLObject instance
     * @throws TRetrieveException in case of any error in the transport or server
     */
    TNonXMLObject retrieve(TNonXMLObject doc) throws TRetrieveException;

    /**
     * Retrieves the stream header of the instance specified by an ID or a docname.
     * At least one of them is required.
     * @param doc The object of the document which should be retrieved. An
     * ID or a docname is required.
     * @return The stream header of the document specified by the key information of the TNonXMLObject instance
     * @throws TRetrieveException in case of any error in the transport or server
     */
    TStreamHeader retrieveHeader(TNonXMLObject doc) throws TRetrieveException;
}
