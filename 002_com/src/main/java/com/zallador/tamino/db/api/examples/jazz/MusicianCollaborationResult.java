package com.zallador.tamino.db.api.examples.jazz;

import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TAccessorException;
import com.zallador.tamino.db.api.accessor.TQuery;
import com.zallador.tamino.db.api.accessor.TQueryException;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.common.TAccessFailureException;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TConnectionException;
import com.zallador.tamino.db.api.connection.TConnectionFactory;
import com.zallador.tamino.db.api.objectModel.TXMLObjectIterator;
import com.zallador.tamino.db.api.objectModel.jdom.TJDOMObjectModel;
import com.zallador.tamino.db.api.response.TResponse;

import java.util.ArrayList;
import java.util.ListIterator;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;

/**
 * Jazz example application:
 * Export an XML document from Tamino
 * that provides details and combined information about a selected musician.
 * The main data items in the result document are targeted at the collaboration parts.
 *
 */
public class MusicianCollaborationResult {

    //Update these values to you .
    // They point to the target collection.
	private final static String DATABASE_URI = "http://localhost/tamino/jazz";
	private final static String COLLECTION = "encyclopedia";

	//This is the namespace prefix of Tamino internal attributes
	//(inserted by some queries).
	private final static Namespace INO_NAMESPACE
		= Namespace.getNamespace ("ino", "http://namespaces.zallador.com/tamino/response2");
	
	private TConnection connection = null;
	private TXMLObjectAccessor accessor = null;

	/**
	 * There is a single connection with the JDOM model. show closes it in its finally block, so
	 * each instance serves one show call.
	 */
	public MusicianCollaborationResult (String databaseUri,String collection)
		throws TConnectionException {
		TConnectionFactory client = TConnectionFactory.getInstance();
		connection = client.newConnection (databaseUri);
		accessor = connection.newXMLObjectAccessor( TAccessLocation.newInstance(collection), TJDOMObjectModel.getInstance());
	}

	/**
	 * processes the specified query statement.
	 *
	 * @param query Tamino access to send
	 * @return response of Tamino
	 */
	private TResponse processQuery (String query)
		throws Exception {
		TResponse result = null;
		TQuery tq = TQuery.newInstance (query);
		try {
			result = accessor.query(tq);
		} catch (TQueryException ex) {
			showAccessFailure (ex);
		}
		return result;
	}

	/**
	 * Throws an Exception object carrying the access failure information.
	 */
	private void showAccessFailure (TAccessorException ex) throws Exception {
	    TAccessFailureException tex = ex.getAccessFailureException();
	    if (tex != null) 
	    	throw new Exception ("Access failed:"+tex);
	    else 
	    	throw new Exception ("Access failed:"+ex.getMessage());
	}

	/**
	 * Reads the main data and export it to System.out.
	 * 
	 * @param id id of the <code>jazzMusician</code> to show
	 */
	private void show (String id)
		throws Exception {
		try {
			//first let us present the static data of the musician
			TResponse rs = processQuery ("jazzMusician[@ID='"+id+"']");
			// The empty branch is the success path. A musician id with no match stops before any
			// collaboration query is sent.
			if (rs.hasFirstXMLObject()) {
			}
			else throw new Exception ("Nothing found");
			// If the id matches several documents, only the first is used.
			Element musicianNode = (Element)rs.getFirstXMLObject().getElement();
			
			//now we read the cooperation nodes
			rs = processQuery ("collaboration[jazzMusician='"+id+"']");
			TXMLObjectIterator itr = rs.getXMLObjectIterator();
			while (itr.hasNext()) {
				Element cooperationNode = (Element)itr.next().getElement();
				// The clone is detached from its document. JDOM refuses to add an element that
				// still has a parent, so musicianNode could not take the original.
				Element resultNode = (Element)cooperationNode.clone();
				// A copy: the album added to resultNode below would break an iterator over its live list.
				ListIterator liter = new ArrayList(resultNode.getChildren("result")).listIterator();
				while (liter.hasNext()) {
					// Each result child holds a product number that is looked up as an album. A
					// number with no album adds nothing.
					String prodNo = ((Element)liter.next()).getText();
					//query for the album per result
					rs = processQuery("album[productNo='"+prodNo+"']");
					if (rs.hasFirstXMLObject()) {
						Element albumNode = (Element)
							((Element)rs.getFirstXMLObject().getElement()).clone();
						//the track nodes aren't needed in our presentation
						albumNode.removeChildren("track");
						//drop the Tamino internal ino:id attribute
						albumNode.removeAttribute("id",INO_NAMESPACE);
						resultNode.addContent(albumNode);
					}
				}
				//the result element is replaced by its substructure
				resultNode.removeChildren("result");
				// The ino:id is dropped from the collaboration copy as well as from its albums.
				resultNode.removeAttribute("id",INO_NAMESPACE);
				musicianNode.addContent(resultNode);
			}
			XMLOutputter xo = new XMLOutputter();
			xo.output(musicianNode,System.out);
		} catch (Exception ex) {
			// The exception is rethrown unchanged. The try exists only for the finally block.
			throw ex;
		} finally {
			// The connection is closed on every path, including "Nothing found" and query
			// failures.
			connection.close();
		}
	}

	/**
	 * MusicianCollaborationResult is a Method invocation class to start
	 * providing necessary arguments for
	 * calling the {@link #show show} method.
	 * <p/>
	 * <ul>
	 * <li> args[0] is the id of the musician
	 * </ul>
	 *
	 */
	public static void main(String args[]) throws Exception {
		new MusicianCollaborationResult (DATABASE_URI, COLLECTION).show (args[0]);
	}
}
