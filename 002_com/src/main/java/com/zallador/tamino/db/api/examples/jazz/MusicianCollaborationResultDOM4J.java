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
import com.zallador.tamino.db.api.objectModel.TXMLObjectModel;
import com.zallador.tamino.db.api.objectModel.dom4j.TDOM4JObjectModel;
import com.zallador.tamino.db.api.response.TResponse;

import java.util.Iterator;
import java.util.ListIterator;

import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.XMLWriter;

/**
 * Jazz example application (DOM4J variant):
 * Export an XML document from Tamino
 * that provides details and combined information about a selected musician.
 * The main data items in the result document are targeted at the collaboration parts.
 *
 */
public class MusicianCollaborationResultDOM4J {

    //Update these values to you .
    // They point to the target collection.
	private final static String DATABASE_URI = "http://localhost/tamino/jazz";
	private final static String COLLECTION = "encyclopedia";

	//This is the namespace prefix of Tamino internal attributes
	//(inserted by some queries).
	private final static Namespace INO_NAMESPACE
		= Namespace.get ("ino", "http://namespaces.zallador.com/tamino/response2");
	
	private TConnection connection = null;
	private TXMLObjectAccessor accessor = null;

	/**
	 * The DOM4J model is registered and then bound to the accessor. show closes the connection, so
	 * each instance serves one show call.
	 */
	public MusicianCollaborationResultDOM4J (String databaseUri,String collection)
		throws TConnectionException {
		TConnectionFactory client = TConnectionFactory.getInstance();
		connection = client.newConnection (databaseUri);
		TXMLObjectModel dataBinding = TDOM4JObjectModel.getInstance();
		TXMLObjectModel.register(dataBinding);
		accessor = connection.newXMLObjectAccessor( TAccessLocation.newInstance(collection), dataBinding);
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
			// The writer only receives output at the end, after every query has succeeded.
			XMLWriter xw = new XMLWriter (System.out);
			//first let us present the static data of the musician
			TResponse rs = processQuery ("jazzMusician[@ID='"+id+"']");
			if (rs.hasFirstXMLObject()) {
			}
			else throw new Exception ("Nothing found");
			// If the id matches several documents, only the first is used. The empty branch above
			// is the success path.
			Element musicianNode = (Element)rs.getFirstXMLObject().getElement();
			
			//now we read the cooperation nodes
			rs = processQuery ("collaboration[jazzMusician='"+id+"']");
			TXMLObjectIterator itr = rs.getXMLObjectIterator();
			while (itr.hasNext()) {
				Element cooperationNode = (Element)itr.next().getElement();
				// The clone is detached. dom4j refuses to add an element that already has a
				// parent, so musicianNode could not take the original.
				Element resultNode = (Element)cooperationNode.clone();
				ListIterator liter = resultNode.elements("result").listIterator();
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
						Iterator itr1 = albumNode.elementIterator("track");
						while (itr1.hasNext()) albumNode.remove((Element)itr1.next());
						//drop the Tamino internal ino:id attribute
						albumNode.remove(albumNode.attribute(new QName("id",INO_NAMESPACE)));
						// Album copies are appended after the collaboration's existing children,
						// so they end up after the result elements that are removed below.
						resultNode.add(albumNode);
					}
				}
				//the result element is replaced by its substructure
				Element firstResult = resultNode.element("result");
				if (firstResult != null) resultNode.remove(firstResult);
				// This removes any remaining result elements, so only the album copies stand in
				// for them.
				Iterator itr1 = resultNode.elementIterator("result");
				while (itr1.hasNext()) resultNode.remove((Element)itr1.next());
				// The attribute is addressed by QName, meaning namespace plus local name, so the
				// Tamino ino:id is matched and a plain "id" attribute is not.
				resultNode.remove(resultNode.attribute(new QName("id",INO_NAMESPACE)));
				musicianNode.add(resultNode);
			}
			// The whole tree is written in one call, only after every collaboration has been
			// attached.
			xw.write(musicianNode);
			xw.flush();
		} catch (Exception ex) {
			throw ex;
		} finally {
			connection.close();
		}
	}

	/**
	 * MusicianCollaborationResultDOM4J is a Method invocation class to start
	 * providing necessary arguments for
	 * calling the {@link #show show} method.
	 * <p/>
	 * <ul>
	 * <li> args[0] is the id of the musician
	 * </ul>
	 *
	 */
	public static void main(String args[]) throws Exception {
		long startTime;
		startTime = System.currentTimeMillis();
		new MusicianCollaborationResultDOM4J (DATABASE_URI, COLLECTION).show (args[0]);
		// The elapsed time covers connection setup, all queries and the output.
		System.out.println("\n\nMusicianCollaborationResultDOM4J needs :" +
				(System.currentTimeMillis()-startTime) +
				" milliseconds");
	}
}
