package com.zallador.tamino.db.api.connection;

import com.zallador.cst.util.security.SecurityToken;

/**
 * This descriptor class contains all configuration options for a {@link TConnectionPool}.
 */
public class TConnectionPoolDescriptor {

	/**
	 * Create a connection pool descriptor with default values.
	 */
	public TConnectionPoolDescriptor() {
		// Field initializers run before this body, so reset() replaces their 0 values and a new
		// descriptor starts with one initial and ten maximum connections. reset() does not touch
		// the security token, so it stays null.
		reset();
	}

	/**
	 * Set maximum number of connections managed by the connection pool.
	 * 
	 * @param maxConnections
	 *            number of connections
	 * @see #getMaxConnections()
	 */
	public void setMaxConnections(int maxConnections) {
		// Not checked here. The pool requires a value above 0 and not below initConnections, so 5
		// initial with 3 maximum is rejected.
		this.maxConnections = maxConnections;
	}

	/**
	 * Get maximum number of connections managed by the connection pool.
	 * 
	 * @return number of connections
	 * @see #setMaxConnections(int)
	 */
	public int getMaxConnections() {
		return maxConnections;
	}

	/**
	 * Set user of this connection pool.
	 * 
	 * @param user
	 *            user name
	 * @see #getUser()
	 */
	public void setUser(String user) {
		// A null user makes the pool connect by URI alone, ignoring password, domain and token.
		// The default empty string is non-null, so it does not have this effect.
		this.user = user;
	}

	/**
	 * Get user of this connection pool.
	 * 
	 * @return user name
	 * @see #setUser(String)
	 */
	public String getUser() {
		return user;
	}

	/**
	 * Set length of the timeout expressed in seconds.
	 * 
	 * @param timeOut
	 *            timeout in seconds
	 * @see #getTimeOut()
	 */
	public void setTimeOut(int timeOut) {
		// Not checked here; the pool rejects negative values. The pool waits timeOut * 1000 ms for
		// a free connection, so 0 means getConnection fails at once when none is free and no more
		// may be created.
		this.timeOut = timeOut;
	}

	/**
	 * Get length of the timeout expressed in seconds.
	 * 
	 * @return timeout in seconds
	 * @see #setTimeOut(int)
	 */
	public int getTimeOut() {
		return timeOut;
	}

	/**
	 * Set domain identifies which kind of users are connected.
	 * 
	 * @param domain
	 *            domain
	 * @see #getDomain()
	 */
	public void setDomain(String domain) {
		// The pool passes the domain only when it is non-null. An empty string still selects the
		// connect call that takes a domain.
		this.domain = domain;
	}

	/**
	 * Get domain identifies which kind of users are connected.
	 * 
	 * @return domain
	 * @see #setDomain(String)
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * Set define the minimum initial number of connections to be opened when the connection pool is
	 * initialized.
	 * 
	 * @param initConnections
	 *            current connection number to set
	 * @see #getInitConnections()
	 */
	public void setInitConnections(int initConnections) {
		// The pool opens this many connections when it is created and requires 1 <=
		// initConnections <= maxConnections.
		this.initConnections = initConnections;
	}

	/**
	 * Get initial number of connections to be opened when the connection pool is initialized.
	 * 
	 * @return number of connections
	 * @see #setInitConnections(int)
	 */
	public int getInitConnections() {
		return initConnections;
	}

	/**
	 * Set database URI of the database server.
	 * 
	 * @param databaseURI
	 *            database URI to set
	 * @see #getDatabaseURI()
	 */
	public void setDatabaseURI(String databaseURI) {
		this.databaseURI = databaseURI;
	}

	/**
	 * Get database URI of the database server.
	 * 
	 * @return database URI
	 * @see #setDatabaseURI(String)
	 */
	public String getDatabaseURI() {
		return databaseURI;
	}

	/**
	 * Set password of this user.
	 * 
	 * @param password
	 *            Password to set
	 * @see #getPassword()
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Get password of this user.
	 * 
	 * @return password
	 * @see #setPassword(String)
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Set security token required for basic authentication. If this token is set, user, domain, and password
	 * setting will not be used during connect attempts - they will be ignored.
	 * 
	 * @param token
	 *            security token to set
	 * @see #getSecurityToken()
	 */
	public void setSecurityToken(SecurityToken token) {
		// The pool uses the token only while the user is non-null. With a null user it connects by
		// URI alone and never passes the token.
		securityToken = token;
	}

	/**
	 * Get security token required for basic authentication. If this token is set, user, domain, and password
	 * setting will not be used during connect attempts - they will be ignored.
	 * 
	 * @return security token or <code>null</code> if not set
	 * @see #setSecurityToken(SecurityToken)
	 */
	public SecurityToken getSecurityToken() {
		return securityToken;
	}

	/**
	 * Set lock wait mode for the connections of the pool.
	 * 
	 * @param lockwaitMode
	 *            lockwaitMode to set
	 * @see #getLockwaitMode()
	 */
	public void setLockwaitMode(TLockwaitMode lockwaitMode) {
		this.lockwaitMode = lockwaitMode;
	}

	/**
	 * Get lock wait mode for the connections of the pool.
	 * 
	 * @return lockwaitMode specified, or <code>null</code> if not set
	 * @see #setLockwaitMode(TLockwaitMode)
	 */
	public TLockwaitMode getLockwaitMode() {
		return lockwaitMode;
	}

	/**
	 * Set isolation degree for the connections of the pool.
	 * 
	 * @param isolationDegree
	 *            isolationDegree to set
	 * @see #getIsolationDegree()
	 */
	public void setIsolationDegree(TIsolationDegree isolationDegree) {
		this.isolationDegree = isolationDegree;
	}

	/**
	 * Get isolation degree for the connections of the pool.
	 * 
	 * @return isolationDegree specified, or <code>null</code> if not set
	 * @see #setIsolationDegree(TIsolationDegree)
	 */
	public TIsolationDegree getIsolationDegree() {
		return isolationDegree;
	}

	/**
	 * Set lock mode for the connections of the pool.
	 * 
	 * @param lockMode
	 *            lockMode to set
	 * @see #getLockMode()
	 */
	public void setLockMode(TLockMode lockMode) {
		this.lockMode = lockMode;
	}

	/**
	 * Get lock mode for the connections of the pool.
	 * 
	 * @return lockMode specified, or <code>null</code> if not set
	 * @see #setLockMode(TLockMode)
	 */
	public TLockMode getLockMode() {
		return lockMode;
	}

	/**
	 * Set non activity timeout.
	 * 
	 * @param nonActivityTimeout
	 *            nonActivityTimeout to set in seconds
	 * @see #getNonActivityTimeout()
	 */
	public void setNonActivityTimeout(long nonActivityTimeout) {
		// Not checked here; the pool accepts -1 or 20 to 2,592,000 seconds (30 days).
		this.nonActivityTimeout = nonActivityTimeout;
	}

	/**
	 * Get non activity timeout.
	 * 
	 * @return nonActivityTimeout specified in seconds
	 * @see #setNonActivityTimeout(long)
	 */
	public long getNonActivityTimeout() {
		return nonActivityTimeout;
	}

	/**
	 * Set the maximum transaction duration for the connections of the pool.
	 * 
	 * @param maximumTransactionDuration
	 *            the maximum transaction duration in seconds
	 * @see #getMaximumTransactionDuration()
	 */
	public void setMaximumTransactionDuration(long maximumTransactionDuration) {
		// Not checked here; the pool accepts -1 or any value of at least 20 seconds.
		this.maximumTransactionDuration = maximumTransactionDuration;
	}

	/**
	 * Get maximum transaction duration.
	 * 
	 * @return maximum transaction duration specified in seconds
	 * @see #setMaximumTransactionDuration(long)
	 */
	public long getMaximumTransactionDuration() {
		return maximumTransactionDuration;
	}

	/**
	 * Return a string containing all descriptor properties.
	 * 
	 * @return string
	 */
	public String toString() {

		StringBuffer str = new StringBuffer("Descriptor properties:");
		str.append(" DatabaseURI=" + databaseURI);
		str.append(" Domain=" + domain);
		str.append(" User=" + user);
		// The password is always masked, because the pool writes this string to its log.
		str.append(" Password=*****");
		str.append(" InitConnections=" + initConnections);
		str.append(" MaxConnections=" + maxConnections);
		str.append(" TimeOut=" + timeOut);
		str.append(" LockMode=" + lockMode);
		str.append(" LockwaitMode=" + lockwaitMode);
		str.append(" NonActivityTimeout=" + nonActivityTimeout);
		str.append(" MaximumTransactionDuration=" + maximumTransactionDuration);
		return str.toString();
	}

	// private instance methods
	private void reset() {
		databaseURI = "";
		domain = "";
		user = "";
		password = "";
		initConnections = 1;
		maxConnections = 10;
		timeOut = 0;
		lockwaitMode = null;
		isolationDegree = null;
		lockMode = null;
		nonActivityTimeout = -1;
		maximumTransactionDuration = -1;
	}

	// instance variables

	private String databaseURI = "";
	private SecurityToken securityToken = null;
	private String user = "";
	private String domain = "";
	private String password = "";
	/**
	 * Overwritten by reset() in the constructor.
	 */
	private int initConnections = 0;
	private int maxConnections = 0;
	private int timeOut = 0;
	private TLockwaitMode lockwaitMode = null;
	private TIsolationDegree isolationDegree = null;
	private TLockMode lockMode = null;
	private long nonActivityTimeout = -1;
	private long maximumTransactionDuration = -1;

}
