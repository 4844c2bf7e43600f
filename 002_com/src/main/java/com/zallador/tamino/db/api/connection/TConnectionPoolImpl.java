/*
 * Pools TConnection objects for one database URI and one set of credentials: free connections sit
 * in a list, lent ones in a set, and both change only under the pool's monitor. getConnection()
 * borrows one within timeOut seconds and returns it wrapped with a reference to the pool.
 * retainConnection puts a still-open connection back, deleteConnection only frees its slot, and
 * both wake waiting borrowers. Each borrowed connection is probed with a server request first.
 */
package com.zallador.tamino.db.api.connection;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.accessor.TAccessorException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TConnectionPoolImpl implements TConnectionPool {

  private String name = "";
  private String databaseURI = "";
  private String user = "";
  private String domain = "";
  private String password = "";
  private int initConnections = 0;
  private int maxConnections = 0;
  private int timeOut = 0;

  /**
   * Connections currently lent out; its size plus the free list's size gives the total in
   * toString.
   */
  private Set checkedOutConnections = null;
  /**
   * Returned connections are appended and lending takes index 0, so the longest-idle connection is
   * reused first.
   */
  private ArrayList freeConnections = null;

  public TConnectionPoolImpl(String name,
                             String databaseURI,
                             String user,
                             String password,
                             int maxConnections,
                             int initConnections,
                             int timeOut)
  {
    this(name, databaseURI, null, user, password, maxConnections, initConnections, timeOut);
  }

  public TConnectionPoolImpl(String name,
                             String databaseURI,
                             String domain,
                             String user,
                             String password,
                             int maxConnections,
                             int initConnections,
                             int timeOut)
  {
    verifyPreconditions(name, databaseURI, maxConnections, initConnections, timeOut);
    this.name = name;
    this.databaseURI = databaseURI;
    this.domain = domain;
    this.user = user;
    this.password = password;
    this.initConnections = initConnections;
    this.maxConnections = maxConnections;
    // A non-positive timeout falls back to 5 seconds, i.e. a 5000 ms borrow wait.
    this.timeOut = timeOut > 0 ? timeOut : 5;

    initializePool();
  }

  /**
   * Each setting comes from the first matching child element's first text child. DatabaseURI and
   * the three numeric tags must exist; a missing UserId, Domain or Password leaves that field
   * null, which newConnection uses to pick the factory overload.
   */
  public TConnectionPoolImpl(Element poolElement) {
    name = poolElement.getAttribute("name");

    String suffix = " when initializing connection pool " + name;
    Node aNode = poolElement.getElementsByTagName("DatabaseURI").item(0);
    Precondition.check(aNode != null, "No DatabaseURI tag given" + suffix);
    databaseURI = aNode.getFirstChild().getNodeValue();

    aNode = poolElement.getElementsByTagName("UserId").item(0);
    user = (aNode == null ? null : aNode.getFirstChild().getNodeValue());
    aNode = poolElement.getElementsByTagName("Domain").item(0);
    domain = (aNode == null ? null : aNode.getFirstChild().getNodeValue());
    aNode = poolElement.getElementsByTagName("Password").item(0);
    password = (aNode == null ? null : aNode.getFirstChild().getNodeValue());

    aNode = poolElement.getElementsByTagName("InitConnections").item(0);
    Precondition.check(aNode != null, "No InitConnections tag given" + suffix);
    // A value that does not parse leaves the field at 0, which verifyPreconditions rejects for
    // InitConnections and MaxConnections; for TimeOut the 5-second fallback below applies.
    try {
      initConnections = Integer.parseInt(aNode.getFirstChild().getNodeValue());
    }
    catch (Exception ignored) {
    }

    aNode = poolElement.getElementsByTagName("MaxConnections").item(0);
    Precondition.check(aNode != null, "No MaxConnections tag given" + suffix);
    try {
      maxConnections = Integer.parseInt(aNode.getFirstChild().getNodeValue());
    }
    catch (Exception ignored) {
    }

    aNode = poolElement.getElementsByTagName("TimeOut").item(0);
    Precondition.check(aNode != null, "No TimeOut tag given" + suffix);
    try {
      timeOut = Integer.parseInt(aNode.getFirstChild().getNodeValue());
    }
    catch (Exception ignored) {
    }
    timeOut = timeOut > 0 ? timeOut : 5;

    verifyPreconditions(name, databaseURI, maxConnections, initConnections, timeOut);

    initializePool();
  }

  public TConnection getConnection() throws TConnectionNotAvailableException {
    // Seconds are multiplied to milliseconds in int arithmetic before widening to long; the
    // default 5 becomes 5000.
    TConnection con = getConnection(timeOut * 1000);
    return new TConnectionWrapper(con, this);
  }

  /**
   * A connection closed while borrowed leaves the set without rejoining the free list, so its slot
   * can go to a newly created connection; waiters are woken either way.
   */
  public synchronized void retainConnection(TConnection connection) {
    if (checkedOutConnections.contains(connection)) {
      checkedOutConnections.remove(connection);
      if (!connection.isClosed()) {
        freeConnections.add(connection);
      }
      notifyAll();
    }
    else {
      Precondition.check(false, "retainConnection() has been called with a connection from another pool.");
    }
  }

  public synchronized void release() {
    //Get iterator of all the free connections
    Iterator allConnections = freeConnections.iterator();
    //Close all the free connections. We don't want any connections
    //to be alive when we are trying to destroy the pool.
    while (allConnections.hasNext()) {
      TConnection con = (TConnection) allConnections.next();
      try {
        con.close();
      }
      catch (TConnectionCloseException ignored) {
      }
    }
    freeConnections.clear();
    // Checked-out connections are only forgotten, not closed; a later retainConnection for one of
    // them fails the from-another-pool check.
    checkedOutConnections.clear();
  }

  public String getName() {
    return name;
  }

  /**
   * Built fresh on each call from the effective settings, so timeOut here is the value after the
   * fallback.
   */
  public TConnectionPoolDescriptor getDescriptor() {
    TConnectionPoolDescriptor descriptor = new TConnectionPoolDescriptor();
    descriptor.setDatabaseURI(databaseURI);
    descriptor.setDomain(domain);
    descriptor.setUser(user);
    descriptor.setPassword(password);
    descriptor.setInitConnections(initConnections);
    descriptor.setMaxConnections(maxConnections);
    descriptor.setTimeOut(timeOut);
    return descriptor;
  }

  public TConnectionPoolStatistics getStatistics() {
    TConnectionPoolStatistics statistics = new TConnectionPoolStatistics();
    statistics.setName(name);
    statistics.setDescriptor(getDescriptor());
    return statistics;
  }

  /**
   * The connection leaves the checked-out set without joining the free list, so
   * getPooledConnection may create a replacement.
   */
  public synchronized void deleteConnection(TPooledConnection connection) {
    // The slot of the deleted connection becomes free for a new one.
    Precondition.check(checkedOutConnections.contains(connection),
        "deleteConnection() has been called with a connection from another pool.");
    checkedOutConnections.remove(connection);
    notifyAll();
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Connection Pool:").append(name)
        .append(", Total connections:").append(freeConnections.size() + checkedOutConnections.size())
        .append(", Available:").append(freeConnections.size())
        .append(", Checked-out:").append(checkedOutConnections.size());

    return sb.toString();
  }

  /**
   * A failed creation is skipped, so the free list may start shorter than initConnections, even
   * empty.
   */
  private void initializePool() {
    freeConnections = new ArrayList(maxConnections);
    checkedOutConnections = new HashSet(maxConnections);
    for (int i = 0; i < initConnections; i++) {
      try {
        TConnection con = newConnection();
        freeConnections.add(con);
      }
      catch (TConnectionException ignored) {
      }
    }
  }

  /**
   * If no connection is to be had, wait releases the monitor until notifyAll or the remaining time
   * runs out, then the remainder is recomputed from the start. Example: with 5000 ms and a wake-up
   * after 1800 ms, the next wait is at most 3200 ms; at 0 or below, TAJCNE0203 is thrown.
   */
  private synchronized TConnection getConnection(long timeout) throws TConnectionNotAvailableException {
    long startTime = System.currentTimeMillis();
    long remainingTime = timeout;

    TConnection connection;
    do {
      if ((connection = getPooledConnection()) != null) {
        if (!isConnectionOK(connection)) {
          if (!connection.isClosed()) {
            try {
              connection.close();
            }
            catch (TConnectionCloseException ignored) {
            }
          }
          // The failed connection is not counted as checked out; the retry uses the remainder as
          // it stood at the top of this pass.
          return getConnection(remainingTime);
        }
        else {
          checkedOutConnections.add(connection);
          return connection;
        }
      }

      try {
        // An interrupt only ends this wait early; the loop goes on with the recomputed remainder.
        wait(remainingTime);
      }
      catch (InterruptedException ignored) {
      }

      // calculate remaining time
      long elapsedTime = System.currentTimeMillis() - startTime;
      remainingTime = timeout - elapsedTime;
    } while (remainingTime > 0);

    throw new TConnectionNotAvailableException(TConnectionMessages.TAJCNE0203);
  }

  /**
   * Liveness is tested by a real round trip for the server version. The closed test comes first
   * because newSystemAccessor asserts the connection is open.
   */
  private boolean isConnectionOK(TConnection connection) {
    try {
      if (connection.isClosed()) {
        return false;
      }
      connection.newSystemAccessor().getServerVersion();
      return true;
    }
    catch (TAccessorException tae) {
      return false;
    }
  }

  /**
   * With no free connection, a new one is created only while fewer than maxConnections are lent
   * out (0 meaning no limit); otherwise null makes the caller wait. Creation failures propagate
   * rather than wait.
   */
  private TConnection getPooledConnection() throws TConnectionNotAvailableException {
    TConnection connection = null;
    if (freeConnections.size() > 0) {
      connection = (TConnection) freeConnections.get(0);
      freeConnections.remove(0);
    }
    else if (maxConnections == 0 || checkedOutConnections.size() < maxConnections) {
      connection = newConnection();
    }
    return connection;
  }

  /**
   * No user means the URI-only call, a user without domain the three-argument call, otherwise the
   * domain-qualified one.
   */
  private TConnection newConnection() throws TConnectionNotAvailableException {
    TConnectionFactory factory = TConnectionFactory.getInstance();
    TConnection connection = null;
    try {
      if (user == null) {
        connection = factory.newConnection(databaseURI);
      }
      else {
        if (domain == null) {
          connection = factory.newConnection(databaseURI, user, password);
        }
        else {
          connection = factory.newConnection(databaseURI, domain, user, password);
        }
      }
    }
    catch (TServerNotAvailableException snae) {
      throw new TConnectionNotAvailableException(snae);
    }
    return connection;
  }

  /**
   * Requires non-empty name and URI and 0 < initConnections < maxConnections; init 2 with max 10
   * passes, init 10 with max 10 fails.
   */
  private void verifyPreconditions(String name,
                                   String databaseURI,
                                   int maxConnections,
                                   int initConnections,
                                   int timeOut)
  {
    Precondition.check(name != null && name.length() > 0, "No pool name given!");
    String suffix = " when initializing connection pool " + name;
    Precondition.check(databaseURI != null && databaseURI.length() > 0, "No databaseURI given" + suffix);
    Precondition.check(maxConnections > 0, "No appropiate value given for maxConnections!");
    Precondition.check(initConnections > 0, "No appropiate value given for initConnections!");
    Precondition.check(initConnections < maxConnections, "Maximum number of connections has to " +
        "be greater then initialized number of connections.");
  }

  /**
   * Same lazy Class lookup as in TConnectionImpl, cached in connectionPoolImplClass.
   */
  private static final boolean PRE_CHECK = Precondition.isEnabled(TConnectionPoolImpl.connectionPoolImplClass == null ? (TConnectionPoolImpl.connectionPoolImplClass = loadClass("com.zallador.tamino.db.api.connection.TConnectionPoolImpl")) : TConnectionPoolImpl.connectionPoolImplClass);
  private static final boolean POST_CHECK = Postcondition.isEnabled(TConnectionPoolImpl.connectionPoolImplClass == null ? (TConnectionPoolImpl.connectionPoolImplClass = loadClass("com.zallador.tamino.db.api.connection.TConnectionPoolImpl")) : TConnectionPoolImpl.connectionPoolImplClass);
  static Class connectionPoolImplClass;
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
