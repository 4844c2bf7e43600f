/*
 * Acts as the application server's connection manager and event listener for the Tamino
 * local-transaction resource adapter, then runs a demo against the database given as the first
 * argument. allocateConnection either reuses a pooled managed connection or creates a new one, and
 * records it in current. Closing a handle calls connectionClosed, which returns that managed
 * connection to the pool. main shows an unmanaged handle first, then local transactions through
 * handles this host allocates, then an XA branch on a managed connection it creates itself. The
 * local transaction is read from current, so it belongs to whichever handle was allocated last.
 */
package com.zallador.tamino.db.api.examples.connector;

import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TQuery;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connector.TaminoDataSource;
import com.zallador.tamino.db.api.connector.spi.TaminoLocalTxManagedConnectionFactory;
import com.zallador.tamino.db.api.connector.spi.TaminoManagedConnection;
import com.zallador.tamino.db.api.connector.xa.XidImpl;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.dom.TDOMObjectModel;

import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * This example plays the application server's part for the resource adapter:
 * it configures the managed connection factory, keeps the managed connections
 * that are handed back in a pool, and drives the local transaction and the XA
 * resource of a managed connection. The database URI is the first argument.
 */
public class ResourceAdapterHost implements ConnectionManager, ConnectionEventListener
{
  /**
   * Fallback database URI, used when main is given no arguments.
   */
  public static final String DATABASE_URI = "http://localhost/tamino/mydb";

  /** managed connections handed back through connectionClosed */
  private Set pool = new HashSet();
  /** the managed connection of the last handle handed out */
  private ManagedConnection current;

  /**
   * Called by a connection factory created with this host, once for each getConnection on that
   * factory.
   */
  public Object allocateConnection(ManagedConnectionFactory mcf, ConnectionRequestInfo info) throws ResourceException
  {
    // The factory picks a match from the pooled managed connections, with no security subject;
    // null means no pooled one fits the request info.
    current = mcf.matchManagedConnections(pool, null, info);
    if (current == null) {
      // A fresh managed connection gets this host as its listener, so closing any handle it issues
      // reaches connectionClosed and pools it.
      current = mcf.createManagedConnection(null, info);
      current.addConnectionEventListener(this);
      System.out.println("new managed connection");
    } else {
      // Taken out of the pool so that no second handle can be matched to it while this handle is
      // open.
      pool.remove(current);
      System.out.println("managed connection taken from the pool");
    }
    // The returned handle is what TaminoDataSource.getConnection gives to main.
    return current.getConnection(null, info);
  }

  /**
   * Runs when a handle of a managed connection created in allocateConnection is closed.
   */
  public void connectionClosed(ConnectionEvent event)
  {
    ManagedConnection mc = (ManagedConnection) event.getSource();
    System.out.println("handle closed, managed connection back to the pool");
    try {
      // Cleanup resets the managed connection before it is pooled; if it fails, the connection is
      // reported as an error and never pooled.
      mc.cleanup();
      pool.add(mc);
    } catch (ResourceException e) {
      connectionErrorOccurred(event);
    }
  }

  /**
   * The local-transaction and error events are only printed; they leave the pool and current
   * unchanged.
   */
  public void localTransactionStarted(ConnectionEvent event) { System.out.println("local transaction started"); }
  public void localTransactionCommitted(ConnectionEvent event) { System.out.println("local transaction committed"); }
  public void localTransactionRolledback(ConnectionEvent event) { System.out.println("local transaction rolled back"); }
  public void connectionErrorOccurred(ConnectionEvent event) { System.out.println("connection error"); }

  /**
   * Parses the XML text into a DOM object and inserts it into the ino:etc collection.
   */
  static void insert(TConnection connection, String xml) throws Exception
  {
    TXMLObject instance = TXMLObject.newInstance(TDOMObjectModel.getInstance());
    instance.readFrom(new StringReader(xml));
    accessor(connection).insert(instance);
  }

  /**
   * True when the query finds at least one object in ino:etc.
   */
  static boolean stored(TConnection connection, String query) throws Exception
  {
    return accessor(connection).query(TQuery.newInstance(query)).hasFirstXMLObject();
  }

  static TXMLObjectAccessor accessor(TConnection connection)
  {
    return connection.newXMLObjectAccessor(TAccessLocation.newInstance("ino:etc"), TDOMObjectModel.getInstance());
  }

  public static void main(String[] args) throws Exception
  {
    TaminoLocalTxManagedConnectionFactory mcf = new TaminoLocalTxManagedConnectionFactory();
    // The first argument, if present, replaces DATABASE_URI.
    mcf.setTaminoURL(args.length > 0 ? args[0] : DATABASE_URI);
    mcf.setUserName("guest");
    mcf.setPassword("guest");

    // without a connection manager: every connection is a new managed connection
    TConnection plain = ((TaminoDataSource) mcf.createConnectionFactory()).getConnection();
    // This handle comes from a factory that has no host, so it bypasses allocateConnection and the
    // pool.
    insert(plain, "<Greeting by='ResourceAdapterHost'>Hello</Greeting>");
    System.out.println("unmanaged handle stored a greeting: " + stored(plain, "Greeting"));
    plain.close();

    // with this host as connection manager
    ResourceAdapterHost host = new ResourceAdapterHost();
    // Passing this host makes each later getConnection go through allocateConnection.
    TaminoDataSource dataSource = (TaminoDataSource) mcf.createConnectionFactory(host);
    TConnection connection = dataSource.getConnection();
    // Must be read right after getConnection, because the next allocation replaces current.
    LocalTransaction tx = host.current.getLocalTransaction();
    tx.begin();
    insert(connection, "<Note>rolled back</Note>");
    // The rolled-back note should not be found by the query below; the committed one should.
    tx.rollback();
    tx.begin();
    insert(connection, "<Note>committed</Note>");
    tx.commit();
    // Opened while the first handle is still open, so its managed connection is not in the pool
    // and cannot be matched here.
    TConnection other = dataSource.getConnection("other", "secret");
    System.out.println("rolled back note stored: " + stored(other, "Note[.='rolled back']")
        + ", committed note stored: " + stored(other, "Note[.='committed']"));
    other.close();
    connection.close();
    // Both earlier handles are closed, so their managed connections are pooled and may be matched
    // again here.
    connection = dataSource.getConnection("guest", "guest");

    // XA on a managed connection of its own
    ManagedConnection mc = mcf.createManagedConnection(null, null);
    ((TaminoManagedConnection) mc).setSupportsXA(true);
    // The XA branch runs on a managed connection created outside allocateConnection, with XA
    // support switched on before the resource is fetched.
    XAResource xa = mc.getXAResource();
    TConnection handle = (TConnection) mc.getConnection(null, null);
    // Format id 1, with a one-byte global transaction id and a one-byte branch qualifier.
    Xid xid = new XidImpl(1, new byte[] {1}, new byte[] {1});
    xa.start(xid, XAResource.TMNOFLAGS);
    insert(handle, "<Note>XA</Note>");
    xa.end(xid, XAResource.TMSUCCESS);
    System.out.println("XA prepare: " + (xa.prepare(xid) == XAResource.XA_OK ? "XA_OK" : "not ok"));
    xa.commit(xid, true);
    // Read through a separate connection, so it shows only what the XA commit made visible.
    System.out.println("XA commit stored the note: " + stored(connection, "Note[.='XA']"));
    handle.close();
    // This host is not a listener on mc, so closing its handle does not pool it; destroy releases
    // it.
    mc.destroy();
    connection.close();
  }
}
