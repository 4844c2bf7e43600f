package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.objectModel.TNonXMLObject;
import com.zallador.tamino.db.api.response.TResponse;

/**
 * The NonXMLObjectAccessor offers operations to access the native Tamino server through
 * its non XML object interface. To get an appropriate instance you have to use
 * the TConnectionFactory.
 */
public interface TNonXMLObjectAccessor extends TAccessor {

    /**
     * Inserts the given non XML document into the Tamino database.
     * Note: the properties doctype and content type of the TNonXMLObject
     * have to be filled.
     * @param nonXMLObject document to be inserted.
     * @return TResponse response of this operation.
     * @throws TInsertException Thrown in case of failure during insert.
     */
    public TResponse insert(TNonXMLObject nonXMLObject) throws TInsertException;
    
    /**
     * Updates the given non XML document in the Tamino database.
     * Note: the document to be updated has to exist. The properties id or
     * docname, doctype and content type of the TNonXMLObject have to be filled.
     * @param nonXMLObject document to be updated.
     * @return TResponse response of this operation.
     * @throws TUpdateException Thrown in case of failure during update.
     */
    public TResponse update(TNonXMLObject nonXMLObject)
        throws TUpdateException;
    
    /**
     * Deletes the given non XML document in the Tamino database.
     * Note: the properties id or docname and doctype of the TNonXMLObject
     * have to be filled.
     * @param nonXMLObject document to be deleted.
     * @return TResponse response of this operation.
     * @throws TDeleteException Thrown in case of failure during delete.
     */
    public TResponse delete(TNonXMLObject nonXMLObject)
        throws TDeleteException;
    
    /**
     * Delete an non XML document out of the database which is matched by the query.
     * With this method it is also possible to delete more than one non XML document
     * at a time (i.e. with a query like /doctype[@attribute > 'xyz']).
     * @param query query defining the document in the database to be deleted.
     * @return TResponse response of this operation.
     * @throws TDeleteException Thrown in case of failure during delete.
     */
    public TResponse delete(TQuery query)
        throws TDeleteException;
    
    /**
     * Queries the Tamino database for a non XML document by an XPath query.
     * With this method it is also possible to query for more than one non XML document
     * at a time (i.e. with a query like /doctype[@attribute > 'xyz']).
     * The result set is available in the TResponse object for processing.
     * @param query valid XQL statement.
     * @return TResponse response of this operation.
     * @throws TQueryException Exception occurred during query.
     */
    public TResponse query(TQuery query) throws TQueryException;
    

    /**
     * Retrieve the non XML object by its Tamino database id or its docname.
     * The attached input stream has to be read out by the user.
     * To retrieve nativ Tamino documents the document to be retrieved has to exist. 
     * Remember: only one non XML object may be retrieved at a time. It is an error
     * to retrieve more than one non XML object or query for more than one non XML object
     * by this method. The TNonXMLObject contains as properties the system attributes of
     * this object.
     * @param nonXMLObject TNonXMLObject containing properties id or docname and doctype, which identifies
     * the Tamino system object. The object is filled with additional system attributes
     * of the stored document.
     * @return object filled with the system attributes of the database objekt.
     * @throws TRetrieveException Tamino API exception.
     */
    public TNonXMLObject retrieve(TNonXMLObject nonXMLObject) 
        throws TRetrieveException;

}
