package com.zallador.tamino.db.api.examples.message;

import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TAccessorException;
import com.zallador.tamino.db.api.accessor.TDeleteException;
import com.zallador.tamino.db.api.accessor.TInsertException;
import com.zallador.tamino.db.api.accessor.TQuery;
import com.zallador.tamino.db.api.accessor.TQueryException;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.common.TAccessFailureException;
import com.zallador.tamino.db.api.common.TException;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TConnectionException;
import com.zallador.tamino.db.api.connection.TConnectionFactory;
import com.zallador.tamino.db.api.connection.TLocalTransaction;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.TXMLObjectModel;
import com.zallador.tamino.db.api.objectModel.sax.TSAXObjectModel;

import java.io.StringWriter;

/** 
 * This application
 * <ul>
 * <li> inserts,
 * <li> modifies,
 * <li> reads and
 * <li> deletes
 * </ul>
 * an XML document using a local transaction in Tamino.
 * <br><br>
 * It works with two involved objects during the transaction session (managed
 * by Tamino):
 * <ul>
 * <li> <code>accessor</code>: Exists during the whole time of the transaction.
 * <li> <code>MessageDefaultHandler</code>: Is responsible to handle the SAX events.
 * </ul>
 * In this example two entities are used:
 * <ul>
 * <li> <code>Message</code>: The document (XmlObject), which will be used within the transactions
 * <li> <code>MessageDefaultHandler</code>: Is responsible to manage the Message-instances.
 * </ul>
 */
public class ProcessMessage {
	
	/** base Tamino URI */
	private static final String DATABASE_URI = "http://localhost/tamino/mydb";

	/** Object representing a connection to Tamino */
	private TConnection connection = null;

	/** Object handling the document (Message) */
	private MessageDefaultHandler messageDefaultHandler = null;

	/** the accessor to manage the documents */
	private TXMLObjectAccessor accessor = null;

	/**
	 * Constructor. Creates a connection to a Tamino XML Server node to process documents.
	 * 
	 * @param strUrlConnection
	 *            URL for the connection
	 * @param anchsecPath
	 *            the collection to access
	 * @exception TConnectionException
	 *             if the connection to Tamino failed
	 */
	public ProcessMessage(String strUrlConnection, String anchsecPath)
			throws TConnectionException {
		// Create a connection form the connection factory which uses a
		// connection string.
		this.connection = TConnectionFactory.getInstance().newConnection(strUrlConnection);

		// creating object model
		this.messageDefaultHandler = new MessageDefaultHandler();
		// Both wrappers get the same MessageDefaultHandler, so document and element parsing fill
		// one shared message list.
		DocumentDefaultHandler documentDefaultHandler = new DocumentDefaultHandler(
				messageDefaultHandler);
		ElementDefaultHandler elementDefaultHandler = new ElementDefaultHandler(
				messageDefaultHandler);
		TSAXObjectModel objectModel = new TSAXObjectModel(
				"MessageSAXObjectModel",
				Message.class, Message.class, 
				documentDefaultHandler, elementDefaultHandler);
		
		// The model is registered before the accessor that names it is created.
		TXMLObjectModel.register(objectModel);

		// Create the first (and only one) accessor which exists during the
		// whole time of the live of the connection
		this.accessor = connection
				.newXMLObjectAccessor(TAccessLocation
						.newInstance(anchsecPath), objectModel);
	}

	/**
	 * Perform databse operations.
	 * 
	 * @exception TException
	 *                if closing the connection fails
	 */
	private void show() throws TException {

		// TExceptions are printed rather than passed on, and the connection is closed whether or
		// not a step failed.
		try {
			// Create an empty message from the class Message
			Message msgDocument = new Message();

			// Set the contents
			msgDocument.appendContent("Hello World");

			// create a TXMLObject object
			TXMLObject txObjIns = TXMLObject.newInstance(msgDocument);

			// insert the document
			performInsert(txObjIns);

			/*
			 * Now prepare everything for searching for document with the given
			 * docid, identified by the element Message.
			 */
			TQuery msgQuery = TQuery.newInstance(txObjIns.getDoctype()
					+ "[@ino:id=\"" + txObjIns.getId() + "\"]");

			// Let's modify the document we just inserted and then read it
			// afterwards ...
			performUpdate(msgQuery, "Hello World, updated :-)");

			// ... we have already modified the document, so let's read it
			// again afterwards ...
			messageDefaultHandler.reset();
			// The reset just before this call empties the list filled by the query in
			// performUpdate, so the handler holds only what this query populates.
			performQuery(msgQuery);

			// ... finally finish it by deleting it
			performDelete(msgQuery);
		} catch (TException ex) {
			// Something went wrong
			ex.printStackTrace();
		} finally {
			// Close the connection and removes all resources of the endpoint on
			// the tamino server
			connection.close();
		}
	}

	/**
	 * Inserts a TXMLObject
	 * @param txObjIns the TXMLObject to insert
	 */
	private void performInsert(TXMLObject txObjIns) throws TException {
		try {
			// Insert the document into Tamino
			StringWriter strWriter = null;
			strWriter = new StringWriter();
			txObjIns.writeTo(strWriter);
			System.out.println("Going to insert " + strWriter);

			// The query built in show uses the doctype and id read from this object after the
			// insert. With doctype Message and id 3, the query text is Message[@ino:id="3"].
			accessor.insert(txObjIns);

			System.out.println("Insert succeeded, ino:collection:" + txObjIns.getCollection()
					+ ", ino:doctype:" + txObjIns.getDoctype()
					+ ", ino:id:" + txObjIns.getId());
		} catch (TInsertException ex) {
			showAccessFailure(ex);
			throw ex;
		}
	}

	/**
	 * Executes a given query and updates the contents
	 * within this query's result if it is found. If an exception occurs this method
	 * rolls back any open local transaction.
	 * @param msgQuery the query to search for the result in order to update it
	 * @param contentSet the contents to set within the document found
	 */
	private void performUpdate(TQuery msgQuery, String contentSet)
			throws TException {

		Message msgDocument = null;
		TLocalTransaction transaction = null;

		try {

			// Let's make a local transaction
			transaction = connection.useLocalTransactionMode();

			// query document (only one expected!)
			TXMLObject txObjRead = accessor.query(msgQuery).getFirstXMLObject();

			// When no document matches, nothing is updated and nothing is committed. The finally
			// block still returns the connection to auto-commit mode.
			if (txObjRead != null) {
				// Document found, now do some modifications in local
				// memory
				msgDocument = (Message) txObjRead.getElement();

				// Mmmh, let's clear the content and set it
				msgDocument.clearContent();
				// The content is cleared first, so the new text replaces the old one instead of
				// being appended to it.
				msgDocument.appendContent(contentSet);

				// update the document
				accessor.update(txObjRead);

				System.out.println("Update succeeded!");

				// Finally we commit the transaction
				transaction.commit();
			}

		} catch (TAccessorException e) {
			// Something went wrong: log the exception and 
			// rollback the transaction
			showAccessFailure(e);
			// The rollback undoes the update. The exception is then rethrown, so show prints it
			// and skips the read and the delete.
			transaction.rollback();
			throw e;
		} finally {
			// Anyway we switch back to auto-commit mode
			connection.useAutoCommitMode();
		}
	}

	/**
	 * Executes the given query and retrieves the Objects within the 
	 * result.
	 * @param msgQuery the query to search for the results
	 */
	private void performQuery(TQuery msgQuery) throws TException {
		try {
			TXMLObject txoFind = accessor.query(msgQuery)
			.getFirstXMLObject();
			StringWriter strWriter = new StringWriter();
			txoFind.writeTo(strWriter);
			System.out.println("Queried document:" + strWriter);
		} catch (TQueryException ex) {
			showAccessFailure(ex);
			throw ex;
		}
	}

	/**
	 * Executes a given query and performs a delete for all results.
	 * @param msgQuery the query to search for the results to delete
	 */
	private void performDelete(TQuery msgQuery) throws TException {
		try {
			// Every document that matches the query is deleted, not just the first one.
			accessor.delete(msgQuery);
			System.out.println("Deleted the document!");
		} catch (TDeleteException ex) {
			showAccessFailure(ex);
			throw ex;
		}
	}
	
	/**
	 * Generates a message containing the reason of the database access failure.
	 * @param ex contains the reason of the database access failure.
	 */
	private void showAccessFailure(TAccessorException ex) {
		// The access failure details are printed when they are present. Otherwise only the
		// exception message is shown.
		TAccessFailureException afx = ex.getAccessFailureException();

		if (null != afx) {
			System.out.println("Access failed:" + afx);
		}
		else {
			System.out.println("Access failed:" + ex.getMessage());
		}
	}
	
	/**
	 * Runs this example.
	 * @param arg Not used
	 * @throws TException whenever anything fails.
	 */
	static public void main(String[] arg) throws TException {
		new ProcessMessage(DATABASE_URI, "ino:etc").show();
	}
}
