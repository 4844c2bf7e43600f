package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.common.TContractVerifier;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamReadException;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.response.THeaderEnlister;
import com.zallador.tamino.db.api.response.TObjectContentItem;
import com.zallador.tamino.db.api.response.TResponse;
import com.zallador.tamino.db.api.response.TResponseBuildException;
import com.zallador.tamino.db.api.response.TResponseBuilder;
import com.zallador.tamino.db.api.response.TResponseHandle;

/**
 * Implementation of the TXMLObjectAccessor interface to access the Tamino
 * XML Server via calls using xml objects. This implementation uses
 * its given stream accessor to define all data operations and uses
 * its given response builder to convert the data operation results back
 * to responses. Herefore a different response builder enables the user
 * to work with different response types.
 */
public class TXMLObjectAccessorImpl extends TAbstractAccessor implements TXMLObjectAccessor {

	/**
	 * Constructs a new <tt>TXMLObjectAccessorImpl</tt> object with the given
	 * stream accessor and the given response builder.
	 *
	 * @param streamAccessor The stream accessor that provides access to the
	 *											 data operation base functionality.
	 * @param responseBuilder The object that builds responses from the data
	 *												operation results returned from the Tamino XML Server.
	 */
	public TXMLObjectAccessorImpl(TStreamAccessor streamAccessor, TResponseBuilder responseBuilder) {
		// The base class starts with the stream accessor's current location, so both accessors
		// begin at the same access location.
		super(streamAccessor.getAccessLocation(), null);
		this.streamAccessor = streamAccessor;
		this.responseBuilder = responseBuilder;
	}

  /**
   * Inserts a new xml object into the Tamino XML Server and returns the response
   * of the server.
   * In case of success:
   * - The id, collection and doctype of the xml object are set from the
   *   object content item of the response, if the response contains one.
   *
   * @param xmlObject The xml object containing the document to insert.
   * @return The response of the Tamino XML Server.
   * @throws TInsertException if the response could not be built or the insert failed.
   */
	public synchronized TResponse insert(TXMLObject xmlObject) throws TInsertException {
		TResponse response = null;

		try {
			// The stream accessor's result goes through the response builder. Only a build failure
			// is wrapped here; a failed insert is reported by the verifier at the end.
			response = this.responseBuilder.buildForXML(this.streamAccessor.insert(xmlObject));
		} catch (TResponseBuildException exc) {
			throw new TInsertException("Response could not be built", exc);
		}

		// The cast requires the response builder to return a TResponseHandle. Any other TResponse
		// type raises ClassCastException.
		TResponseHandle handle = (TResponseHandle) response;
		// Only the object content item at index 0 is used. If it is null, the xml object keeps its
		// id, collection and doctype, and no last-modified value is enlisted.
		TObjectContentItem itemRequested = (TObjectContentItem) handle.getInfoContent().getItem(0, TObjectContentItem.SPECIFIER);

		if (itemRequested != null) {
			xmlObject.setId(itemRequested.getId());
			xmlObject.setCollection(itemRequested.getCollection());
			xmlObject.setDoctype(itemRequested.getDoctype());
			this.headerEnlister.enlistLastModified(response, xmlObject);
		}

		// The xml object is updated before the response is verified, so it may already hold the
		// new id, collection and doctype when verification throws.
		this.accessFailureVerifier.verifyInsertResponse(response);
		return response;
	}

  /**
   * Replaces/Updates the document specified by the given xml object with the
   * content of the given xml object and returns the response of the server.
   * In case of success:
   * - The id, collection and doctype of the xml object are set from the
   *   object content item of the response, if the response contains one.
   *
   * @param xmlObject The xml object used to replace the document in the Tamino  XML Server.
   * @return The response of the Tamino XML Server.
   * @throws TUpdateException if the response could not be built or the update failed.
   */
	public synchronized TResponse update(TXMLObject xmlObject) throws TUpdateException {
		TResponse response = null;

		try {
			// Same order as insert: build the response, copy the content item into the object,
			// then verify.
			response = this.responseBuilder.buildForXML(this.streamAccessor.update(xmlObject));
		} catch (TResponseBuildException exc) {
			throw new TUpdateException("Response could not be built", exc);
		}

		TResponseHandle handle = (TResponseHandle) response;
		TObjectContentItem itemRequested = (TObjectContentItem) handle.getInfoContent().getItem(0, TObjectContentItem.SPECIFIER);

		if (itemRequested != null) {
			xmlObject.setId(itemRequested.getId());
			xmlObject.setCollection(itemRequested.getCollection());
			xmlObject.setDoctype(itemRequested.getDoctype());
			this.headerEnlister.enlistLastModified(response, xmlObject);
		}

		// As with insert, the object may already carry values from the response when this throws.
		this.accessFailureVerifier.verifyUpdateResponse(response);
		return response;
	}

	/**
	 * Deletes an existing document specified by an xml object from a
	 * Tamino XML Server and returns the response of the server.
	 *
	 * @param xmlObject The xml object used to identify the document.
	 * @return The response of the Tamino XML Server.
	 * @throws TDeleteException if the response could not be built or the delete failed.
	 */
	public synchronized TResponse delete(TXMLObject xmlObject) throws TDeleteException {
		TResponse response = null;

		try {
			response = this.responseBuilder.buildForXML(this.streamAccessor.delete(xmlObject));
			// Unlike insert and update, last-modified is enlisted unconditionally and before
			// verification.
			this.headerEnlister.enlistLastModified(response, xmlObject);
		} catch (TResponseBuildException exc) {
			throw new TDeleteException("Response could not be built", exc);
		}
		this.accessFailureVerifier.verifyDeleteResponse(response);
		return response;
	}

	/**
	 * Deletes the documents selected by the expression of the given TQuery
	 * from a Tamino XML Server and returns the response of the server.
	 *
	 * @param xPath  The TQuery containing the expression selecting the documents to delete.
	 * @return The response of the Tamino XML Server.
	 * @throws TDeleteException if the response could not be built or the delete failed.
	 */
	public synchronized TResponse delete(TQuery xPath) throws TDeleteException {
		TResponse response = null;

		try {
			// No header enlisting here, because there is no single xml object to attach it to.
			response = this.responseBuilder.buildForXML(this.streamAccessor.delete(xPath));
		} catch (TResponseBuildException exc) {
			throw new TDeleteException("Response could not be built", exc);
		}

		this.accessFailureVerifier.verifyDeleteResponse(response);
		return response;
	}

	/**
	 * An XML query to retrieve xml objects from a Tamino XML Server and
	 * returns the response of the server.
	 *
	 * @param xPath The TQuery containing the expression of a query to the Tamino XML Server.
	 * @return The response of the Tamino XML Server.
	 * @throws TQueryException if the response could not be built or the query failed.
	 */
	public synchronized TResponse query(TQuery xPath)
		throws TQueryException {
		TResponse response = null;

		try {
			response = this.responseBuilder.buildForXML(this.streamAccessor.query(xPath));
		} catch (TResponseBuildException exc) {
			throw new TQueryException("Response could not be built", exc);
		}

		this.accessFailureVerifier.verifyQueryResponse(response);
		return response;
	}

	/**
	 * An XML query is sent to Tamino XML Server and an XML cursor is opened.
	 * The cursor window is fetched starting at position 1.
	 *
	 * @param xPath The TQuery containing the expression of a query.
	 * @param quantity The number of xml objects to be read from position 1.
	 * @return The response of Tamino XML Server.
	 * @throws TQueryException if the response could not be built, the cursor
	 *										 could not be opened or the query failed.
	 */
	public synchronized TResponse query(TQuery xPath, int quantity) throws TQueryException {
		// A null query or an empty expression is rejected before any cursor is opened, and
		// quantity must be at least 1. For example, quantity 5 requests positions 1 to 5.
		TContractVerifier.precondition(( xPath != null ) && ( !xPath.getExpression().equals("") ),
			"No TQuery expression given!");
		TContractVerifier.precondition(quantity > 0, "Quantity must be greater than 0!");

		TResponse response = null;

		try {
			// The cursor window always starts at position 1. Both build and cursor failures are
			// reported as TQueryException with the same message.
			response = this.responseBuilder.buildForXML(this.streamAccessor.openCursor(xPath, 1, quantity));
		} catch (TResponseBuildException exc) {
			throw new TQueryException("Response could not be built", exc);
		} catch (TCursorException exc) {
			throw new TQueryException("Response could not be built", exc);
		}

		// remove document (fragments) from response content if the following
		// response return value is returned.
		if (response.getReturnValue().equals("8306")) {
			// The info content is cleared in place on the returned response object, before the
			// verifier inspects it.
			TResponseHandle handle = (TResponseHandle) response;
			handle.getInfoContent().clear();
 		}

		this.accessFailureVerifier.verifyQueryResponse(response);
		return response;
	}

	/**
	 * Retrieves a document from the Tamino XML Server, that is specified
	 * by the given xml object and returns it.
	 * The content of the given xml object is replaced by the retrieved document;
	 * its id and document name are kept and its collection is set to the
	 * current access collection.
	 *
	 * @param xmlObject The xml object to be filled from the server
	 *                   with a retrieved document.
	 * @return The filled xml object from the Tamino XML Server.
	 * @throws TRetrieveException if the retrieved document could not be read.
	 */
	public synchronized TXMLObject retrieve(TXMLObject xmlObject) throws TRetrieveException {
		try {
			// The id and document name are saved here because readFrom replaces the object's
			// content; they are restored right after reading.
			String id = xmlObject.getId();
			String doctype = xmlObject.getDocname();

			TInputStream inStream = this.streamAccessor.retrieve(xmlObject);
			xmlObject.readFrom(inStream);
			xmlObject.setId(id);
			xmlObject.setDocname(doctype);
			// The collection is taken from this accessor's current access collection, not from the
			// value the object had before.
			xmlObject.setCollection(this.getAccessCollection());
			// Last-modified comes from the input stream itself, since no response object is built
			// for a retrieve.
			this.headerEnlister.enlistLastModified(inStream, xmlObject);

			return xmlObject;
		} catch (TStreamReadException exc) {
			throw new TRetrieveException(exc);
		}
	}

	/**
	 * Sets the access location used by this accessor. The access location
	 * is passed directly to the stream accessor without any change.
	 *
	 * @param accessLocation The access location to set.
	 */
	public synchronized void setAccessLocation(TAccessLocation accessLocation) {
		// The stream accessor is updated first, then the base class, so both keep the same
		// location object unchanged.
		this.streamAccessor.setAccessLocation(accessLocation);
		super.setAccessLocation(accessLocation);
	}

	/**
	 * Handle to stream accessor.
	 */
	private TStreamAccessor streamAccessor = null;

	/**
	 * Handle to response builder.
	 */
	private TResponseBuilder responseBuilder = null;

	/**
	 * Handle to internal response verifier.
	 */
	private TAccessFailureVerifier accessFailureVerifier = TAccessFailureVerifier.getInstance();

	/**
	 * Used to add up additional informations to a response.
	 */
	private THeaderEnlister headerEnlister = THeaderEnlister.getInstance();

}
