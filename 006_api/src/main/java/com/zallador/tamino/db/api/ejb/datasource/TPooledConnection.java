/*
 * Builds TConnection objects from a database URL and optional properties and reports what happens
 * to them to registered ConnectionEventListeners. The constructor checks the URL scheme and takes
 * user and password from the properties. Each getConnection closes the previous TConnection if it
 * is still open, opens a new one and links it back to this object through its tPooledConnection
 * field. A failed open is sent to every listener as connectionErrorOccurred before the exception
 * is rethrown, and the package-private notifyListener sends connectionClosed.
 */
package com.zallador.tamino.db.api.ejb.datasource;

import com.zallador.tamino.db.api.common.TTrace;
import com.zallador.tamino.db.api.ejb.common.ErrorHandler;
import com.zallador.tamino.db.api.ejb.common.ErrorMessage;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

public class TPooledConnection implements PooledConnection {

  /**
   * Raw Vector of ConnectionEventListener; adding the same listener twice means it is notified
   * twice, and removeElement drops only the first match.
   */
  private Vector listeners;
  private String databaseName;
  private String user = null;
  private String password = null;
  private Properties info;
  private TConnection tConnection = null;

  private static final String CLASS_NAME = "TPooledConnection";

  /** Creates new PooledConnection */
  public TPooledConnection(String databaseName, Properties info) throws SQLException {
    listeners = new Vector();
    this.databaseName = databaseName;
    if (!(databaseName.toLowerCase().startsWith("http://"))) {
      throw new SQLException(ErrorHandler.getMessage(ErrorMessage.NoValidTaminoURL));
    }
    // With null info, user, password and the "opt" value passed to TConnection all stay null.
    if (info != null) {
      this.info = info;
      user = this.info.getProperty("user");
      password = this.info.getProperty("password");
    }
  }

  public void addConnectionEventListener(ConnectionEventListener listener) {
    trace( CLASS_NAME + ": addConnectionEventListener called");
    listeners.addElement(listener);
  }

  public void removeConnectionEventListener(ConnectionEventListener listener) {
    trace( CLASS_NAME + ": removeConnectionEventListener called");
    listeners.removeElement(listener);
  }

  public void close() throws SQLException {
    trace( CLASS_NAME + ": close called");
    // no connection exists until getConnection has been called
    if (tConnection != null && !tConnection.isClosed())
      tConnection.close();
  }
  
  /**
   * Closes any earlier connection before replacing it in the field.
   */
  public Connection getConnection() throws SQLException {
    trace( CLASS_NAME + ": getConnection called to " + databaseName );
    try {
      if (tConnection != null && !tConnection.isClosed())
        tConnection.close();
      tConnection = new TConnection( databaseName, null, user, password,
                                  info == null ? null : info.getProperty("opt"));
    } catch (SQLException sqle) {
      notifyListener(sqle);
      throw sqle;
    }
    tConnection.tPooledConnection = this;
    return tConnection;
  }

  /**
   * Package-private, so classes in this package can report that the handed-out connection was
   * closed; listeners are called in the order they were added.
   */
  void notifyListener() {
    ConnectionEvent ce = new ConnectionEvent(this);
    for (int i = 0; i < listeners.size(); i++)
      ((ConnectionEventListener) listeners.get(i)).connectionClosed(ce);
  }

  private void notifyListener(SQLException sqle) {
    ConnectionEvent ce = new ConnectionEvent(this, sqle);
    for (int i = 0; i < listeners.size(); i++)
      ((ConnectionEventListener) listeners.get(i)).connectionErrorOccurred(ce);
  }
  
  public void addStatementEventListener(javax.sql.StatementEventListener listener) {
  }

  public void removeStatementEventListener(javax.sql.StatementEventListener listener) {
  }

  private void trace( String str ) {
    TTrace.trace( Thread.currentThread().getName() + " " + CLASS_NAME + " (" + new Date().toString() + ": " + str );
  }
}
