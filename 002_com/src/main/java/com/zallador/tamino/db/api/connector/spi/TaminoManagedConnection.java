package com.zallador.tamino.db.api.connector.spi;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TConnectionCloseException;
import com.zallador.tamino.db.api.connection.TConnectionFactory;
import com.zallador.tamino.db.api.connection.TServerNotAvailableException;
import com.zallador.tamino.db.api.connector.TConnectionWrapper;
import com.zallador.tamino.db.api.connector.cci.ConnectionImpl;
import com.zallador.tamino.db.api.connector.xa.XAResourceImpl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

/**
 * This class provides an implementation of the JCA ManagedConnection interface.
 * It works as a wrapper around a TConnection and hands out a LocalTransaction
 * and an XAResource, depending on the supported transaction modes.
 */
public class TaminoManagedConnection implements ManagedConnection {
	// private fields
	private Connection connection = null;
	private TConnection tConnection = null;
	private ManagedConnectionFactory mcf = null;
	private ConnectionRequestInfo cxRequestInfo = null;
	private TaminoLocalTransaction localTx = null;
	private boolean getLocalTransactionCalled = false; // true only when
														// getLocalTransaction
														// was called
	private XAResource xaResource;
	private boolean getXAResourceCalled = false; // true only when
													// getXAResource was called
	private boolean thisSupportsCCI = false;
	private boolean thisSupportsXA = false;
	private boolean thisSupportsLocalTx = false;
	private boolean thisSupportsNonTx = false;
	private boolean thisNonManaged = false;
	private String userName = null;
	private String password = null;
	private boolean destroyed = false;

	/**
	 * This vector is used to send the events
	 * 
	 * @see #addConnectionEventListener
	 * @see #removeConnectionEventListener
	 */
	private Vector thisConnectionEventListeners;

	/**
	 * This HashSet contains the references of all connection handles, which
	 * were established with {@link #getConnection}. For each connection handle
	 * we hold a reference for the purpose of invalidating it within
	 * {@link #cleanup}.
	 */
	private Set connectionSet;

	// for tracing
	private static final String LOG_NAME = "com.zallador.tamino.db.api.connector.spi.TaminoManagedConnection";
	private static Logger logger = LoggerFactory.getLogger(LOG_NAME);
	private PrintWriter logWriter = null;

	//
	// Constructor
	//

	/**
	 * Instantiate a TaminoManagedConnection
	 * 
	 * @param mcf
	 *            ManagedConnectionFactory.
	 * @param cxRequestInfo
	 *            ConnectionRequestInfo.
	 * @exception ResourceException
	 *                if an error occurs while creating TConnection
	 */
	public TaminoManagedConnection(AbstractConnectionFactory mcf, ConnectionRequestInfo cxRequestInfo)
			throws ResourceException {
		trace("new TaminoManagedConnection()");
		String taminoURL = null;
		this.mcf = mcf;
		this.cxRequestInfo = cxRequestInfo;

		setSupportsCCI(mcf.isSupportsCCI());
		setSupportsXA(mcf.isSupportsXA());
		setSupportsLocalTx(mcf.isSupportsLocalTx());
		setNonManaged(mcf.isNonManaged());

		trace("  supports CCI: " + supportsCCI());
		trace("  supports XA: " + supportsXA());
		trace("  supports LocalTX: " + supportsLocalTx());

		tConnection = null;
		connection = null;
		destroyed = false;

		try {
			// get Tamino URL; throw exception, if there is no URL set
			taminoURL = mcf.getTaminoURL();
			// Both null and "" are rejected before any physical connection is attempted.
			if ((taminoURL == null) || "".equals(taminoURL)) {
				trace("missing Tamino URL, we cannot make any connection");
				throw new ResourceException(
						"Missing Tamino URL; a Tamino URL must be specified for the Tamino Resource Adapter.");
			}

			// store user name and password
			setUserName(((TaminoConnectionRequestInfo) cxRequestInfo).getUserName());
			setPassword(((TaminoConnectionRequestInfo) cxRequestInfo).getPassword());

			// cxRequestInfo must be a TaminoConnectionRequestInfo, or the casts above throw
			// ClassCastException. The password is masked in the trace.
			trace("get new physical Connection(" + taminoURL + ", " + getUserName() + ",***)");

			// get Tamino connection object
			tConnection = TConnectionFactory.getInstance().newConnection(taminoURL, getUserName(), getPassword());
		} catch (TServerNotAvailableException msne) {
			// Only TServerNotAvailableException is converted here, and the ResourceException keeps
			// only its message.
			trace("exception when instantiating tamino connection");
			msne.printStackTrace();
			trace("msg is: " + msne.toXMLString());
			throw new ResourceException(msne.getMessage());
		}

		// localTx and xaResource are created once per managed connection and stay null when their
		// mode is unsupported. The getters throw before they could return that null.
		if (supportsLocalTx()) {
			// The local transaction works on the same physical connection as every handle, and
			// setTMC gives it a way back to this object.
			localTx = new TaminoLocalTransaction(tConnection);
			localTx.setTMC(this);
		}
		if (supportsXA()) {
			xaResource = new XAResourceImpl(this);
		}

		// neither local nor XA transactions: the connection is non-transactional
		if (!supportsLocalTx() && !supportsXA()) {
			// This is set only when neither local nor XA transactions are supported.
			setSupportsNonTx(true);
		}

		thisConnectionEventListeners = new Vector();
		connectionSet = new HashSet();
	}

	// setter and getter
	private void setSupportsCCI(boolean thisSupportsCCI) {
		this.thisSupportsCCI = thisSupportsCCI;
	}

	private boolean supportsCCI() {
		return thisSupportsCCI;
	}

	public void setSupportsXA(boolean thisSupportsXA) {
		this.thisSupportsXA = thisSupportsXA;
	}

	public boolean supportsXA() {
		return thisSupportsXA;
	}

	/**
	 * The result is true only when no handle from getConnection is still in the set.
	 */
	public boolean isFree() {
		boolean value = false;
		synchronized (connectionSet) {
			if (connectionSet.isEmpty()) {
				value = true;
			}
		}
		return value;
	}

	private void setSupportsLocalTx(boolean thisSupportsLocalTx) {
		this.thisSupportsLocalTx = thisSupportsLocalTx;
	}

	public boolean supportsLocalTx() {
		return thisSupportsLocalTx;
	}

	private void setSupportsNonTx(boolean thisSupportsNonTx) {
		this.thisSupportsNonTx = thisSupportsNonTx;
	}

	public boolean supportsNonTx() {
		return thisSupportsNonTx;
	}

	private void setNonManaged(boolean thisNonManaged) {
		this.thisNonManaged = thisNonManaged;
	}

	public boolean isNonManaged() {
		return thisNonManaged;
	}

	private void setUserName(String userName) {
		this.userName = userName;
	}

	protected String getUserName() {
		return userName;
	}

	private void setPassword(String password) {
		this.password = password;
	}

	protected String getPassword() {
		return password;
	}

	protected boolean isDestroyed() {
		return destroyed;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.resource.spi.ManagedConnection#getConnection(javax.security.auth.Subject,
	 *      javax.resource.spi.ConnectionRequestInfo)
	 */
	// we return either a TConnectionWrapper or a cci Connection object
	public Object getConnection(Subject subject, ConnectionRequestInfo cxRequestInfo) throws ResourceException {
		trace("getConnection(Subject, ConnnectionRequestInfo)");
		// After destroy this throws IllegalStateException, not ResourceException. The credentials
		// check below compares this request with the info this object was created with, so another
		// user gets a SecurityException rather than reauthentication.
		checkIfDestroyed();

		// check credentials
		if (!((AbstractConnectionFactory) mcf).determineCredentials(subject, cxRequestInfo).equals(
				((AbstractConnectionFactory) mcf).determineCredentials(null, this.cxRequestInfo))) {
			// in case of mismatch, throw security exception
			trace("throw SecurityException, because userName and password differ to previous one");
			throw new javax.resource.spi.SecurityException("reauthentication is not supported");
		}

		// make a new TConnection object, if user and password match
		trace("call TConnectionWrapper newConnection()");
		TConnection tCon = new TConnectionWrapper(this);

		// every handle is put into the set, so that cleanup can invalidate it
		addTConnection((TConnectionWrapper) tCon);

		// Every call creates a new wrapper, and all of them are tracked in connectionSet. The
		// connection field only keeps the most recent CCI handle.
		if (supportsCCI()) {
			// return cci connection object
			trace("we have a CCI ConnectionHandle!!!!!!!!!!");
			connection = new ConnectionImpl((TConnectionWrapper) tCon);
			return connection;
		} else {
			// return Tamino TConnection object
			trace("we have a TConnectionHandle: " + tCon.toString());
			return tCon;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.resource.spi.ManagedConnection#destroy()
	 */
	public void destroy() throws ResourceException {
		trace("destroy()");

		// we may not assume that someone has called cleanup before
		// so we start with a cleanup and then we close
		if (isDestroyed())
			return;

		// Cleanup must run before destroyed is set, because cleanup returns at once on a destroyed
		// connection and the open handles would then never be invalidated.
		cleanup();

		// The flag is set before the close, so a close that fails still leaves this connection
		// destroyed, and a second destroy returns at once. A TConnectionCloseException is only
		// traced and never reaches the caller.
		destroyed = true;
		// close the connection
		try {
			tConnection.close();
		} catch (TConnectionCloseException e) {
			trace("caught TConnectionCloseException, msg is " + e.getMessage());
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			trace("stacktrace: " + sw.toString());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.resource.spi.ManagedConnection#cleanup()
	 */
	public void cleanup() throws ResourceException {
		trace("cleanup() issued by thread: " + Thread.currentThread().getName());
		// On a destroyed connection this does nothing. Otherwise only the handles are invalidated
		// and the physical TConnection stays open. After the clear, isFree returns true.
		if (isDestroyed())
			return;

		//
		// invalidate each TConnectionWrapper that is still open.
		//
		synchronized (connectionSet) {
			// The lock on connectionSet is held for the whole loop and is reentrant. If invalidate
			// called removeTConnection on this thread, the set would change under the iterator and
			// the loop would fail with ConcurrentModificationException.
			Iterator i = connectionSet.iterator();
			while (i.hasNext()) {
				trace("for each handle");
				TConnectionWrapper wrapper = (TConnectionWrapper) i.next();
				trace("invalidate handle");
				wrapper.invalidate();
			}
			trace("clear the set of connection handles");
			connectionSet.clear();
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.resource.spi.ManagedConnection#associateConnection(java.lang.Object)
	 */
	public void associateConnection(Object handle) throws ResourceException {
		trace("associateConnection()");
		checkIfDestroyed();
		trace("connectionHandle object is: " + handle.toString());
		trace("connectionHandle hashcode  : " + handle.hashCode());
		trace("connectionHandle thread is: " + Thread.currentThread().getName());

		// A wrapper handle is moved onto this managed connection.
		if (handle instanceof TConnectionWrapper) {
			trace("it's a TConnection object, so associate");
			((TConnectionWrapper) handle).associateConnection(this);
		} else if (handle instanceof Connection) {
			trace("it's a cci connection object, so associate");
			connection = (Connection) handle;

		} else {
			throw new IllegalStateException("Invalid connection object: " + connection);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.resource.spi.ManagedConnection#addConnectionEventListener(javax.resource.spi.ConnectionEventListener)
	 */
	public synchronized void addConnectionEventListener(ConnectionEventListener l) {
		trace("addConnectionEventListener()");
		// A listener is stored only once, so it is notified once per event.
		if (!thisConnectionEventListeners.contains(l)) {
			trace("add to vector of listeners");
			thisConnectionEventListeners.add(l);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.resource.spi.ManagedConnection#removeConnectionEventListener(javax.resource.spi.ConnectionEventListener)
	 */
	public synchronized void removeConnectionEventListener(ConnectionEventListener l) {
		trace("removeConnectionEventListener()");
		trace("remove from vector of listeners");
		// Removing a listener that was never added leaves the vector unchanged.
		thisConnectionEventListeners.remove(l);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.resource.spi.ManagedConnection#getXAResource()
	 */
	public XAResource getXAResource() throws ResourceException {
		trace("getXAResource() called");
		// The support check comes before the destroyed check, so an unsupported mode gives
		// NotSupportedException even after destroy.
		if (!supportsXA()) {
			throw new NotSupportedException("XA transaction not supported");
		}
		checkIfDestroyed();

		// XA and local transactions exclude each other for the life of this object. Neither flag
		// is cleared anywhere in this class, not even by cleanup, so the first mode requested
		// stays fixed until the connection is destroyed.
		if (getLocalTransactionCalled) {
			throw new ResourceException("XA resource requested, but local transaction is active.");
		} else {
			getXAResourceCalled = true;
		}
		// XA switched on through setSupportsXA after construction: make the resource now
		if (xaResource == null) {
			xaResource = new XAResourceImpl(this);
		}
		// return the stored XAResource Object
		trace("return the  XAResource object ");
		return xaResource;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.resource.spi.ManagedConnection#getLocalTransaction()
	 */
	public LocalTransaction getLocalTransaction() throws ResourceException {
		trace("getLocalTransaction()");
		// The support check comes before the destroyed check, so an unsupported mode gives
		// NotSupportedException even after destroy.
		if (!supportsLocalTx()) {
			throw new NotSupportedException("Local transaction not supported");
		}
		checkIfDestroyed();

		if (getXAResourceCalled) {
			throw new ResourceException("local transaction requested, but XA resource is active.");
		} else {
			getLocalTransactionCalled = true;
		}

		// return the stored LocalTransaction Object
		trace("return the  TaminoLocalTransaction() object ");
		return localTx;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.resource.spi.ManagedConnection#getMetaData()
	 */
	public ManagedConnectionMetaData getMetaData() throws ResourceException {
		trace("getMetaData()");
		// A new metadata object is built on every call.
		return new TaminoMetaData(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.resource.spi.ManagedConnection#getLogWriter()
	 */
	public PrintWriter getLogWriter() throws ResourceException {
		trace("getLogWriter()");
		return logWriter;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.resource.spi.ManagedConnection#setLogWriter(java.io.PrintWriter)
	 */
	public void setLogWriter(PrintWriter out) throws ResourceException {
		trace("setLogWriter()");
		logWriter = out;
	}

	/**
	 * Check if our TaminoManagedConnection was destroyed.
	 * 
	 * @exception IllegalStateException
	 *                If this ManagedConnection was already destroyed.
	 */
	private void checkIfDestroyed() {
		if (isDestroyed()) {
			throw new IllegalStateException("Managed connection is destroyed");
		}
	}

	/**
	 * Gets the TConnection that this TaminoManagedConnection represents.
	 * 
	 * @return TConnection.
	 * @exception IllegalStateException
	 *                If this ManagedConnection was already destroyed.
	 */
	public TConnection getTCon() {
		// This throws IllegalStateException once destroy has run.
		trace("getTCon()");
		checkIfDestroyed();
		return tConnection;
	}

	/**
	 * Gets the ManagedConnectionFactory used.
	 * 
	 * @return ManagedConnectionFactory ManagedConnectionFactory that created
	 *         this managed connection
	 */
	public ManagedConnectionFactory getManagedConnectionFactory() {
		trace("getManagedConnectionFactory()");
		return mcf;
	}

	/**
	 * Removes the given connection handle from the set of handles.
	 * 
	 * @param wrapper
	 *            the connection handle to remove
	 */
	public void removeTConnection(TConnectionWrapper wrapper) {
		trace("removeTConnectionWrapper from Set");
		synchronized (connectionSet) {
			// Removing a wrapper that is absent, or was already cleared by cleanup, leaves the set
			// unchanged.
			connectionSet.remove(wrapper);
		}
	}

	public void addTConnection(TConnectionWrapper wrapper) {
		trace("addTConnectionWrapper to Set");
		synchronized (connectionSet) {
			connectionSet.add(wrapper);
		}
	}

	/**
	 * Resets isolation level, lockwait mode, isolation degree and lock mode of
	 * the underlying TConnection.
	 */
	public void reset() {
		// This does not check for destroy, so it works on whatever physical connection is held.
		trace("reset isolation level, lockwait mode, isolation degree and lock mode");

		// reset to default (=null)
		tConnection.setIsolationLevel(null);
		tConnection.setLockwaitMode(null);
		tConnection.setIsolationDegree(null);
		tConnection.setLockMode(null);
	}

	//
	// Internal methods
	//

	/*
	 * Sends the specified <code>ConnectionEvent</code> to all
	 * <code>ConnectionEventListener</code>s contained in <code>listeners</code>.
	 * The source of the event will be this <code>ManagedConnection</code>.
	 * 
	 * @param listeners A Vector containing <code>ConnectionEventListener</code>
	 * s that have to be notified.
	 * 
	 * @param eventID One of the contants defined by
	 * <code>ConnectionEvent</code>.
	 * 
	 * @param connection The connection handle set on a CONNECTION_CLOSED event.
	 * 
	 * @see javax.resource.spi.ConnectionEvent
	 */
	private void sendEvent(Vector listeners, int eventID, Object connection) {
		trace("sendEvent: " + getEventString(eventID));
		ConnectionEvent conEvent = null; // a new event for each listener
		synchronized (listeners) {
			Iterator i = listeners.iterator();
			while (i.hasNext()) {
				ConnectionEventListener l = (ConnectionEventListener) i.next();
				switch (eventID) {
				case ConnectionEvent.CONNECTION_CLOSED:
					// Each listener gets its own event object. Only CONNECTION_CLOSED carries the
					// handle, and an unknown ID notifies nobody.
					conEvent = new ConnectionEvent(this, eventID);
					conEvent.setConnectionHandle(connection);
					l.connectionClosed(conEvent);
					break;
				case ConnectionEvent.LOCAL_TRANSACTION_COMMITTED:
					conEvent = new ConnectionEvent(this, eventID);
					l.localTransactionCommitted(conEvent);
					break;
				case ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK:
					conEvent = new ConnectionEvent(this, eventID);
					l.localTransactionRolledback(conEvent);
					break;
				case ConnectionEvent.LOCAL_TRANSACTION_STARTED:
					conEvent = new ConnectionEvent(this, eventID);
					l.localTransactionStarted(conEvent);
					break;
				case ConnectionEvent.CONNECTION_ERROR_OCCURRED:
					conEvent = new ConnectionEvent(this, eventID);
					l.connectionErrorOccurred(conEvent);
					break;
				default:
				}
			}
		}
	}

	protected void sendEventBegin() {
		sendEvent(thisConnectionEventListeners, ConnectionEvent.LOCAL_TRANSACTION_STARTED, null);
	}

	protected void sendEventCommit() {
		sendEvent(thisConnectionEventListeners, ConnectionEvent.LOCAL_TRANSACTION_COMMITTED, null);
	}

	protected void sendEventRollback() {
		sendEvent(thisConnectionEventListeners, ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK, null);
	}

	private void sendEventConnectionErrorOccurred() {
		sendEvent(thisConnectionEventListeners, ConnectionEvent.CONNECTION_ERROR_OCCURRED, null);
	}

	public void sendEventClose(Object connection) throws ResourceException {
		trace("sendEventClose()");
		Vector listeners = null;
		synchronized (thisConnectionEventListeners) {
			// Close events go to a snapshot taken under the vector's lock, so a listener may
			// remove itself inside connectionClosed. The other events iterate the live vector, so
			// their listeners must not add or remove listeners during the callback.
			listeners = (Vector) thisConnectionEventListeners.clone();
		}
		trace("vector cloned()");
		sendEvent(listeners, ConnectionEvent.CONNECTION_CLOSED, connection);
	}

	/**
	 * Gets a String representation for the specified <code>ConnectionEvent</code>-ID.
	 * 
	 * @param eventID
	 *            ID of the ConnectionEvent for which to retrieve a String
	 *            representation.
	 * @return String String representation of the ConnectionEvent-ID.
	 * @see javax.resource.spi.ConnectionEvent
	 */
	private String getEventString(int eventID) {
		String ret = "unknown event";
		switch (eventID) {
		case ConnectionEvent.CONNECTION_CLOSED:
			ret = "CONNECTION_CLOSED";
			break;
		case ConnectionEvent.CONNECTION_ERROR_OCCURRED:
			ret = "CONNECTION_ERROR_OCCURRED";
			break;
		case ConnectionEvent.LOCAL_TRANSACTION_COMMITTED:
			ret = "LOCAL_TRANSACTION_COMMITTED";
			break;
		case ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK:
			ret = "LOCAL_TRANSACTION_ROLLEDBACK";
			break;
		case ConnectionEvent.LOCAL_TRANSACTION_STARTED:
			ret = "LOCAL_TRANSACTION_STARTED";
			break;
		default:
		}
		return ret;
	}

	/**
	 * Writes the specified String to the log-file and to an internal
	 * <code>java.io.PrintWriter</code>.
	 * 
	 * @param traceString
	 *            String to log.
	 * @see #logWriter
	 */
	private void trace(String traceString) {
		if (logger.isLoggable(Level.INFO)) {
			// The hex hashCode prefix tells apart the traces of several managed connections in one
			// log. The logWriter gets the text without the prefix.
			logger.info(Integer.toHexString(this.hashCode()) + ": " + traceString);
		}

		if (logWriter != null) {
			// Traces written before setLogWriter, such as those from the constructor, reach only
			// the logger.
			logWriter.println(traceString);
		}
	}

}
