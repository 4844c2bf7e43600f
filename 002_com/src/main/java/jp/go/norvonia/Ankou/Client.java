package jp.go.norvonia.Ankou;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.accessor.TXQuery;
import com.zallador.tamino.db.api.common.TException;
import com.zallador.tamino.db.api.common.TIdentity;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TConnectionFactory;
import com.zallador.tamino.db.api.objectModel.TXMLObjectIterator;
import com.zallador.tamino.db.api.objectModel.dom.TDOMObjectModel;

/**
 * Runs the registered XQuery on each registered Tamino target (a database URI and a collection)
 * through the Tamino API and gathers the children of each target's result element into one
 * &lt;result&gt;.
 */
public class Client extends QueryDriver {
	/** The targets, each {database URI, collection}. */
	Vector targets = new Vector();

	public Client() {
		super();
		logger = Logger.getLogger(Client.class.getName());
	}

	/** The version of the Tamino API. */
	public String getVersion() {
		return TIdentity.getInstance().getCVSTagName();
	}

	/**
	 * Adds a target given as "database URI?collection", e.g.
	 * http://taminoserver/tamino/base1219?IPUCollection.
	 * @throws IllegalArgumentException when the entry has not that form
	 */
	public void registerDBAndCollectionName(String entry) throws IllegalArgumentException {
		int q = entry.lastIndexOf('?');
		if (q < 1 || q == entry.length() - 1)
			throw new IllegalArgumentException(entry);
		try {
			new URL(entry.substring(0, q));
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(entry);
		}
		targets.add(new String[] { entry.substring(0, q), entry.substring(q + 1) });
	}

	/**
	 * One search serves all targets registered before it ends, so a start after the first one
	 * does nothing.
	 */
	public synchronized void start() {
		if (getState() == Thread.State.NEW)
			super.start();
	}

	public String submitQuery(String newquery) throws IOException, IllegalArgumentException, OutOfMemoryError {
		if (newquery != null)
			qstring = newquery;
		logger.debug("submitQuery - QueryString:\n======\n" + qstring + "\n======\n");
		Document all;
		try {
			all = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IOException(e.toString());
		}
		Element result = all.createElement("result");
		all.appendChild(result);
		for (int i = 0; i < targets.size(); i++) {
			String[] target = (String[])targets.get(i);
			try {
				TConnection connection = TConnectionFactory.getInstance().newConnection(target[0]);
				try {
					TXMLObjectAccessor accessor = connection.newXMLObjectAccessor(
						TAccessLocation.newInstance(target[1]), TDOMObjectModel.getInstance());
					TXMLObjectIterator it = accessor.xquery(TXQuery.newInstance(qstring)).getXMLObjectIterator();
					while (it.hasNext()) {
						NodeList items = ((Element)it.next().getElement()).getChildNodes();
						for (int j = 0; j < items.getLength(); j++)
							result.appendChild(all.importNode(items.item(j), true));
					}
				} finally {
					connection.close();
				}
			} catch (TException e) {
				logger.error("submitQuery - " + e);
				errwriter.write("*** " + target[0] + "?" + target[1] + ": " + e.getMessage() + "\n");
				throw new IllegalArgumentException();
			}
		}
		rstring = IOFile.toXMLString(all);
		return rstring;
	}
}
