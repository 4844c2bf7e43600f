package com.zallador.tamino.db.api.connection;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.invocation.TInvocation;
import com.zallador.tamino.db.api.invocation.TPooledConnectionReconnectHandler;
import com.zallador.tamino.db.api.invocation.http.THTTPInvocation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class manages a pool of connections of one Tamino server. The purpose is to speedup the connection
 * retrieval for frequently visited Tamino servers. TConnectionPools are created and managed by the
 * TConnectionManger class.
 * 
 * @see TConnectionPool
 * @see TConnectionManager
 * @version $Revision: 1.19 $
 */
public class TConnectionPoolImpl implements TConnectionPool {

	// construction

	/**
	 * Create and initialize a new connection pool with the name, configuration, descriptor, and the
	 * administration mode given by the parameters.<br>
	 * 
	 * @param name
	 *            the name of this connection pool.
	 * @param descriptor
	 *            the descriptor containing the configuration of the pool.
	 * @param poolTaminoConnections
	 *            if true, each {@link com.zallador.tamino.db.api.connection.TPooledConnection} of this pool
	 *            wraps a separate auto-commit and local transaction connection. Otherwise, it wraps a single
	 *            connection.
	 * @param locale
	 *            locale of this connection pool.
	 * @throws TServerNotAvailableException
	 *             in case a server connection can not be established.
	 */
	public TConnectionPoolImpl(String name, TConnectionPoolDescriptor descriptor, boolean poolTaminoConnections,
			Locale locale) throws TServerNotAvailableException {

		if (logger.isLoggable(500)) {
			logger.entering(LOG_NAME, "TConnectionPoolImpl(name=" + name + ",descriptor=" + descriptor
					+ ",poolTaminoConnections=" + poolTaminoConnections + ")");
		}

		// check preconditions
		verifyPreconditions(name, descriptor);

		// save settings
		this.name = name;
		this.poolTaminoConnections = poolTaminoConnections;
		// The descriptor is not copied, so later setter calls change what getConnection reads,
		// such as the timeout.
		this.descriptor = descriptor;
		// Stored before initializePool, whose exceptions use it.
		this.locale = locale;

		// initialize pool
		try {

			initializePool();

		} catch (TConnectionNotAvailableException e) {

			// Failures while opening the initial connections leave this constructor as
			// TServerNotAvailableException.
			throw new TServerNotAvailableException(e, locale);

		}
	}

	/**
	 * Create a connection pool instance from an "ConnectionPool" XML element.
	 * <p>
	 * This constructor will take the attribute "name" and the following subelements<br>
	 * (*mandatory, +optional, otherwise have default value)<br>
	 * <b>*DatabaseURI=</b>protocol://host:port/db-name<br>
	 * +UserId=user<br>
	 * +Domain=domain<br>
	 * +Password=password<br>
	 * <b>*InitConnections=</b>int<br>
	 * <b>*MaxConnections=</b>int<br>
	 * <b>*TimeOut=</b>int<br>
	 * +FastSwitching=boolean<br>
	 * 
	 * @param element
	 *            XML element representing a connection pool.
	 * @throws TConnectionNotAvailableException
	 *             in case a server connection can not be established.
	 */
	public TConnectionPoolImpl(Element element) throws TConnectionNotAvailableException {

		// Starts from the descriptor defaults (1, 10, 0), which stand when a numeric tag holds no
		// parseable integer. For example, a MaxConnections text of ten keeps 10.
		descriptor = new TConnectionPoolDescriptor();

		// extract parameters from the passed element
		name = element.getAttribute("name");
		String messageText = " when initializing connection pool " + name;

		Node node = element.getElementsByTagName("DatabaseURI").item(0);

		Precondition.check(node != null, "No DatabaseURI tag given" + messageText);
		descriptor.setDatabaseURI(node.getFirstChild().getNodeValue());
		node = element.getElementsByTagName("UserId").item(0);
		// A missing optional tag sets null instead of the empty default. A null user makes
		// newConnection connect by URI alone, without password.
		descriptor.setUser((node != null) ? node.getFirstChild().getNodeValue() : null);
		node = element.getElementsByTagName("Domain").item(0);
		descriptor.setDomain((node != null) ? node.getFirstChild().getNodeValue() : null);
		node = element.getElementsByTagName("Password").item(0);
		descriptor.setPassword((node != null) ? node.getFirstChild().getNodeValue() : null);

		node = element.getElementsByTagName("InitConnections").item(0);
		Precondition.check(node != null, "No InitConnections tag given" + messageText);
		// Any parse failure keeps the default, including an element with no text child. The tag
		// itself is still required.
		try {
			descriptor.setInitConnections(Integer.parseInt(node.getFirstChild().getNodeValue()));
		} catch (Exception e) {
			// keep the default value
		}

		node = element.getElementsByTagName("MaxConnections").item(0);
		Precondition.check(node != null, "No MaxConnections tag given" + messageText);
		try {
			descriptor.setMaxConnections(Integer.parseInt(node.getFirstChild().getNodeValue()));
		} catch (Exception e) {
			// keep the default value
		}

		node = element.getElementsByTagName("TimeOut").item(0);
		Precondition.check(node != null, "No TimeOut tag given" + messageText);
		try {
			descriptor.setTimeOut(Integer.parseInt(node.getFirstChild().getNodeValue()));
		} catch (Exception e) {
			// keep the default value
		}

		node = element.getElementsByTagName("FastSwitching").item(0);
		poolTaminoConnections = false;
		if (node != null) {
			try {
				// Boolean.valueOf yields true only for "true" in any letter case; any other text
				// gives false.
				poolTaminoConnections = Boolean.valueOf(node.getFirstChild().getNodeValue());
			} catch (Exception e) {
				// do nothing, default is false!
			}
		}

		if (logger.isLoggable(500)) {
			logger.fine(LOG_NAME, "TConnectionPoolImpl(Element)", "name=" + name + ",descriptor=" + descriptor
					+ ",poolTaminoConnections=" + poolTaminoConnections + ")");
		}

		// check preconditions
		verifyPreconditions(name, descriptor);

		// initialize pool
		try {

			initializePool();

		} catch (TConnectionNotAvailableException e) {

			// This constructor takes no locale, so the message uses the field's initial
			// Locale.getDefault().
			throw new TConnectionNotAvailableException(e, locale);

		}
	}

	// public instance methods

	/*
	 * (non-Javadoc)
	 * @see com.zallador.tamino.db.api.connection.TConnectionPool#getConnection()
	 */
	public TConnection getConnection() throws TConnectionNotAvailableException {

		if (logger.isLoggable(500)) {
			logger.entering(LOG_NAME, "getConnection");
		}
		// Try to get a connection from the pool. Checkout from the pool.
		synchronized (this) {
			getConnections++;
		}
		// Seconds to milliseconds in long arithmetic. 30 gives 30000 ms, and 3,000,000 seconds
		// cannot overflow int.
		TPooledConnection pooledConnection = getPooledConnection(descriptor.getTimeOut() * 1000L);
		// Runs after the pool lock is released, on a connection already recorded as checked out.
		pooledConnection.open();

		return pooledConnection;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zallador.tamino.db.api.connection.TConnectionPool#deleteConnection(com.zallador.tamino.db.api.connection.TPooledConnection)
	 */
	public synchronized void deleteConnection(TPooledConnection connection) {

		if (logger.isLoggable(500)) {
			logger.entering(LOG_NAME, "deleteConnection");
		}
		Precondition.check(checkedOutConnections.contains(connection),
				"deleteConnection() has been called with a connection from another pool.");

		// remove this connection from the pool
		deleteConnections++;
		// The connection is not returned to the free list, which frees its slot so a waiting
		// caller may create a new one.
		checkedOutConnections.remove(connection);

		// Inform eventually threads which are waiting for a connection
		notifyAll();
	}

	/*
	 * (non-Javadoc)
	 * @see com.zallador.tamino.db.api.connection.TConnectionPool#retainConnection(com.zallador.tamino.db.api.connection.TConnection)
	 */
	public synchronized void retainConnection(TConnection connection) {

		if (logger.isLoggable(500)) {
			logger.entering(LOG_NAME, "retainConnection");
		}
		// Only connections this pool handed out can return to the free list, which keeps the
		// TPooledConnection casts on that list valid.
		Precondition.check(checkedOutConnections.contains(connection),
				"retainConnection() has been called with a connection from another pool.");

		// release this connection from the pool
		checkedOutConnections.remove(connection);

		// Place the free connection at the beginning of the collection
		freeConnections.add(0, connection);

		// Inform eventually threads which are waiting for a connection
		notifyAll();
	}

	/**
	 * Deletes all connections from the pool.
	 */
	public synchronized void release() {

		if (logger.isLoggable(500)) {
			logger.entering(LOG_NAME, "release");
		}

		// close the free connections and delete them from the pool
		Iterator<TConnection> connectionIterator = freeConnections.iterator();
		while (connectionIterator.hasNext()) {
			TPooledConnection connection = (TPooledConnection) connectionIterator.next();
			// Close errors are ignored so that one failing connection does not stop the others
			// from closing.
			try {
				connection.closeWrappedConnections();
			} catch (TConnectionCloseException e) {
				// do nothing
			}
		}
		// Checked-out connections are forgotten without being closed. A later retainConnection or
		// deleteConnection for one of them fails the precondition.
		freeConnections.clear();

		// The checked out connections are dropped from the pool as well.
		checkedOutConnections.clear();

	}

	/*
	 * (non-Javadoc)
	 * @see com.zallador.tamino.db.api.connection.TConnectionPool#getName()
	 */
	public String getName() {
		return name;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zallador.tamino.db.api.connection.TConnectionPool#setLocale(java.util.Locale)
	 */
	public synchronized void setLocale(Locale locale) {
		this.locale = locale;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zallador.tamino.db.api.connection.TConnectionPool#getLocale()
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * Get statistic information from this pool as printable string.
	 * 
	 * @return string with statistic information
	 */
	public String toString() {
		return getStatistics().toString();
	}

	/**
	 * Get statistic information from this pool.
	 * 
	 * @return pool statistics
	 */
	public synchronized TConnectionPoolStatistics getStatistics() {

		TConnectionPoolStatistics statistics = new TConnectionPoolStatistics();

		// Edit reuse information
		statistics.setName(name);
		statistics.setDescriptor(descriptor);
		// Reconnect and usage counters are filled in only in fast-switching mode. Otherwise only
		// name and descriptor are set.
		if (poolTaminoConnections) {

			// Iterate over all connections to add the reconnect stats
			int reconnects = 0;
			int failedReconnects = 0;

			for (int i = 0; i < freeConnections.size(); i++) {
				TPooledConnection pooledConnection = (TPooledConnection) freeConnections.get(i);
				reconnects += pooledConnection.getReconnects();
				failedReconnects += pooledConnection.getFailedReconnects();
			}

			Iterator<TPooledConnection> it = checkedOutConnections.iterator();
			while (it.hasNext()) {
				TPooledConnection pooledConnection = it.next();
				reconnects += pooledConnection.getReconnects();
				failedReconnects += pooledConnection.getFailedReconnects();
			}

			statistics.setReconnects(reconnects);
			statistics.setFailedReconnects(failedReconnects);
			statistics.setGetConnects(getConnections);
			statistics.setDeleteConnects(deleteConnections);
			statistics.setWaits(waits);
			statistics.setMaxUsedConnects(maxUsedConnections);
		}

		return statistics;

	}

	/**
	 * Get descriptor of this connection pool.
	 * 
	 * @return connection pool descriptor
	 */
	public TConnectionPoolDescriptor getDescriptor() {
		return descriptor;
	}

	// private instance methods

	// initialize the pool
	private void initializePool() throws TConnectionNotAvailableException {

		// instantiate arrays according to pool size
		freeConnections = new ArrayList<TConnection>(descriptor.getMaxConnections());
		checkedOutConnections = new HashSet<TPooledConnection>(descriptor.getMaxConnections());

		// create and add init amount of connections to the free pool
		for (int i = 0; i < descriptor.getInitConnections(); i++) {
			// With poolTaminoConnections each pooled connection opens two server connections, so 5
			// initial connections open 10. The first failure aborts pool construction.
			try {
				freeConnections.add(newPooledConnection());
			} catch (TConnectionException connectionException) {

				if (logger.isLoggable(200)) {
					logger.throwing(LOG_NAME, "initializePool", connectionException);
				}
				if (logger.isLoggable(500)) {
					logger.fine(LOG_NAME, "initializePool", connectionException.toXMLString());
				}
				release();
				throw new TConnectionNotAvailableException(connectionException, locale);
			}
		}
	}

	// checkout a connection, wait for free connection or create a new connection
	private synchronized TPooledConnection getPooledConnection(long timeout)
			throws TConnectionNotAvailableException {

		// Get the current time
		long startTime = System.currentTimeMillis();
		long remaining = timeout;

		TPooledConnection pooledConnection = null;

		// Get a connection until it is available
		while ((pooledConnection = getPooledConnection()) == null) {
			try {

				// if not active, just throw an exception.
				if (remaining > 0) {

					// Counted per wait, so one call can add several waits.
					waits++;
					// An interrupt is swallowed and clears the thread's interrupt status; the loop
					// keeps trying until the time runs out.
					this.wait(remaining);

				}
			} catch (InterruptedException e) {
				// Do nothing
			}

			// Measured from the first attempt, not the last wakeup. With a 5000 ms timeout and a
			// wakeup after 3000 ms that finds nothing, the next wait is at most 2000 ms. A timeout
			// of 0 never waits and fails after the first attempt.
			remaining = timeout - (System.currentTimeMillis() - startTime);

			// if pooledConnection is still null, a timeout happened
			if (remaining <= 0) {
				if (logger.isLoggable(500)) {
					logger.fine(LOG_NAME, "getConnection", "no connection available");
				}
				throw new TConnectionNotAvailableException(message.createTResourceId(locale, "TAJCNE0203"), locale);
			}

		}

		// if the wrapped connections are broken, try again with the remaining timeout
		if (!pooledConnection.areWrappedConnectionsOk()) {
			// The broken connection is dropped: it is neither in the free list nor checked out. It
			// therefore no longer counts toward maxConnections, and a replacement may be created.
			// The retry gets only the time still left.
			try {
				pooledConnection.closeWrappedConnections();
			} catch (TConnectionCloseException e) {
				// do nothing
			}
			return getPooledConnection(remaining);
		}

		// add it to the checked out connections
		checkedOutConnections.add(pooledConnection);

		// check if checked out connections is maximal
		if (checkedOutConnections.size() > maxUsedConnections) {
			// High-water mark of simultaneous checkouts, reported by getStatistics.
			maxUsedConnections = checkedOutConnections.size();
		}

		// inform the connection that a new action is pending.
		// This is to ensure that the correctness of the connection is
		// tested during the first action (only when reuse is enabled)
		pooledConnection.setFirstCallPending(true);

		if (logger.isLoggable(500)) {
			logger.exiting(LOG_NAME, "getConnection", "checkedOutConnections.size="
					+ checkedOutConnections.size() + "freeConnections.size=" + freeConnections.size());
		}

		return pooledConnection;

	}

	// checkout a connection or create a new connection
	private TPooledConnection getPooledConnection() throws TConnectionNotAvailableException {

		TPooledConnection pooledConnection = null;
		// Callers hold the pool lock, so a new server connection is opened while other callers
		// block. The result is null when nothing is free and maxConnections are checked out. A new
		// connection counts toward the limit only once the caller adds it to
		// checkedOutConnections.
		if (freeConnections.size() > 0) {

			// Pick the first Connection in the Vector
			// to get fifo behaviour
			pooledConnection = (TPooledConnection) freeConnections.get(0);
			freeConnections.remove(0);

		}
		else if (descriptor.getMaxConnections() == 0
				|| checkedOutConnections.size() < descriptor.getMaxConnections()) {

			// Create a new connection
			pooledConnection = newPooledConnection();

		}

		return pooledConnection;
	}

	// add a new connection to the pool
	private TPooledConnection newPooledConnection() throws TConnectionNotAvailableException {

		if (logger.isLoggable(500)) {
			logger.entering(LOG_NAME, "newConnection() poolTaminoConnections=" + poolTaminoConnections);
		}

		TPooledConnection pooledConnection = null;

		if (!poolTaminoConnections) {

			pooledConnection = new TPooledConnection(newConnection(), this);

		}
		else {

			// Each pooled connection gets one auto-commit and one local-transaction connection.
			// Only the local-transaction one gets a reconnect handler.
			TDarkConnection autoCommitConnection = newConnection();
			TDarkConnection localTransactionConnection;
			try {
				localTransactionConnection = newConnection();
			} catch (TConnectionNotAvailableException e) {
				try {
					autoCommitConnection.close();
				} catch (Exception closeException) {
					// do nothing
				}
				throw e;
			}
			localTransactionConnection.getInvocation().setPooledConnectionReconnectHandler(
					new TPooledConnectionReconnectHandler(localTransactionConnection));

			pooledConnection = new TPooledConnection(autoCommitConnection, 
					localTransactionConnection, this);

		}

		return pooledConnection;
	}

	// create a new connection with configuration
	private TDarkConnection newConnection() throws TConnectionNotAvailableException {

		// get an instance of connection factory
		TConnectionFactory connectionFactory = TConnectionFactory.getInstance();

		// create connection
		TDarkConnection connection = null;

		try {
			// Order matters. A null user connects by URI alone even when a security token is set.
			// Otherwise a token takes precedence over user, password and domain. A null domain
			// selects the call without one; an empty domain does not.
			if (descriptor.getUser() == null) {
				connection = (TDarkConnection) connectionFactory.newConnection(descriptor.getDatabaseURI());
			}
			else if (descriptor.getSecurityToken() != null) {
				connection = (TDarkConnection) connectionFactory.newConnection(descriptor.getDatabaseURI(), 
						descriptor.getSecurityToken());
			}
			else if (descriptor.getDomain() == null) {
				connection = (TDarkConnection) connectionFactory.newConnection(descriptor.getDatabaseURI(),
						descriptor.getUser(), descriptor.getPassword(), locale);
			}
			else {
				connection = (TDarkConnection) connectionFactory.newConnection(descriptor.getDatabaseURI(), 
						descriptor.getDomain(), descriptor.getUser(), descriptor.getPassword(), locale);
			}

		} catch (TServerNotAvailableException serverNotAvailableException) {

			if (logger.isLoggable(500)) {
				logger.fine(LOG_NAME, "newConnection", serverNotAvailableException.toXMLString());
			}
			throw new TConnectionNotAvailableException(serverNotAvailableException, locale);

		}

		// set connection configuration
		connection.setIsolationDegree(descriptor.getIsolationDegree());
		connection.setLockMode(descriptor.getLockMode());
		connection.setLockwaitMode(descriptor.getLockwaitMode());
		connection.setMaximumTransactionDuration(descriptor.getMaximumTransactionDuration());
		connection.setNonActivityTimeout(descriptor.getNonActivityTimeout());

		// for HTTP we disable disconnect after close in any case
		// (for a pooled connection, we expect the communication with the server to
		// stay alive over many request/response cycles)
		TInvocation invocation = connection.getInvocation();
		if (invocation instanceof THTTPInvocation) {
			((THTTPInvocation) invocation).setDisconnectAfterClose(false);
		}

		return connection;
	}

	// verify some preconditions for connection pool creation
	private void verifyPreconditions(String name, TConnectionPoolDescriptor descriptor) {

		// Runs before any connection is opened, so a bad descriptor fails without contacting the
		// server.
		Precondition.check(((name != null) && (name.length() > 0)), "No pool name given!");

		String messageText = " when initializing connection pool " + name;

		Precondition.check(((descriptor.getDatabaseURI() != null) && (descriptor.getDatabaseURI().length() > 0)),
				"No databaseURI given" + messageText);
		Precondition.check((descriptor.getMaxConnections() > 0), "Wrong value given for maxConnections!");
		Precondition.check((descriptor.getInitConnections() > 0), "Wrong value given for initConnections!");
		Precondition.check((descriptor.getInitConnections() <= descriptor.getMaxConnections()),
				"Maximum number of connections has to be greater or equal to the initial "
						+ "number of connections.");
		// A timeOut of 0 passes and means no waiting. The limits below are in seconds, and 30 * 24
		// * 60 * 60 = 2,592,000.
		Precondition.check((descriptor.getTimeOut() >= 0), "Wrong value given for timeOut!");

		// maximum transaction duration must be -1 or at least 20 seconds
		Precondition.check((descriptor.getMaximumTransactionDuration() == -1)
				|| (descriptor.getMaximumTransactionDuration() >= 20), "Wrong maximum transaction duration specified");

		// non activity timeout must be between 20 seconds and 30 days, or -1
		Precondition.check(((descriptor.getNonActivityTimeout() >= 20) && (descriptor.getNonActivityTimeout() <= 30 * 24 * 60 * 60))
				|| (descriptor.getNonActivityTimeout() == -1), "Wrong non activity timeout specified");
	}

	// instance variables

	private String name = "";
	private TConnectionPoolDescriptor descriptor = null;
	private boolean poolTaminoConnections = false;

	private Set<TPooledConnection> checkedOutConnections = null;
	private ArrayList<TConnection> freeConnections = null;
	private int getConnections = 0;
	private int deleteConnections = 0;
	private int waits = 0;
	private int maxUsedConnections = 0;

	// tracing
	private static final String LOG_NAME = LoggerUtil.getThisClassName();
	private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.19 $");

	// locale for messages
	private Locale locale = Locale.getDefault();

	TConnectionMessages message = new TConnectionMessages();

}
