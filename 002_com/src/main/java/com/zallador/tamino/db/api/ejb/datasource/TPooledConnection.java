/*
 * Implements the JDBC PooledConnection contract for a Tamino URL, holding the user, password and
 * "opt" values read from the given properties. getConnection closes any handle it made before and
 * creates a new TConnection bound to this object. If that fails, every registered listener
 * receives connectionErrorOccurred and the exception is rethrown. notifyListener() sends
 * connectionClosed to each listener, and statement events are not supported.
 */
package com.zallador.tamino.db.api.ejb.datasource;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.ejb.common.ErrorHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/** Encapsulates a Tamino Common Layer database connection that may be managed by a JDBC connection pool.
 */
 

public class TPooledConnection implements PooledConnection
{
private final static String LOG_NAME = LoggerUtil.getThisClassName ();
private static Logger logger = LoggerFactory.getLogger(LOG_NAME,"$Revision: 1.9 $");


  /**
   * Registered pool listeners; Vector accepts the same listener twice, and removeElement drops
   * only its first occurrence.
   */
  private Vector listeners;                     // for listener
  private String databaseName;                  // Tamino URL
  private String user = null;                   // username and password from properties
  private String password = null;
  private String opt = null;
  private Properties info;                      // properties() values
  /**
   * The handle last returned by getConnection; null until the first call and replaced on every
   * call.
   */
  private TConnection tConnection = null;
  
  private static final String CLASS_NAME = "TPooledConnection";

  public TPooledConnection(String dbName, Properties properties)  throws SQLException
  {
       trace("TPooledConnection: new instance for "+ dbName);
       listeners = new Vector();
       this.databaseName = dbName;
       if (!(dbName.toLowerCase().startsWith("http://"))) 
          {
           throw new SQLException(ErrorHandler.getMessage("XTTEAE0015"));
          }
        // With null properties, user, password and opt stay null and are passed to TConnection as
        // null.
        if (properties != null)
          {
           info = properties;
           user = info.getProperty("user");
           password = info.getProperty(  "password");
           opt = info.getProperty(  "opt");
          }
  }

  public void addConnectionEventListener(ConnectionEventListener listener)
  {
       trace("TPooledConnection: addConnectionEventListener called");
       listeners.addElement(listener);
  }

  public void removeConnectionEventListener(ConnectionEventListener listener)
  {
       trace("TPooledConnection: removeConnectionEventListener called");
       listeners.removeElement(listener);
  }

  public void addStatementEventListener(StatementEventListener listener)
  {
       // Statement pooling is not supported, so no statement events are sent.
  }

  public void removeStatementEventListener(StatementEventListener listener)
  {
  }

        
  /** close this pooled connection with Tamino through the Tamino Common Layer 
   */
  public void close() throws SQLException 
  {
    trace("TPooledConnection: close called");
    // Closing a handle that is already closed or was never created does nothing, so getConnection
    // can call this unconditionally.
    if (tConnection != null && !tConnection.isClosed())
    {
       tConnection.close();
    }
  }

  /** create a new connection to the underlying Tamino server and returns a handle to this connection
   *  @return Connection 
   */
  public Connection getConnection() throws SQLException
  {
     trace("TPooledConnection: getConnection called to "+ databaseName);

     try
     {
        // close any earlier connection, then make the connection...
        close();
        // An SQLException from closing the old handle or creating the new one goes to the
        // listeners before being rethrown.
        tConnection = new TConnection(databaseName, this, user, password, opt);
     }
     catch (SQLException sqle)
     {
       notifyListener (sqle);
       throw sqle;
     }
     return tConnection;
  }

  /**
   * Tells every listener, in registration order, that the handle was closed; the event carries no
   * exception.
   */
  protected void notifyListener()
  {
    trace("TPooledConnection: notifyListener called");
    ConnectionEvent ce = new ConnectionEvent(this);
    for (int i=0; i < listeners.size(); i++)
    {
      ((ConnectionEventListener)listeners.get(i)).
        connectionClosed(ce);
    }
  }

  private void notifyListener(SQLException sqle)
  {
    ConnectionEvent ce = new ConnectionEvent(this, sqle);
    for (int i=0; i < listeners.size(); i++)
    {
      ((ConnectionEventListener)listeners.get(i)).
        connectionErrorOccurred(ce);
    }
  }
 
  private void trace(String message) {
   if (logger.isLoggable(Level.WARNING)) 
   {
      logger.warning(message);
   } 
 }
}
