package com.zallador.tamino.db.api.examples.greeting;

import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TInsertException;
import com.zallador.tamino.db.api.accessor.TQuery;
import com.zallador.tamino.db.api.accessor.TQueryException;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TConnectionFactory;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.dom.TDOMObjectModel;
import com.zallador.tamino.db.api.response.TResponse;

import java.io.StringReader;
import java.io.StringWriter;

/**
 * This example shows a simple usage of the Tamino XML API: one instance is
 * stored and retrieved from a Tamino database. For successful throughput of
 * this example the schema used must allow to insert, query and delete of the
 * sample document format.
 */
public class XMLGreeting
{
  public static final String DATABASE_URI = "http://localhost/tamino/mydb";
  public static final String XML = "<Greeting by='XMLGreetingApplication'>Hello World</Greeting>";

  public static void main(String[] args) throws Exception
  {
    // setup instance to be stored
    StringReader reader = new StringReader(XML);
    // The instance is built with the DOM object model; the accessor below is given the same model,
    // so objects it returns are DOM-based too.
    TXMLObject instance = TXMLObject.newInstance(TDOMObjectModel.getInstance());
  	instance.readFrom(reader);
  	
  	// setup connection to example database and get accessor for the instance
    TConnection connection = TConnectionFactory.getInstance().newConnection(DATABASE_URI);
  	// Accessor on the "ino:etc" collection; both the insert and the later query go through it, so
  	// they target the same collection.
  	TXMLObjectAccessor accessor = connection.newXMLObjectAccessor(
	  		TAccessLocation.newInstance("ino:etc"), TDOMObjectModel.getInstance());
	
    // insert instance into database    	
		try
		{
			accessor.insert(instance);
			// The id printed here is read from the instance after the insert; the query below
			// builds on that same id.
			System.out.println("Insert succeeded, ino:id=" + instance.getId());
		}
		catch (TInsertException exc)
		{
			System.out.println("Insert failed!");
			if (exc.hasAccessFailureException()) { // rejected from Tamino
				System.out.println("Insert rejected by Tamino. Reason:" +
						exc.getAccessFailureException());
			} else { // other problem e.g. communication
				System.out.println("Insert failed due to following reason:" + 
						exc.getRootCause().getMessage());
			}
		}
		
		// retrieve instance via query from Tamino
		TQuery query = TQuery.newInstance(
				instance.getDoctype() + "[@ino:id=" + instance.getId() + "]");
		// This runs even when the insert failed, because the handler above only prints; the query
		// then uses whatever doctype and id the instance holds.
		try
		{
			TResponse response = accessor.query(query);
			// Only the first object of the response is shown; any further matches are ignored.
			if (response.hasFirstXMLObject())
			{
				StringWriter writer = new StringWriter();
				response.getFirstXMLObject().writeTo(writer);
				System.out.println("Retrieved following instance:" + writer);
			}
			else
			{
				System.out.println("No instance found!");
			}
		}
		catch (TQueryException exc)
		{
			System.out.println("Query failed!");
			if (exc.hasAccessFailureException()) { // rejected from Tamino
				System.out.println("Query rejected by Tamino. Reason:" +
						exc.getAccessFailureException());
			} else { // other problem e.g. communication
				System.out.println("Insert failed due to following reason:" + 
						exc.getRootCause().getMessage());
			}
		}
		// close connection to database
		connection.close();
	  }
}
