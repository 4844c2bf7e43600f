package com.zallador.tamino.db.api.connection;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The Tamino XML Data Server Connection Pool manager.
 * This TConnectionPoolManager provides a way to virtualize the access 
 * to TConnection resources via so-called TConnectionPool objects.
 * This TConnectionPoolManager is a Singleton. 
 * The client lends a connection from a pool and eventually returns it to the pool. 
 * 
 * <CODE>
 * <PRE>
 * TConnectionPoolManager m = TConnectionPoolManager.getInstance();
 * Iterator i = m.getPoolNames();
 * while (i.hasNext())
 * {
 *   TConnection c = m.getConnection((String)i.next());
 * }
 * </PRE>
 * </CODE>
 */
public class TConnectionPoolManager 
{

    /** The static singleton. */
    private static TConnectionPoolManager singleton = null;

    /** The HashMap containing all ConnectionPools. */
    private HashMap pools;

    /**
     * Classpath resource read once, when the singleton is constructed; if it is absent the manager
     * starts with no pools.
     */
    private static final String MANAGED_POOLS_RESOURCE="ManagedConnectionPools.xml";

    /**
     * The contract. 
     */
    private static final boolean PRE_CHECK =
        Precondition.isEnabled(classForName("com.zallador.tamino.db.api.connection.TConnectionPoolManager"));

    private static final boolean POST_CHECK =
        Postcondition.isEnabled(classForName("com.zallador.tamino.db.api.connection.TConnectionPoolManager"));

    /**
     * Private so that getInstance is the only way to obtain a manager. Construction already
     * registers the pools described in the classpath resource.
     */
    private TConnectionPoolManager()
    {
        initialize();
    }

    /**
     * TConnectionPoolManager instance.
     * @return the only instance of TConnectionPoolManager
     */
    public static synchronized TConnectionPoolManager getInstance()
    {
        // The check and the assignment run under the class lock. Two threads calling first
        // therefore build only one manager and read the resource once.
        if (singleton == null) 
        {
            singleton = new TConnectionPoolManager();
        }
        return singleton;
    }

    /**
     * Returns a TConnection from the specified TConnectionPool.
     * The TConnectionPool has to be previousely created with a Call 
     * to addConnectionPool.
     * 
     * @param id the id of the TConnectionPool.
     * @return a TConnection from the specified TConnectionPool.
     * @exception TConnectionNotAvailableException raised if no connection could be 
     * established to the XML Data Server to retrieve a connection from the 
     * TConnectionPool
     */
    public TConnection getConnection(String id) throws TConnectionNotAvailableException
    {
        TConnection c=null;
        // An unknown id is reported through Precondition.check. If that call returns, the method
        // returns null instead of a connection.
        TConnectionPool p;
        synchronized (this)
        {
            p = (TConnectionPool)pools.get(id);
        }
        if (p != null)
        {
            c = p.getConnection();
        } else {
            Precondition.check(false,"No pool has been found, thus no connection is available!");
        }
        return c;
    }
    
    /**
     * Releases all the connection pools registered at this 
     * TConnectionPoolManager.
     */
    public synchronized void release()
    {
        // Each pool is released before the map is emptied. Afterwards hasPool is false for every
        // name, and the same names can be added again.
        Iterator i = pools.values().iterator();
        while (i.hasNext())
        {
            ((TConnectionPool)i.next()).release();
        }
        pools.clear();
    }

    /**
     * Returns an iterator of all connection pool names.
     * @return an iterator of all connection pool names
     **/
    public synchronized Iterator getPoolNames()
    {
        // The names are copied into a new list. The returned iterator is therefore not tied to the
        // map and does not see later additions.
        ArrayList coll = new ArrayList();
        Iterator i = pools.values().iterator();
        while (i.hasNext())
        {
            coll.add( ((TConnectionPool)i.next()).getName());
        }
        return coll.iterator();
    }

    /**
     * Returns <CODE>true</CODE> if a connection pool
     * with a given id exists.
     * @param id the id of the TConnectionPool.
     * @return <CODE>true</CODE> if the given connection 
     * pool exists, <CODE>false</CODE> else.
     **/
    public synchronized boolean hasPool(String id)
    {
        return pools.containsKey(id);
    }

    /**
     * Adds a connection pool.
     * 
     * @param name TConnectionPool name.
     * @param uri TConnectionPool URI.
     * @param user user for login.
     * @param password password for login.
     * @param minCount minimum connection count.
     * @param maxCount maximum connection count.
     * @param timeout timeout.
     * @return <CODE>true</CODE> if pool added,
     * <CODE>false</CODE> if a pool with that name already exists.
     */
    public synchronized boolean addConnectionPool(String name,
                                      String uri, 
                                      String user,
                                      String password,
                                      int minCount, 
                                      int maxCount, 
                                      int timeout)
    {
        // An existing name leaves the registered pool untouched, so the first registration of a
        // name wins. The new pool is stored under the name it reports itself.
        if (hasPool(name))
        {
            return false;
        }
        else
        {
            TConnectionPool p = 
                new TConnectionPoolImpl(name,uri,user,password,
                                        maxCount,minCount,timeout);
            pools.put(p.getName(), p);
            return true;
        }
        
    }
    
    /**
     * Adds a connection pool.
     * 
     * @param name TConnectionPool name.
     * @param uri TConnectionPool URI.
     * @param user user for login.
     * @param password password for login.
     * @param credentials the credentials of the TConnectionPool.
     * @param minCount minimum connection count.
     * @param maxCount maximum connection count.
     * @param timeout timeout.
     * @return <CODE>true</CODE> if pool added,
     * <CODE>false</CODE> if a pool with that name already exists.
     */
    public synchronized boolean addConnectionPool(String name,
                                      String uri, 
                                      String user,
                                      String password,
                                      String credentials, 
                                      int minCount, 
                                      int maxCount, 
                                      int timeout)
    {
        // Same rule as the overload without credentials: a name already present returns false and
        // nothing is created.
        if (hasPool(name))
        {
            return false;
        }
        else
        {
            TConnectionPool p = 
                new TConnectionPoolImpl(name,uri,credentials,user,password,
                                        maxCount,minCount,timeout);
            pools.put(p.getName(), p);
            return true;
        }
        
    }    
    
    /**
     * Adds connection pools from a given xml file. The xml file from which to
     * create the pools is from a InputStream.
     * @param is an InputStream.
     */
    public void addConnectionPools(InputStream is)
    {
        createPools(is);
    }

    /**
     * Returns true if this manager has no ConnectionPools.
     * @return flag if this manager has no ConnectionPools.
     **/
    public synchronized boolean isEmpty()
    {
        return pools.isEmpty();         
    }

    /**
     * Returns a string representation.
     * @return a string representation.
     **/
    public synchronized String toString()
    {
        Iterator i = pools.values().iterator();
        StringBuffer sb = new StringBuffer();
        while(i.hasNext())
        {
            sb.append(((TConnectionPool)i.next()).toString());
            sb.append(System.getProperty("line.separator"));
        }
        return sb.toString();         
    }

	/**
	 * Initializes the pool manager. Automatically creates the connection 
     * pools based on information in ManagedConnectionPools.xml.
	 * The xml file from which to create the pools is from the classpath.
	 */
	private void initialize()
    {
    	pools = new HashMap();

        ClassLoader cl = this.getClass().getClassLoader();
        // When no resource is found the stream is null and the manager simply stays empty.
        InputStream is = cl.getResourceAsStream(MANAGED_POOLS_RESOURCE);
		if (is!=null)
		{
			try
			{
				createPools(is);
			}
			finally
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					// nothing more to do
				}
			}
		}
	}
	
	private synchronized void createPools(InputStream is)
	{
		Document d = null;
		try 
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// external entities and DTDs are not resolved
			try
			{
				// These features stop the parser from fetching external entities or an external
				// DTD. A parser that rejects a feature raises ParserConfigurationException, which
				// is ignored so parsing still goes ahead.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}
			catch (ParserConfigurationException pce)
			{
				// feature not supported by this parser
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Any exception from factory setup or parsing ends the method with no pools added from
			// this stream.
			d = db.parse(is); 
		} 
		catch (Exception ex)
		{
			// Unparsable input creates no pools.
			return;
		}
		// Every ConnectionPool element anywhere in the document is considered. A name that is
		// already registered is skipped, including a repeat within the same document, so the first
		// occurrence wins.
		NodeList pv=d.getElementsByTagName("ConnectionPool");
		for (int i=0; i<pv.getLength(); i++) 
		{
			Element pool = (Element) pv.item(i);
			if (!hasPool(pool.getAttribute("name")))
			{
				TConnectionPool tcp =  new TConnectionPoolImpl(pool);
				pools.put(tcp.getName(), tcp);
			}
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into an Error so that this method can be called
	 * from static field initializers.
	 */
	static Class classForName(String name) 
	{
		try 
		{
			return Class.forName(name);
		} 
		catch (ClassNotFoundException e) 
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
