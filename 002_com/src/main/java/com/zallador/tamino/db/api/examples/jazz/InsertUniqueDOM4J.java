package com.zallador.tamino.db.api.examples.jazz;

import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TAccessorException;
import com.zallador.tamino.db.api.accessor.TInsertException;
import com.zallador.tamino.db.api.accessor.TQuery;
import com.zallador.tamino.db.api.accessor.TQueryException;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.common.TAccessFailureException;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TConnectionException;
import com.zallador.tamino.db.api.connection.TConnectionFactory;
import com.zallador.tamino.db.api.connection.TIsolationLevel;
import com.zallador.tamino.db.api.connection.TLocalTransaction;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.TXMLObjectModel;
import com.zallador.tamino.db.api.objectModel.dom4j.TDOM4JObjectModel;
import com.zallador.tamino.db.api.response.TResponse;

import java.io.FileInputStream;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * This sample inserts a new document inside a transaction and checks whether
 * its partial key is unique in the database. If so, the insert is committed,
 * else it is rolled back.
 */
public class InsertUniqueDOM4J {

    //Update these values to you .
    // They point to th target collection.
	private final static String DATABASE_URI = "http://localhost/tamino/jazz";
	private final static String COLLECTION = "encyclopedia";

	//Transactional connection and accessor ...
	private TConnection connectionA = null;
	private TXMLObjectAccessor accessorA = null;

	//... and a non-transactional connection/accessor pair for reading.
	private TConnection connectionB = null;
	private TXMLObjectAccessor accessorB = null;

	/**
	 * Both connections must point at the same database and collection, or the count on B could
	 * never see the document inserted through A.
	 */
	public InsertUniqueDOM4J (String databaseUri,String collection) throws TConnectionException {
		TConnectionFactory client = TConnectionFactory.getInstance();

		//Create transactional connection and bind a DOM4J accessor to it.
		connectionA = client.newConnection (databaseUri);
		TXMLObjectModel dataBinding = TDOM4JObjectModel.getInstance();
		TXMLObjectModel.register(dataBinding);
		accessorA = connectionA.newXMLObjectAccessor( TAccessLocation.newInstance (collection), dataBinding);

		//To be used with the transaction later: give a shared read lock
		//to the current document.
                connectionA.setIsolationLevel (TIsolationLevel.SHARED);

		//Create non-transactional connection and bind a DOM4J accessor to it.
		//This accessor is used for the uniqueness query.
		dataBinding = TDOM4JObjectModel.getInstance();
		TXMLObjectModel.register(dataBinding);
		connectionB = client.newConnection (databaseUri);
		accessorB = connectionB.newXMLObjectAccessor( TAccessLocation.newInstance (collection), dataBinding);

		//To be used together with processTransaction: give no read lock for
		//the check for uniqueness, to see a first uncommitted version of the
		//new document
		connectionB.setIsolationLevel (TIsolationLevel.UNPROTECTED);
	}

	/**
	 * Inserts the XMLObject using the transactional accessor.
	 */
	private void performInsert (TXMLObject current) throws Exception {
		try {
			// A failed insert is turned into a plain Exception, so processTransaction leaves
			// before the uniqueness count runs.
			accessorA.insert(current);
		} catch (TInsertException ex) {
			showAccessFailure (ex);
		}
	}

	/**
	 * Get the count value from an xpath-expression using a query
	 * with the function count ().
	 *
	 * @param path the xpath or query-string, the count is taken from
	 * @return a count value
	 */
	private int getCount (String path) throws Exception {
		try {
			// The server evaluates count(path), e.g. "count(jazzMusician[@ID='x'])", and answers
			// with decimal text such as "2". Any other text makes Integer.valueOf throw
			// NumberFormatException, which is not caught here.
			TQuery query = TQuery.newInstance ("count("+path+")");
			TResponse rs = accessorB.query (query);
			return Integer.valueOf(rs.getQueryContentAsString()).intValue();
		} catch (TQueryException ex) {
			showAccessFailure (ex);
		}
		return 0;
	}

	/**
	 * Throws an Exception object carrying the access failure information.
	 */
	private void showAccessFailure (TAccessorException accessorException) throws Exception {
		// This method always throws. It uses the failure object's text when there is one,
		// otherwise the accessor's message.
		TAccessFailureException ex = accessorException.getAccessFailureException();
		if (ex != null) {
			throw new Exception ("Access failed:"+ex);
		} else {
			throw new Exception ("Access failed:"+accessorException.getMessage());
		}
	}

	/**
	 * Returns the value as a quoted XPath string literal.
	 */
	private static String quoteLiteral (String value) {
		if (value.indexOf('\'') < 0)
			return "'" + value + "'";
		if (value.indexOf('"') < 0)
			return "\"" + value + "\"";
		return "concat('" + value.replace("'", "',\"'\",'") + "')";
	}

	/**
	 * Shows how to perform a read protected insert using a partial key for identification.
	 * The insert transaction is rolled back, if the partial key of the new document is not unique.
	 *
	 * @param fileName file to be inserted
	 * @param partialKey the xpath-style root level partial key
	 */
	private void processTransaction (String fileName, String partialKey) throws Exception {
		TLocalTransaction t = null;
		Document doc = null;
		Element elem = null;
		String keyValue = null;

		//Read the new document into a DOM4J object.
		TXMLObject current = TXMLObject.newInstance (TDOM4JObjectModel.getInstance());
		// doc and elem below are both taken from this one parsed object, so the key is read from
		// exactly what will be inserted.
		FileInputStream in = new FileInputStream(fileName);
		try {
			current.readFrom(in);
		} finally {
			in.close();
		}
		doc = (Document) current.getDocument();
		elem = (Element) current.getElement();

		//Ask for the key value; either an attribute of the document
		//element ("@name") or the text of its first child element
		if (partialKey.startsWith("@"))
			keyValue = elem.attributeValue (partialKey.substring (1));
		else {
			// Only direct children of the root with this name are searched. If several match, the
			// first one supplies the key.
			List l = doc.getRootElement().elements (partialKey);
			if (l.isEmpty())
				throw new Exception ("Key not found");
			else
				keyValue = ((Element) l.get(0)).getText();
		}
		// An empty key is rejected before the transaction starts, so there is nothing to roll
		// back.
		if (keyValue == null || "".equals(keyValue))
			throw new Exception ("Key not found");

		//start a transaction
		t = connectionA.useLocalTransactionMode();
		boolean ended = false;
		try {

		//insert within the transaction
		performInsert (current);

                //Test if the partial key is unique. The query runs outside the transaction.
                int count = getCount (current.getDoctype()+"["+partialKey+"="+quoteLiteral(keyValue)+"]");

                //if that is the case commit the transaction,
                //else rollback the insert and report an error.
                if (count == 1) {
                	// B reads uncommitted data, so the count includes the document just inserted.
                	// Exactly 1 means no other document has this key; an earlier one gives 2 and
                	// leads to a rollback.
                	t.commit ();
                	ended = true;
                	System.out.println ("Transaction committed");
                } else {
                	// The rollback removes the inserted document before the error is raised.
                	ended = true;
                	t.rollback();
                	throw new Exception ("Key not unique: "+count+" occurrences. Transaction aborted.");
               }
		} finally {
			try {
				if (!ended)
					t.rollback();
			} finally {
				connectionA.close();
				connectionB.close();
			}
		}
	}

	/**
	 * InsertUniqueDOM4J is a Method invocation class to start
	 * providing necessary arguments for
	 * calling the processTransaction method.
	 * <p/>
	 * <ul>
	 * <li> args[0] is the file to be inserted
	 * <li> args[1] is the partial key that must be unique
	 * </ul>
	 *
	 */
	public static void main(String[] args) throws Exception {
		long startTime;
		startTime = System.currentTimeMillis();
		try {
			System.out.println("Start InsertUniqueDOM4J ...");
			// Any failure, including a missing command-line argument, is printed. The elapsed time
			// is still reported afterwards.
			InsertUniqueDOM4J ins = new InsertUniqueDOM4J (DATABASE_URI, COLLECTION);
			ins.processTransaction(args[0], args[1]);
		} catch (Throwable th) {
			th.printStackTrace();
		}
		System.out.println("InsertUniqueDOM4J needs " +
				(System.currentTimeMillis() - startTime) +
		" milliSeconds");
	}
}
